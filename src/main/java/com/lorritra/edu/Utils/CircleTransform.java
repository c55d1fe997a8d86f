/*
 * Picasso transformation that turns any bitmap into a round image whose side is the shorter of its
 * two sides.
 */
package com.lorritra.edu.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to a circle: the largest centred square, with everything outside its circle clear.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: for a 300x200 source, size is 200 and the crop starts at x (300-200)/2 = 50 and
        // y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap may hand back the source itself when the crop covers all of it, as with a
        // square source. In that case recycling it here would destroy the pixels that are still
        // needed.
        if (squared != source) {
            source.recycle();
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Once the circle is drawn into output, the shader's bitmap is no longer needed.
        squared.recycle();
        return output;
    }

    @Override
    public String key() {
        // The key is fixed because this transformation has no parameters that change its output.
        return "circle";
    }
}
