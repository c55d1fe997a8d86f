/*
 * Picasso transformation that copies the image through a clamped bitmap shader into a new
 * ARGB_8888 bitmap of the same size, painting only a rounded rectangle inset by margin plus the
 * lower half.
 */
package com.lorritra.edu.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;

    // radius is corner radius in pixels
    public RoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader
                .TileMode.CLAMP));

        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // The lower half is painted as a plain rectangle, so only the top corners show the radius;
        // e.g. 200x100 with margin 0 squares off y 50 to 100.
        final Rect bottomRect = new Rect(0, source.getHeight() / 2, source.getWidth(), source
                .getHeight());
        canvas.drawRect(bottomRect, paint);

        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source
                .getHeight() - margin), radius, radius, paint);

        // Picasso expects the source recycled when a different bitmap is returned.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so both parameters must be in it.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
