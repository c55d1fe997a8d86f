// Stand-in for the Android Image Cropper library (not served by a registry): crops the chosen image
// to the asked aspect ratio from its centre, keeps its width between the asked bounds, and returns the
// cropped file's Uri.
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
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream stream = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            int ax = in.getIntExtra("aspect_x", 1), ay = in.getIntExtra("aspect_y", 1);
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ax / ay);
            int height = width * ay / ax;
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            int target = Math.max(in.getIntExtra("min_width", 0), Math.min(width, in.getIntExtra("max_width", width)));
            if (target != width) cropped = Bitmap.createScaledBitmap(cropped, target, target * ay / ax, true);
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
