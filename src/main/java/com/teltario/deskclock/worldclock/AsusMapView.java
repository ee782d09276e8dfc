/*
 * Draws a world map with a dot at a city point given in 1080×522 reference coordinates, and places
 * a sibling circle layout that holds date, clock and country text beside the dot. loadBackground
 * runs on each attach: it scales and tints the map background, loads the dot bitmap and reads the
 * text padding. setDotPosition finds the circle's child views on its first call and stores the
 * point. setTimeZoneAndCountry fills those views and picks a tinted zone overlay from the
 * whole-hour offset. It does nothing until setDotPosition has found the views. onDraw then draws
 * the dot and sizes, places and aligns the circle around it.
 */
package com.teltario.deskclock.worldclock;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.theme.ThemeHelper;
import app.theme.TintManager;

import com.teltario.deskclock.DigitalClock;
import com.teltario.deskclock.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AsusMapView extends AppCompatImageView {

    /**
     * Overlays for positive offsets, indexed by hour minus one, so they cover +1 to +14 hours; a
     * larger offset leaves the current image in place.
     */
    private static final int[] dayZoneIcons = {R.drawable.asus_world_clock_map_zone_01,
            R.drawable.asus_world_clock_map_zone_02, R.drawable.asus_world_clock_map_zone_03,
            R.drawable.asus_world_clock_map_zone_04, R.drawable.asus_world_clock_map_zone_05,
            R.drawable.asus_world_clock_map_zone_06, R.drawable.asus_world_clock_map_zone_07,
            R.drawable.asus_world_clock_map_zone_08, R.drawable.asus_world_clock_map_zone_09,
            R.drawable.asus_world_clock_map_zone_10, R.drawable.asus_world_clock_map_zone_11,
            R.drawable.asus_world_clock_map_zone_12, R.drawable.asus_world_clock_map_zone_13,
            R.drawable.asus_world_clock_map_zone_14,};

    /**
     * Overlays for negative offsets, indexed by absolute hour minus one, so they cover -1 to -11
     * hours.
     */
    private static final int[] nightZoneIcons = {R.drawable.asus_world_clock_map_zone_w01,
            R.drawable.asus_world_clock_map_zone_w02, R.drawable.asus_world_clock_map_zone_w03,
            R.drawable.asus_world_clock_map_zone_w04, R.drawable.asus_world_clock_map_zone_w05,
            R.drawable.asus_world_clock_map_zone_w06, R.drawable.asus_world_clock_map_zone_w07,
            R.drawable.asus_world_clock_map_zone_w08, R.drawable.asus_world_clock_map_zone_w09,
            R.drawable.asus_world_clock_map_zone_w10, R.drawable.asus_world_clock_map_zone_w11,};

    /**
     * Stays null until setDotPosition finds it in the parent view; onDraw skips all circle layout
     * while it is null.
     */
    private LinearLayout bigCircleLayout;
    private LinearLayout timeDisplayLayout;
    private TextView amPmView;

    private ThemeHelper colorHelper;
    /**
     * Decoded in loadBackground on attach and recycled on detach, so onDraw relies on the view
     * being attached.
     */
    private Bitmap dotBitmap = null;

    /**
     * Point in the 1080×522 reference space, not in view pixels; scaleToMapCoords converts it at
     * draw time.
     */
    private int mapX = 0;
    private int mapY = 0;

    /**
     * Zero until loadBackground reads the dimension, so a diameter computed earlier would carry no
     * padding.
     */
    private float textPadding = 0;
    private TextView cityTextView = null;
    private DigitalClock clockView = null;
    private TextView countryTextView = null;

    private Resources resources;

    private Context context;

    public AsusMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
        colorHelper = ThemeHelper.getInstance(context);
        // Stretching the zone overlay to the view bounds lets scaleToMapCoords scale x and y
        // independently and still line up with it.
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * 把相对于1080*522图的x/y坐标转变到相对于当前的图片坐标
     */
    private int[] scaleToMapCoords(int width, int height, int x, int y) {
        // Multiplies before dividing so integer division loses less, e.g. a 540×261 view maps
        // (540, 261) to (270, 130).
        return new int[] {x * width / 1080, y * height / 522};
    }

    /**
     * xOffset 放在中心点居左（质心靠右），以此来实现居中居左和居中居右
     * yOffset 放在上方居上（质心靠下）
     */
    private int[] offsetByQuadrant(int[] mapXY, int quadrant, int diameter) {
        // 参考大圆在点的位置
        int[] xy = new int[2];
        // Right-hand quadrants shift left by a full diameter so the circle grows away from the
        // right edge. Bottom ones raise it by 5/6 of the diameter, top ones by 1/6. Example:
        // diameter 120 and point (800, 100) in quadrant 1 give (680, 80).
        switch (quadrant) {
            case 1: // 右上
                xy[0] = mapXY[0] - diameter;
                xy[1] = mapXY[1] - diameter / 6;
                break;

            case 2: // 左下
                xy[0] = mapXY[0];
                xy[1] = mapXY[1] - diameter * 5 / 6;
                break;

            case 3: // 右下
                xy[0] = mapXY[0] - diameter;
                xy[1] = mapXY[1] - diameter * 5 / 6;
                break;

            default:
                xy[0] = mapXY[0];
                xy[1] = mapXY[1] - diameter / 6;
                break;
        }

        return xy;
    }

    /**
     * map坐标系
     */
    private int getQuadrant(double mapX, double mapY) {
        // Quadrant 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, with y growing
        // downward. A point exactly on x = 540 or y = 261 also falls to 0.
        int quadrant = 0;
        if (mapX > 540 && mapY < 261) {
            quadrant = 1;
        } else if (mapX < 540 && mapY > 261) {
            quadrant = 2;
        } else if (mapX > 540 && mapY > 261) {
            quadrant = 3;
        }

        return quadrant;
    }

    private int getTextHeight(TextView tv) {
        Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
        // Uses the font's full top-to-bottom extent, so the height does not depend on which
        // characters are shown.
        return (int) (fm.bottom - fm.top);
    }

    private int getTextWidth(TextView tv) {
        // Measures the current text as one unwrapped line, ignoring the view's own width.
        return (int) Layout.getDesiredWidth(tv.getText(), tv.getPaint());
    }

    private int getBigCircleDiameter() {
        // Needs the views found by setDotPosition. Each row's width gets textPadding on both
        // sides.
        float w1 = getTextWidth(cityTextView) + textPadding * 2;
        float w2 = clockView.getWidthForText() + textPadding * 2;
        float w3 = getTextWidth(countryTextView) + textPadding * 2;

        float h1 = getTextHeight(cityTextView) + clockView.getHeightForText() / 2f;
        float h2 = getTextHeight(countryTextView) + clockView.getHeightForText() / 2f;

        // 三个里面随便选两个，计算长轴
        float r1 = (float) Math.sqrt((w1 * w1) / 4 + (h1 * h1));
        // r1 and r3 reach a text row's outer corner from the clock's centre line. For the clock
        // row only half its width counts.
        float r2 = w2 / 2f;
        float r3 = (float) Math.sqrt((w3 * w3) / 4 + (h2 * h2));

        // Keeps the largest of r1, r2 and r3.
        float largestCircleRadius = 0;
        if (r1 > r2) {
            largestCircleRadius = r1;
        } else {
            largestCircleRadius = r2;
        }
        if (largestCircleRadius > r3) {
        } else {
            largestCircleRadius = r3;
        }

        // 半径不超过 r1 的 1.3 倍
        if (largestCircleRadius > (r1 * 1.3f)) {
            // Example: r1 = 100 and r3 = 150 cap the radius at 130, giving a diameter of 260.
            largestCircleRadius = r1 * 1.3f;
        }

        return Math.round(largestCircleRadius * 2f);
    }

    void loadBackground() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.asus_world_clock_map_bg);
        Matrix matrix = new Matrix();
        // Landscape fits the map to half the display width and portrait to the full width, keeping
        // the aspect ratio; e.g. a 1080-wide bitmap on a 1440-wide landscape display scales by
        // 720/1080.
        int ori = resources.getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            float scale = (display.getWidth() * 0.5f) / bitmap.getWidth();
            matrix.postScale(scale, scale);
        } else {
            float scale = ((float) display.getWidth()) / bitmap.getWidth();
            matrix.postScale(scale, scale);
        }
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, resizeBmp);
        // Tints the scaled background with the theme colour at 80% alpha.
        TintManager.tintDrawable(bitmapDrawable,
                ThemeHelper.adjustAlpha(colorHelper.getThemeColor(), .8f));
        setBackground(bitmapDrawable);

        dotBitmap =
                BitmapFactory.decodeResource(this.resources, R.drawable.asus_world_clock_map_dot);

        textPadding = resources.getDimension(R.dimen.mapview_text_padding);
    }

    public void setTimeZoneAndCountry(String timeZoneId, String countryName) {
        if (cityTextView != null) {
            if (clockView != null) {
                TimeZone timezone = TimeZone.getTimeZone(timeZoneId);
                Locale locale = Locale.getDefault();
                // Asks for a locale-specific pattern from the resource skeleton and formats the
                // current instant in the target zone; the date goes into cityTextView.
                String bestDateTimePattern = DateFormat.getBestDateTimePattern(locale,
                        this.getResources().getString(R.string.best_pattern_abbrev_wday_month_day_no_year));
                SimpleDateFormat sdf = new SimpleDateFormat(bestDateTimePattern, locale);
                sdf.setTimeZone(timezone);
                String showDate = sdf.format(new Date());
                cityTextView.setText(showDate);

                // The raw offset ignores daylight saving, and the division truncates toward zero,
                // so +5:30 gives 5 and -9:30 gives -9.
                int hourTick = timezone.getRawOffset() / (60 * 60 * 1000);
                int icon = -1;
                if (hourTick < 0) {
                    hourTick = Math.abs(hourTick);
                    // An offset outside an array's range keeps icon at -1, e.g. -12 finds no entry
                    // among eleven.
                    if (hourTick <= nightZoneIcons.length) {
                        icon = nightZoneIcons[hourTick - 1];
                    }
                } else if (hourTick == 0) {
                    icon = R.drawable.asus_world_clock_map_zone_gmt;
                } else if (hourTick <= dayZoneIcons.length) {
                    icon = dayZoneIcons[hourTick - 1];
                }

                // Resource ids are positive, so -1 skips the swap and the previous overlay stays
                // shown.
                if (icon > 0) {
                    Drawable drawable = ContextCompat.getDrawable(context, icon);
                    if (drawable != null) {
                        TintManager.tintDrawable(drawable, ThemeHelper
                                .adjustAlpha(colorHelper.getThemeColor(), 1f));
                    }
                    setImageDrawable(drawable);
                }

                clockView.setTimeZone(timeZoneId);
            }

            // The country text is set whenever cityTextView exists, even if clockView was not
            // found.
            if (countryTextView != null) {
                countryTextView.setText(countryName);
            }
        }
    }

    /**
     * On the first call the parent must contain the bigcirclelayout view with its child ids. Later
     * calls reuse the found views. x and y are reference-space coordinates.
     */
    public void setDotPosition(int x, int y) {
        if (bigCircleLayout == null) {
            bigCircleLayout = (LinearLayout) ((View) getParent()).findViewById(R.id.bigcirclelayout);

            cityTextView = bigCircleLayout.findViewById(R.id.ctimezone);
            clockView = bigCircleLayout.findViewById(R.id.cclock);
            countryTextView = bigCircleLayout.findViewById(R.id.ccountry);
            timeDisplayLayout = (LinearLayout) bigCircleLayout.findViewById(R.id.timeDisplayLinear);
            amPmView = (TextView)bigCircleLayout.findViewById(R.id.am_pm);
        }

        mapX = x;
        mapY = y;

        // Triggers onDraw so the dot and the circle move to the new point.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloading on every attach makes the background follow the current orientation.
        loadBackground();
    }

    @Override
    public void onDetachedFromWindow() {
        if (dotBitmap != null && !dotBitmap.isRecycled()) {
            dotBitmap.recycle();
            dotBitmap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int dotBitmapWidth = dotBitmap.getWidth();
        int[] mapXY = scaleToMapCoords(width, height, mapX, mapY);
        // The dot marks the selected city's point on the map.
        canvas.drawBitmap(dotBitmap, mapXY[0] - dotBitmapWidth / 2f, mapXY[1] - dotBitmap.getHeight() / 2f, null);

        if (bigCircleLayout != null) {
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) bigCircleLayout.getLayoutParams();
            // Forcing left-to-right makes START/END gravity and left margins mean the same sides
            // in every locale.
            bigCircleLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            int bigCircleDiameter = getBigCircleDiameter();
            lp.height = bigCircleDiameter;
            lp.width = bigCircleDiameter;

            // The quadrant comes from reference coordinates, so the 540 and 261 thresholds fit the
            // reference size, not the view size.
            int quadrant = getQuadrant(mapX, mapY);
            int[] xy  = offsetByQuadrant(mapXY, quadrant, bigCircleDiameter);
            lp.leftMargin = xy[0] + dotBitmapWidth * 2;
            lp.topMargin = xy[1] - dotBitmapWidth * 2;
            int textVtorR = android.view.Gravity.START;
            // Each branch pushes the circle twice the dot width away from the dot. Right-hand
            // quadrants use END gravity so the text sits toward the dot. Example: quadrant 3, xy
            // (680, 400) and a 10 px dot give top 420 and left 660.
            switch(quadrant)
            {
                case 1:
                    lp.topMargin = xy[1] - dotBitmapWidth * 2;
                    lp.leftMargin = xy[0] - dotBitmapWidth * 2;
                    textVtorR = android.view.Gravity.END;
                    break;
                case 2:
                    lp.topMargin = xy[1] + dotBitmapWidth * 2;
                    lp.leftMargin = xy[0] + dotBitmapWidth * 2;
                    break;
                case 3:
                    lp.topMargin = xy[1] + dotBitmapWidth * 2;
                    lp.leftMargin = xy[0] - dotBitmapWidth * 2;
                    textVtorR = android.view.Gravity.END;
                    break;
                default:
                    lp.topMargin = xy[1] - dotBitmapWidth * 2;
                    lp.leftMargin = xy[0] + dotBitmapWidth * 2;
                    break;
            }
            ((LinearLayout.LayoutParams)cityTextView.getLayoutParams()).gravity = textVtorR;
            ((LinearLayout.LayoutParams)countryTextView.getLayoutParams()).gravity = textVtorR;
            ((LinearLayout.LayoutParams)clockView.getLayoutParams()).gravity = textVtorR;

            if (bigCircleLayout != null) {
                // Clamps the right edge inside this view using the circle's width from the last
                // layout pass.
                if (lp.leftMargin + bigCircleLayout.getWidth() > getWidth()) {
                    lp.leftMargin = getWidth() - bigCircleLayout.getWidth();
                }
            }

            bigCircleLayout.setLayoutParams(lp);
            bigCircleLayout.setVisibility(View.VISIBLE);
            int w = resources.getDimensionPixelOffset(R.dimen.mapview_text_padding)
                    + resources.getDimensionPixelOffset(R.dimen.mapview_ampm_margin_right)
                    + resources.getDimensionPixelOffset(R.dimen.world_clock_drawable_text_padding);
            // Caps the AM/PM text to what remains of the circle width after the time row and
            // paddings, e.g. 260 − 150 − 30 = 80.
            int maxWidth = bigCircleLayout.getLayoutParams().width - timeDisplayLayout.getWidth() - w;
            amPmView.setMaxWidth(maxWidth);
        }
    }
}
