package cy.limonist.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.R;

/**
 * Shows a server message in its "[-]" form (title,
 * message, then codes that the caller reads) with one button. Only that button closes it; it
 * closes the dialog until setButtonClick gives it another action.
 */
public class MyInfoDialog extends Dialog {

    MyTextView title, content, positive;

    public MyInfoDialog(Activity activity, String text) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.a_black12)));
        setContentView(R.layout.a_my_second_alert_dialog);
        setCancelable(false);

        // The brackets are escaped because split takes a pattern. "A[-]B[-]7" gives title A and
        // message B, and later parts are not shown. Without the marker the whole text becomes the
        // title.
        String[] parts = text.split("\\[-\\]");
        title = findViewById(R.id.title);
        title.setText(parts[0]);

        content = findViewById(R.id.content);
        content.setText(parts.length > 1 ? parts[1] : "");

        positive = findViewById(R.id.positive);
        positive.setText(activity.getString(R.string.s_close));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The new listener replaces the closing one, so it must dismiss the dialog itself or nothing
     * can.
     */
    public void setButtonClick(View.OnClickListener click) {
        positive.setOnClickListener(click);
    }

    /**
     * Runs on every close, including the default button's.
     */
    public void setCustomDismiss(DialogInterface.OnDismissListener dismissListener) {
        setOnDismissListener(dismissListener);
    }
}
