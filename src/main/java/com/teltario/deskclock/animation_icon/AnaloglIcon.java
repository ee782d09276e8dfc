/*
 * Draws an analog clock icon: the background bitmap, then hour and minute hand bitmaps rotated to
 * the current time in the default zone, each with a faint shadow wedge, all clipped to a rounded
 * square. getXEdge measures the background's transparent margin to size that clip, and XYoffset
 * turns an angle into the sine and cosine shifts that place hands and shadows. Each hand section
 * saves the canvas, and drawAnalogShadow makes the matching restore.
 */
package com.teltario.deskclock.animation_icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.format.Time;
import android.view.View;

import com.teltario.updatesdk.R;

import java.util.TimeZone;

public class AnaloglIcon extends View {

    float weight = 0.5f;
    Matrix matrixH;
    Matrix matrixM;
    Paint mPaint;
    Bitmap bgDrawable;
    Bitmap hourHand;
    Bitmap minuteHand;
    int dpi = 360;

    public AnaloglIcon(Context context, Bitmap bg) {
        super(context);
        bgDrawable = bg;
        matrixH = new Matrix();
        matrixM = new Matrix();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        hourHand = AnimationUtil.getRightBitmap(R.drawable.clock_indicator_h, context);
        minuteHand = AnimationUtil.getRightBitmap(R.drawable.clock_indicator_m, context);
    }

    // return 0 when no edge
    private int getXEdge(int y) {
        // Scans from the left edge toward the centre for the first non-transparent background
        // pixel; with y of 0 it walks the diagonal (i, i), giving the corner inset. Pixel reads
        // use bitmap coordinates, so the view's size should match the bitmap, as AnimationUtil's
        // layout ensures.
        int xEdge = 0;

        for (int i = 0; i < getWidth() / 2; i++) {
            if (bgDrawable.getPixel(i, y == 0 ? i : y) != 0) {
                xEdge = i;
                break;
            }
        }

        return xEdge;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        matrixH.reset();
        matrixM.reset();
        canvas.drawBitmap(bgDrawable, matrixH, mPaint);

        Path path = new Path();

        // The clip inset is 3 px past the first opaque column on the middle row, and the corner
        // radius is the diagonal inset times √2, e.g. a diagonal inset of 10 gives a radius of
        // about 14.1.
        int edgeOffset = 3 + getXEdge(getHeight() / 2);
        RectF viewBounus = new RectF(edgeOffset, edgeOffset, getWidth() - edgeOffset, getHeight()
                - edgeOffset);
        path.addRoundRect(viewBounus, (float) (getXEdge(0) * Math.sqrt(2.0)),
                (float) (getXEdge(0) * Math.sqrt(2.0)), Path.Direction.CW);
        canvas.clipPath(path);

        // hour paint-------------------
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        Time time = getTzTime(TimeZone.getDefault().getID());
        float[] offset = XYoffset(countHourDegreeOfTimePer10Minutes(time), hourHand.getWidth() / 2);
        // Puts the hand's bottom-centre pivot at the bitmap centre, pulled back by half the hand
        // width against its direction: at 0° the pivot sits that far below centre, at 90° that far
        // left, so the base overlaps the centre.
        canvas.translate(bgDrawable.getWidth() / 2 - hourHand.getWidth() / 2 - offset[0],
                bgDrawable.getHeight() / 2 - hourHand.getHeight() + offset[1]);
        // The field matrix is reset at the start of each draw, so the rotation starts from
        // identity every time.
        matrixH.preRotate(countHourDegreeOfTimePer10Minutes(time), hourHand.getWidth() / 2,
                hourHand.getHeight());
        canvas.drawBitmap(hourHand, matrixH, mPaint);

        drawAnalogShadow(canvas, countHourDegreeOfTimePer10Minutes(time), hourHand);
        // minute paint------------
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        offset = XYoffset(time.minute * 6, minuteHand.getWidth() / 2);
        canvas.translate(bgDrawable.getWidth() / 2 - minuteHand.getWidth() / 2 - offset[0],
                bgDrawable.getHeight() / 2 - minuteHand.getHeight() + offset[1]);

        matrixM.preRotate(time.minute * 6, minuteHand.getWidth() / 2, minuteHand.getHeight());

        drawAnalogShadow(canvas, time.minute * 6, minuteHand);

        // drawAnalogShadow's restore has just popped this section's save, removing its shift, so
        // the translation is applied again; with weight at 0.5 it repeats the earlier one and the
        // hand lands on its shadow's pivot.
        canvas.translate(bgDrawable.getWidth() / 2 - minuteHand.getWidth() * weight - offset[0],
                bgDrawable.getHeight() / 2 - minuteHand.getHeight() + offset[1]);
        canvas.drawBitmap(minuteHand, matrixM, mPaint);
    }

    private float[] XYoffset(float degree, int radius) {
        double par = Math.toRadians((degree));
        float[] offset = new float[2];
        offset[0] = (float) (Math.sin(par) * radius);
        offset[1] = (float) (Math.cos(par) * radius);

        return offset;
    }

    /**
     * Rotates the canvas about the hand's base centre, then fills a faint quadrilateral from the
     * hand's centre line out along degree + 45 in the rotated frame, twice the bitmap width long.
     * Its final restore pops the caller's save, so each call needs a save first.
     */
    private void drawAnalogShadow(Canvas canvas, float degree, Bitmap hand) {
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.digitial_color));
        p.setAlpha(20);
        canvas.rotate(degree, hand.getWidth() / 2, hand.getHeight());
        float[] offset = XYoffset((degree + 45) % 360, bgDrawable.getWidth() * 2);
        Path path = new Path();
        path.moveTo(hand.getWidth() / 2, 0);
        path.lineTo(hand.getWidth() / 2, hand.getHeight());
        path.lineTo(hand.getWidth() / 2 + offset[0], hand.getHeight() + offset[1]);
        path.lineTo(hand.getWidth() / 2 + offset[0], offset[1]);
        path.close();
        canvas.drawPath(path, p);
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        canvas.restore();
    }

    private Time getTzTime(String timezone) {
        Time time = new Time();
        time.setToNow();
        time.switchTimezone(timezone);
        return time;
    }

    /**
     * Thirty degrees per hour plus one per two minutes, by integer division: 14:45 gives 420 +
     * 1350 / 60 = 420 + 22 = 442°, which rotates the same as 82° since the hour runs 0 to 23.
     */
    private float countHourDegreeOfTimePer10Minutes(Time time) {
        float hourDregree = 0;
        int hour = time.hour;
        int minute = time.minute;
        hourDregree = (float) ((hour * 30) + ((minute * 30) / 60));
        return hourDregree;
    }

}
