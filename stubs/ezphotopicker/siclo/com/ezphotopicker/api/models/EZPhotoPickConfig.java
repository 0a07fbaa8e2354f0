// Stand-in for EZPhotoPicker's EZPhotoPickConfig (library not served): what to pick and how to store it.
package siclo.com.ezphotopicker.api.models;

import java.io.Serializable;

public class EZPhotoPickConfig implements Serializable {

    public PhotoSource photoSource = PhotoSource.GALLERY;
    /** Folder of the stored photos; a relative name is taken under the app's external files folder. */
    public String storageDir = "";
    /** Camera only: keep the shot in the device's gallery too. */
    public boolean needToAddToGallery;
    /** Longest side in pixels of the stored photo (0: as taken). */
    public int exportingSize;
    /** Also store a "thumb_" copy whose longest side is exportingThumbSize. */
    public boolean needToExportThumbnail;
    public int exportingThumbSize;
    public boolean isAllowMultipleSelect;
}
