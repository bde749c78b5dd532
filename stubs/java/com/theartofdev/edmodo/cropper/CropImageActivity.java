// Stand-in for Android Image Cropper's CropImageActivity: no cropping UI; asks for an image and keeps its largest
// centred part of the asked aspect (the whole image when none is asked), saved as PNG in the cache directory.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only a content pick is offered, while the library's chooser also lists camera apps.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    // A cancelled pick leaves the result RESULT_CANCELED.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                Bitmap src;
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    src = BitmapFactory.decodeStream(in);
                }
                int ax = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, src.getWidth());
                int ay = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, src.getHeight());
                int w = Math.min(src.getWidth(), src.getHeight() * ax / ay);
                int h = w * ay / ax;
                Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
                File file = File.createTempFile("cropped", ".png", getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, Uri.fromFile(file)));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
            }
        }
        finish();
    }
}
