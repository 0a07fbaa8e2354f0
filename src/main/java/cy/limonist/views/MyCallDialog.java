/*
 * Builds an alert with the phone-call icon, the number as its message and call/cancel buttons,
 * wires both listeners, and shows itself from the constructor.
 */
package cy.limonist.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cy.limonist.highhills.R;

/**
 * Shows itself with the number, and its call button
 * opens the dialer with that number.
 */
public class MyCallDialog extends MyAlertDialog {

    public MyCallDialog(final Activity activity, final String number) {
        super(activity, android.R.drawable.sym_action_call, activity.getString(R.string.v_call), number,
                activity.getString(R.string.v_call), activity.getString(R.string.s_cancel), true);
        setPositiveClicl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the dialer starts, so it is not left open over
                // the activity when the user returns.
                dismiss();
                // ACTION_DIAL only fills in the number and needs no call permission; Uri.fromParts
                // encodes the number as the tel: part, so a leading + survives.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
            }
        });
        setNegativeClicl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
