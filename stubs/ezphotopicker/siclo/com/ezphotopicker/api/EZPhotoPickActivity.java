// Stand-in for EZPhotoPicker's picking screen (library not served): runs the system's camera
// (into a new MediaStore entry) or its image chooser, stores the photo through EZPhotoPickStorage
// and hands the stored name back. Declared in the app's manifest.
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class EZPhotoPickActivity extends Activity {

    private EZPhotoPickConfig config;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (EZPhotoPickConfig) getIntent().getSerializableExtra("config");
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            return;
        }
        Intent intent;
        if (config.photoSource == PhotoSource.CAMERA) {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isAllowMultipleSelect);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = cameraUri != null ? cameraUri : data != null ? data.getData() : null;
        String name = null;
        if (resultCode == RESULT_OK && uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                name = new EZPhotoPickStorage(this).storePhoto(BitmapFactory.decodeStream(in), config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cameraUri != null && (name == null || !config.needToAddToGallery))
            getContentResolver().delete(cameraUri, null, null);
        if (name != null)
            setResult(RESULT_OK, new Intent().putExtra(EZPhotoPick.PICKED_PHOTO_NAME_KEY, name));
        finish();
    }
}
