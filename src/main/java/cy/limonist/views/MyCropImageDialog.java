/*
 * Decodes a picked image at a reduced size, cuts its centre square and shows it. The crop button
 * writes the square to a JPEG in the app's cache directory, fills the two public output fields,
 * then dismisses. The constructor does not show the dialog. Callers read output_uri and
 * output_path once it is dismissed, for example from an OnDismissListener, and take null as no
 * crop. An unreadable image or a failed write also leaves them null.
 */
package cy.limonist.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cy.limonist.extras.MyTextView;
import cy.limonist.highhills.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the photo cut to its centre square; the
 * crop button writes that square to a new JPEG file and sets output_uri and output_path, cancel
 * leaves both null. Either closes the dialog.
 */
public class MyCropImageDialog extends Dialog {

    /**
     * Both are set together, only after the file has been written and closed.
     */
    public Uri output_uri = null;
    public String output_path = null;

    Activity m_activity;
    Bitmap square;
    ImageView img;
    MyTextView positive, negative;

    public MyCropImageDialog(Activity activity, Uri uri) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.m_activity = activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.a_black12)));
        setContentView(R.layout.a_my_crop_image_dialog);

        // The image is decoded only once, here. A null square leaves the image view empty and
        // turns the crop button into a plain close.
        square = loadSquare(uri);
        img = findViewById(R.id.img);
        if (square != null)
            img.setImageBitmap(square);

        positive = findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (square != null)
                    save();
                dismiss();
            }
        });

        negative = findViewById(R.id.negative);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Reads the photo scaled down by powers of two to at most 2048 pixels a side, then keeps its
     * centre square. Null when the photo cannot be read.
     */
    private Bitmap loadSquare(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = m_activity.getContentResolver().openInputStream(uri);
            // The first pass decodes only the bounds into outWidth and outHeight, allocating no
            // pixels.
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inSampleSize = 1;
            // Example: for a 4000x3000 photo, 4000/1 = 4000 > 2048 and 4000/2 = 2000 ≤ 2048, so
            // inSampleSize is 2 and the bitmap is about 2000x1500. If the bounds could not be read
            // the sizes are -1, the loop does not run, and the second decode returns null.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 2048)
                opts.inSampleSize *= 2;
            opts.inJustDecodeBounds = false;
            in = m_activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (bitmap == null)
                return null;
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Example: 2000x1500 gives side 1500, x offset (2000-1500)/2 = 250 and y offset 0, so
            // the middle 1500x1500 is kept.
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        } catch (Exception e) {
            // Any failure, including a stream that cannot be opened, ends here and yields null.
            e.printStackTrace();
            return null;
        }
    }

    private void save() {
        // The timestamp puts each crop in its own file. The cache directory is one the system may
        // clear, so callers that keep the picture should copy it.
        File file = new File(m_activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            output_uri = Uri.fromFile(file);
            output_path = file.getAbsolutePath();
        } catch (Exception e) {
            // On a write failure the outputs stay null and the dialog still closes, as with
            // cancel.
            e.printStackTrace();
        }
    }
}
