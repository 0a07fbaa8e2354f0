/*
 * Builds a full-screen dialog over a coloured backdrop with an optional icon, a title, a message
 * and two text buttons, all set once in the constructor. Callers attach click listeners through
 * the two setters and call show themselves.
 */
package cy.limonist.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.R;

/**
 * MySecondAlerDialog with a negative button beside
 * the positive one. Neither button does anything until its listener is set.
 */
public class MyAlertDialog extends Dialog {

    ImageView img;
    MyTextView title, content, positive, negative;

    public MyAlertDialog(Context context, int ico_resId, String titleStr, String contentStr, String positiveStr,
                         String negativeStr, boolean cancelable) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.a_black12)));
        setContentView(R.layout.a_my_alert_dialog);
        // The one flag drives both the back key and taps outside, so a non-cancelable dialog
        // closes only through what its button listeners do.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        img = findViewById(R.id.img);
        img.setImageResource(ico_resId);
        // Resource id 0 means no icon: GONE hides the image and frees its space, so the title
        // moves up.
        if (ico_resId == 0)
            img.setVisibility(View.GONE);

        title = findViewById(R.id.title);
        title.setText(titleStr);

        content = findViewById(R.id.content);
        content.setText(contentStr);

        positive = findViewById(R.id.positive);
        positive.setText(positiveStr);

        negative = findViewById(R.id.negative);
        negative.setText(negativeStr);
    }

    /**
     * Replaces any earlier listener. The button does not dismiss by itself, so a listener that
     * should close the dialog must call dismiss.
     */
    public void setPositiveClicl(View.OnClickListener click) {
        positive.setOnClickListener(click);
    }

    public void setNegativeClicl(View.OnClickListener click) {
        negative.setOnClickListener(click);
    }
}
