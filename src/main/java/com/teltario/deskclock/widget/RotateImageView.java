/*
 * Draws a bitmap rotated about its centre by the angle given to setRotateImage.
 */
package com.teltario.deskclock.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class RotateImageView extends View {

    private Bitmap img;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float rotate;

    public RotateImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
        // The matrix is set afresh on each onDraw, so it holds only a rotation of rotate degrees.
        // img must be set before the first draw, or this throws
        // NullPointerException.
        matrix.setRotate(rotate, img.getWidth()/2f, img.getHeight()/2f);
        paint.setAntiAlias(true);
        
        canvas.drawBitmap(img, matrix, paint);
        canvas.save();

    }

    /**
     * Only stores the values; nothing is redrawn until the view is next invalidated.
     */
    public void setRotateImage(Bitmap bitmap, float rotate) {
        img = bitmap;
        this.rotate = rotate;

    }
}
