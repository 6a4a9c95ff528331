/*
 * Draws a bitmap as a bordered circle: the constructor maps the bitmap into a diameter-sized
 * square once, through a shader, and draw paints that shader as a filled circle inside a ring
 * whose stroke is centred on the border band.
 */
package me.welretor.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle of the given diameter, scaled to cover it and centred, inside a
 * white ring of the given border width.
 */
public class CircularDrawable extends Drawable {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBorderWidth;
    private final int mDiameter;

    public CircularDrawable(Bitmap bitmap, int borderWidth, int diameter) {
        mBorderWidth = borderWidth;
        mDiameter = diameter;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shorter side fills the circle; the longer one is cut evenly on both ends.
        float scale = diameter / (float) Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The offsets centre the scaled bitmap: a 200x100 bitmap at diameter 50 gets scale 0.5, so
        // it becomes 100x50 and shifts by (50-100)/2 = -25 in x and 0 in y.
        matrix.postTranslate((diameter - bitmap.getWidth() * scale) / 2f, (diameter - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        mBitmapPaint.setShader(shader);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = mDiameter / 2f;
        // The fill radius is reduced by the border width so the ring covers the outer band.
        canvas.drawCircle(radius, radius, radius - mBorderWidth, mBitmapPaint);
        if (mBorderWidth > 0) {
            // A stroke straddles its path, so the ring with diameter 50 and border 4 has radius 23
            // and spans 21 to 25.
            canvas.drawCircle(radius, radius, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mDiameter;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDiameter;
    }

    @Override
    public void setAlpha(int alpha) {
        mBitmapPaint.setAlpha(alpha);
        mBorderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the bitmap is filtered, so the ring stays white.
        mBitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
