/*
 * Draws the digital clock icon. It draws the background, then the device time as two-digit hours
 * and minutes in a large font with a stepped faint shadow, clipped to the background's rounded
 * square. Below that it draws the home-zone time in a smaller font, with a home icon to its left.
 * getTzTime builds both strings from one reused Calendar. All text shares mPaint, so each section
 * sets its color, size, alignment and typeface again before drawing.
 */
package com.teltario.deskclock.animation_icon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;

import com.teltario.deskclock.util.FontCache;
import com.teltario.updatesdk.R;

import java.util.Calendar;
import java.util.TimeZone;

public class DigitialIcon extends View {

    Bitmap bgDrawable;
    Bitmap homeDrawable;

    Matrix matrix;
    Paint mPaint;
    SharedPreferences sharedPref;
    private Calendar mCalendar;

    public DigitialIcon(Context context, Bitmap bg) {
        super(context);
        bgDrawable = bg;
        mCalendar = Calendar.getInstance();
        matrix = new Matrix();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        homeDrawable = AnimationUtil.getRightBitmap(R.drawable.clock_ic_home, context);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This save is restored after the shadow is drawn.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.drawBitmap(bgDrawable, matrix, mPaint);
        String timeString = getTzTime(TimeZone.getDefault().getID());
        // The paint is set up before the font metrics are read, since those depend on size and
        // typeface; setColor also restores full alpha after drawShadow lowered it on the previous
        // draw.
        mPaint.setColor(getResources().getColor(R.color.digitial_color));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.digitial_l_size));
        mPaint.setTypeface(FontCache.get(getContext(), "fonts/animationfont-Regular.ttf"));

        // draw colock text
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Centres the text box vertically: height 192 with top −40 and bottom 10 gives fontHeight
        // 50 and baseline 192 − 71 − 10 = 111, so the box spans 71 to 121.
        float textBaseY = getHeight() - (getHeight() - fontHeight) / 2 - fontMetrics.bottom;
        Path path = new Path();

        int offset = 3 + getXEdge(getHeight() / 2);
        RectF viewBounus = new RectF(offset, offset, getWidth() - offset, getHeight() - offset);
        path.addRoundRect(viewBounus, (float) (getXEdge(0) * Math.sqrt(2.0)),
                (float) (getXEdge(0) * Math.sqrt(2.0)), Path.Direction.CW);
        canvas.clipPath(path);
        drawShadow(canvas, timeString, textBaseY);
        // Pops the save above and drops the clip, so the home-city text and icon are drawn
        // unclipped.
        canvas.restore();

        // /-----------home city-------------------------
        String homeTZ = sharedPref.getString("home_time_zone", TimeZone.getDefault().getID());
        timeString = getTzTime(homeTZ);
        // fontHeight still holds the large font's height here, so this shift uses the main time's
        // metrics; the small text is then centred again inside the shifted frame.
        canvas.translate(getResources().getDimensionPixelSize(R.dimen.home_all_margin),
                0 + (getHeight() / 2 - fontHeight / 2));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.digitial_h_size));
        // setColor also replaces the alpha of 20 that drawShadow left on mPaint.
        mPaint.setColor(getResources().getColor(R.color.digitial_h_color));
        mPaint.setTypeface(FontCache.get(getContext(), "fonts/Roboto-Medium.ttf"));
        fontMetrics = mPaint.getFontMetrics();
        fontHeight = fontMetrics.bottom - fontMetrics.top;
        textBaseY = getHeight() - (getHeight() - fontHeight) / 2 - fontMetrics.bottom;
        canvas.drawText(timeString, getWidth() / 2, textBaseY, mPaint);

        // get the text with, so that we can caculate the location of home icon
        Rect rect = new Rect();
        mPaint.getTextBounds(timeString, 0, timeString.length(), rect);
        int w = rect.width();

        // caculate the location of home icon
        canvas.translate(getWidth() / 2 - w / 2 - homeDrawable.getWidth()
                - getResources().getDimensionPixelSize(R.dimen.home_left_margin), textBaseY
                - homeDrawable.getHeight());
        canvas.drawBitmap(homeDrawable, matrix, null);

    }

    private int getXEdge(int y) {
        int xEdge = 0;

        for (int i = 0; i < getWidth() / 2; i++) {
            if (bgDrawable.getPixel(i, y == 0 ? i : y) != 0) {
                xEdge = i;
                break;
            }
        }

        return xEdge;
    }

    /**
     * Renders the time into an alpha-only bitmap the size of the background and draws it in the
     * paint's color at full alpha for crisp text. Each row from a third of the height down is then
     * copied one pixel right and down onto the bitmap itself. Because row i+1 is read after
     * receiving row i, pixels smear diagonally to the bottom edge, and the smeared bitmap is drawn
     * again at alpha 20.
     */
    private void drawShadow(Canvas canvas, String timeString, float textBaseY) {
        Rect bounds = new Rect();
        mPaint.getTextBounds(timeString, 0, timeString.length(), bounds);

        Bitmap bitmap = Bitmap.createBitmap(bgDrawable.getWidth(), bgDrawable.getHeight(),
                Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(bitmap);

        c.drawText(timeString, getWidth() / 2, textBaseY, mPaint);
        Rect src = new Rect();
        RectF dst = new RectF();

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        src.left = 0;
        src.right = w;

        canvas.drawBitmap(bitmap, 0, 0, mPaint);
        mPaint.setAlpha(20);

        for (int i = h / 3; i < h; i++) {
            src.top = i;
            src.bottom = i + 1;
            dst.left = 0 + 1.0f;
            dst.top = i + 1;
            dst.right = w + 1;
            dst.bottom = i + 1 + 1;
            c.drawBitmap(bitmap, src, dst, null);
        }

        canvas.drawBitmap(bitmap, 0, 0, mPaint);
        bitmap.recycle();
    }

    private String getTzTime(String timezone) {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.setTimeZone(TimeZone.getTimeZone(timezone));
        StringBuilder fullTimeStr = new StringBuilder();
        // Setting the zone after the time makes the fields recompute in that zone, and unknown ids
        // fall back to GMT; the result looks like 09:05.
        CharSequence newTime = DateFormat.format("kk", mCalendar);
        fullTimeStr.append(newTime);
        newTime = DateFormat.format(":mm", mCalendar);
        fullTimeStr.append(newTime);
        String timeString = fullTimeStr.toString();
        return timeString;
    }

}
