package cy.limonist.views;

import android.app.Activity;
import android.view.View;

import cy.limonist.classes.BannerItem;
import cy.limonist.highhills.R;

/**
 * Shows one banner (image, title, text) as
 * soon as it is made, with a close button.
 */
public class MyAnnouncementDialog extends MyDialog {

    public MyAnnouncementDialog(Activity activity, BannerItem item) {
        // The banner's image is passed as an address. Back and an outside touch also close it.
        super(activity, item.getImage(), item.getTitle(), item.getDesc(), activity.getString(R.string.s_close), true);
        setPositiveClicl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Building it shows it, so callers need not call show.
        show();
    }
}
