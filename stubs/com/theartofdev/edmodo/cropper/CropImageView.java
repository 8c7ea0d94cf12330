// Stand-in for an image-cropping library (not served here): names the guidelines option only.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
