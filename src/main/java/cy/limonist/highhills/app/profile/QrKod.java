/*
 * Encodes the logged-in user's id as a 512 by 512 QR bitmap once, when the screen is created, and
 * shows it; the back arrow only finishes.
 */
package cy.limonist.highhills.app.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.APP;
import cy.limonist.highhills.R;

/**
 * The user's id as a QR code (zxing's encoder).
 */
public class QrKod extends AppCompatActivity {
    LinearLayout top_left;
    MyTextView top_baslik;
    ImageView img_qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_qr_kod);
        top_left = findViewById(R.id.top_left);
        top_baslik = findViewById(R.id.top_baslik);
        top_baslik.setText(getString(R.string.scr_my_qr));
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_qr = findViewById(R.id.img_qr);
        try {
            // With no logged-in user the text "0" is encoded instead of an id. The bitmap is made
            // only here, so a later change of user is not reflected until the screen is recreated.
            img_qr.setImageBitmap(new BarcodeEncoder().encodeBitmap(APP.main_user != null ? APP.main_user.id : "0", BarcodeFormat.QR_CODE, 512, 512));
        } catch (WriterException e) {
            // An encoding failure is only logged: the screen still opens, with the image view as
            // the layout leaves it.
            e.printStackTrace();
        }
    }
}
