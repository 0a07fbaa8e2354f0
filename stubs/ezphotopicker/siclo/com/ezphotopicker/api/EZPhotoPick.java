// Stand-in for EZPhotoPicker's EZPhotoPick (library not served): starts EZPhotoPickActivity, which
// answers the caller's onActivityResult with RESULT_OK, the request code of its source and the
// stored photo's name under PICKED_PHOTO_NAME.
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.Intent;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class EZPhotoPick {

    public static final int PHOTO_PICK_GALLERY_REQUEST_CODE = 9067;
    public static final int PHOTO_PICK_CAMERA_REQUEST_CODE = 9068;
    public static final String PICKED_PHOTO_NAME_KEY = "PICKED_PHOTO_NAME";

    public static void startPhotoPickActivity(Activity activity, EZPhotoPickConfig config) {
        activity.startActivityForResult(new Intent(activity, EZPhotoPickActivity.class).putExtra("config", config),
                config.photoSource == PhotoSource.CAMERA ? PHOTO_PICK_CAMERA_REQUEST_CODE : PHOTO_PICK_GALLERY_REQUEST_CODE);
    }
}
