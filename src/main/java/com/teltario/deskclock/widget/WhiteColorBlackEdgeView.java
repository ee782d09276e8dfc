/*
 * Draws a single line of white text with a dark, translucent outline and a shadow by painting the
 * same string twice at the same place: first stroked with strokePaint, then filled with textPaint.
 * The setters only store values, and both paints are set up again on every onDraw. mUseHeue33
 * chooses between stroke and shadow sizes taken from dimension resources and mStrokeWidth with a
 * gray shadow.
 */
package com.teltario.deskclock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.teltario.updatesdk.R;

public class WhiteColorBlackEdgeView extends View {
    private Paint strokePaint = new Paint();

    private Paint textPaint = new Paint();
    private String mText = "";
    private float mTextSize = 32.0f;
    /**
     * The baseline y of the text; the x position is always 3 pixels.
     */
    private float mYIndex = 0.0f;

    private boolean mUseHeue33 = false;
    private int mStrokeWidth = 6;
    /**
     * 153 of 255 gives the outline about 60% opacity.
     */
    private int mEdgeAlpha = 153;

    public WhiteColorBlackEdgeView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        strokePaint.setTextAlign(Paint.Align.LEFT);
        strokePaint.setTextSize(mTextSize);

        // border
        if(mUseHeue33){
            strokePaint.setShadowLayer(getResources().getDimension(R.dimen.widget_shadow_time),
                    0.0f,getResources().getDimension(R.dimen.widget_shadow_offset_time),0xFF000000);
            // The alpha in this colour is replaced by mEdgeAlpha just below, so only its black RGB
            // is kept.
            strokePaint.setARGB(0x69, 0x00, 0x00, 0x00);
            strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.widget_stroke_width));
        }else{
            strokePaint.setTypeface(Typeface.DEFAULT);
            strokePaint.setShadowLayer(getResources().getDimension(R.dimen.widget_shadow_else),
                    0.0f,getResources().getDimension(R.dimen.widget_shadow_offset_else)
                    ,0xFF252525);
            strokePaint.setStrokeWidth(mStrokeWidth);
        }

        // Applied after both branches, so mEdgeAlpha always decides the outline's opacity.
        strokePaint.setAlpha(mEdgeAlpha);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        // text
        textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(mTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);
        // The stroke is drawn first so the white fill covers its inner half, leaving a dark edge
        // only around the outside of the letters.
        canvas.drawText(mText, 3, mYIndex, strokePaint);
        canvas.drawText(mText, 3, mYIndex, textPaint);
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * The int is widened to float, and the value is read only on the next draw.
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setYIndex(int yindex) {
        mYIndex = (float) Math.ceil(yindex);
    }

    public void setStrokeWidth(int strokewidth) {
        mStrokeWidth = strokewidth;
    }
    public void setUseHeue33(boolean useheue33){
        this.mUseHeue33 = useheue33;
    }

    public void setEdgeAlpha(int alpha) {
        mEdgeAlpha = alpha;
    }
}
