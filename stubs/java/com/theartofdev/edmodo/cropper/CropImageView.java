// Stand-in for Android Image Cropper's CropImageView: only its Guidelines option is used, and ignored.
package com.theartofdev.edmodo.cropper;

/**
 * Not a view, unlike the library's.
 */
public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
