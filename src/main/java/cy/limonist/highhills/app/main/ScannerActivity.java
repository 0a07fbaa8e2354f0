package cy.limonist.highhills.app.main;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner that Main's IntentIntegrator starts: zxing-android-embedded's CaptureActivity.
 */
public class ScannerActivity extends CaptureActivity {
}
