package cy.limonist.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;

import com.facebook.drawee.view.SimpleDraweeView;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.R;

/**
 * An image from an address, a title, a message and one
 * button that does nothing until its listener is set.
 */
public class MyDialog extends Dialog {

    SimpleDraweeView img;
    MyTextView title, message, positive;

    public MyDialog(Activity activity, String imageStr, String titleStr, String messageStr, String positiveStr,
                    boolean cancelable) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.a_black12)));
        setContentView(R.layout.a_my_dialog);
        // One flag rules both back and a touch outside the box.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        img = findViewById(R.id.img);
        // The image loads from the address string through the drawee view, not from a resource.
        img.setImageURI(imageStr);

        title = findViewById(R.id.title);
        title.setText(titleStr);

        message = findViewById(R.id.content);
        message.setText(messageStr);

        positive = findViewById(R.id.positive);
        positive.setText(positiveStr);
    }

    /**
     * Replaces any earlier listener. The dialog stays open unless the listener dismisses it.
     */
    public void setPositiveClicl(View.OnClickListener click) {
        positive.setOnClickListener(click);
    }

    /**
     * The animation runs on the message once the dialog is drawn.
     */
    public void setMessageAnimation(Animation animation) {
        // Starts now on the message view and replaces any animation already on it.
        message.startAnimation(animation);
    }
}
