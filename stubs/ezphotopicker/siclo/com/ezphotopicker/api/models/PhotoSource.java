// Stand-in for EZPhotoPicker's PhotoSource (library not served): where a photo comes from.
package siclo.com.ezphotopicker.api.models;

public enum PhotoSource {
    CAMERA, GALLERY
}
