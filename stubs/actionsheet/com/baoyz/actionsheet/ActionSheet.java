// Stand-in for baoyz's ActionSheet (library not served): the buttons are listed in Android's own
// AlertDialog; a tap on one reports its index and dismisses, the cancel button only dismisses.
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

public class ActionSheet {

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private AlertDialog dialog;
    private boolean cancelled = true;

    /**
     * The FragmentManager argument is ignored here and the sheet is a plain AlertDialog; in
     * baoyz's library the sheet is itself a Fragment, which show() adds through that manager.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private String cancelTitle;
        private String[] titles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.titles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet();
            sheet.dialog = new AlertDialog.Builder(context)
                    .setItems(titles, (d, which) -> {
                        sheet.cancelled = false;
                        if (listener != null)
                            listener.onOtherButtonClick(sheet, which);
                    })
                    .setNegativeButton(cancelTitle, null)
                    .setOnDismissListener(d -> {
                        if (listener != null)
                            listener.onDismiss(sheet, sheet.cancelled);
                    })
                    .create();
            sheet.dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            sheet.dialog.show();
            return sheet;
        }
    }
}
