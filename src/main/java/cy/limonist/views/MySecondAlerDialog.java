/*
 * Shows a full-screen alert with an optional icon, a title, a message and a single positive button
 * over a translucent background colour. The caller builds it with the texts and the cancel policy,
 * attaches a click handler through setPositiveClicl, then calls show.
 */
package cy.limonist.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.R;

public class MySecondAlerDialog extends Dialog {

    ImageView img;
    MyTextView title, content, positive;

    public MySecondAlerDialog(Context context, int ico_resId, String titleStr, String contentStr, String positiveStr,
                              boolean cancelable) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.a_black12)));
        setContentView(R.layout.a_my_second_alert_dialog);
        setCancelable(cancelable);
        // The single cancelable flag governs both the back button and taps outside the dialog.
        setCanceledOnTouchOutside(cancelable);

        img = findViewById(R.id.img);
        img.setImageResource(ico_resId);
        // An icon id of 0 hides the image view, so the layout closes the gap rather than leaving
        // an empty slot.
        if (ico_resId == 0)
            img.setVisibility(View.GONE);

        title = findViewById(R.id.title);
        title.setText(titleStr);

        content = findViewById(R.id.content);
        content.setText(contentStr);

        positive = findViewById(R.id.positive);
        positive.setText(positiveStr);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Works only after the constructor has looked up positive, and the handler alone decides
     * whether the dialog closes.
     */
    public void setPositiveClicl(View.OnClickListener click) {
        positive.setOnClickListener(click);
    }
}
