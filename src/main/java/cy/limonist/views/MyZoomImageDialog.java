/*
 * Shows an image from an address, scaled to fit its view, with a title, an optional description
 * and a close button, all set in the constructor; the caller shows it.
 */
package cy.limonist.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.R;

/**
 * The image from an address shown whole on a
 * full-screen dark dialog, its title above it, an optional text under it, and a close button.
 */
public class MyZoomImageDialog extends Dialog {

    SimpleDraweeView img;
    MyTextView title, desc, close;

    public MyZoomImageDialog(Activity activity, String titleStr, String imageStr, String descStr, boolean cancelable) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.a_my_zoom_image_dialog);
        // Only the back key follows the flag; unlike the other dialogs, touches outside are left
        // at Dialog's default.
        setCancelable(cancelable);

        title = findViewById(R.id.title);
        title.setText(titleStr);

        img = findViewById(R.id.img);
        // FIT_CENTER keeps the aspect ratio and scales the whole image inside the view, leaving
        // bands rather than cropping.
        img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        img.setImageURI(imageStr);

        desc = findViewById(R.id.desc);
        desc.setText(descStr);
        // A null or empty description hides its view entirely rather than leaving an empty line.
        if (descStr == null || descStr.length() == 0)
            desc.setVisibility(View.GONE);

        // The close button uses the layout's positive id and only dismisses.
        close = findViewById(R.id.positive);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
