/*
 * Hides the title bar and the status bar, shows one image over the whole screen and finishes on
 * the first tap.
 */
package cy.limonist.highhills.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;

import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

/**
 * Main's interstitial: the image address init_src hands under "onemli", full screen; a tap closes it.
 */
public class SelfAd extends Activity {
    SimpleDraweeView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        APP.setWindowsProperties(this, true);
        setContentView(R.layout.z_self_ad);
        img = findViewById(R.id.img);
        img.setImageURI(getIntent().getStringExtra("onemli"));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing hands control back to the screen that started this one.
                finish();
            }
        });
    }
}
