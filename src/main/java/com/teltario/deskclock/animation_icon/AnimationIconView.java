/*
 * Draws a clock icon showing the current time in an offscreen view, from a background plus minute
 * and hour hand bitmaps taken from stored PNG files or resources by style. The constructor loads
 * the bitmaps and lays the view out at the background's size, so a caller can capture its drawing
 * cache without attaching it to a window. onDraw clips to a rounded rectangle derived from the
 * background's opaque edge, then places and rotates each hand about its bottom-centre pivot. After
 * each hand, clipHand cuts a wedge out of the clip.
 */
package com.teltario.deskclock.animation_icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import app.alarm.util.DeviceUtil;

import java.util.TimeZone;

public class AnimationIconView extends View {
    private final AnimationIconUtil.IconStyle style;
    Bitmap background, hourBitmap, minuteBitmap;
    Matrix hourMatrix, minuteMatrix;
    Paint paint;
    /**
     * Multiplies the hour hand's width in its final placement; at 0.5 it equals the half-width
     * centring used before clipping.
     */
    float hourScale = 0.5f;
    Path clipPath;

    public AnimationIconView(final Context context, final AnimationIconUtil.IconStyle style) {
        super(context);
        this.style = style;
        loadBitmapsForStyle(context);
        // If any part is missing, the view keeps zero size and has no matrices or paint.
        if (this.background == null || this.hourBitmap == null || this.minuteBitmap == null) {
            Log.w(DeviceUtil.logPrefix + "AnimationIconUtil", "Anim icon components contains null, style: " + style);
            return;
        }
        this.hourMatrix = new Matrix();
        this.minuteMatrix = new Matrix();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.measure(this.background.getWidth(), this.background.getHeight());
        // Laying out at the background's bounds gives getWidth and getHeight the background's
        // dimensions, which findEdgeOffset and the drawing cache depend on.
        this.layout(0, 0, this.background.getWidth(), this.background.getHeight());
    }

    private float[] polarOffset(final float angleDeg, final int radius) {
        final double angle = Math.toRadians(angleDeg);
        // x uses sin and y uses cos, so 0° points along y; for 90° and radius 10 the result is
        // about (10, 0).
        return new float[]{(float) (Math.sin(angle) * radius), (float) (Math.cos(angle) * radius)};
    }

    private float hourAngle(final Time time) {
        // Integer arithmetic gives 30° per hour plus 0.5° per minute, truncated: 15:45 yields 450
        // + 1350 / 60 = 450 + 22 = 472, which rotates the same as 112°.
        return time.hour * 30 + (time.minute * 30 / 60);
    }

    private void clipHand(final Canvas canvas, final float angleDegree, final Bitmap hand) {
        // The canvas is rotated about the hand's bottom-centre pivot, then a quadrilateral is
        // built from the hand's centre line outward. It runs along the angle + 45° direction for
        // twice the background width, so it covers one side of the hand beyond the icon.
        canvas.rotate(angleDegree, hand.getWidth() / 2, hand.getHeight());
        final float[] offset = polarOffset((angleDegree + 45) % 360, this.background.getWidth() * 2);
        final Path path = new Path();
        path.moveTo(hand.getWidth() / 2, 0);
        path.lineTo(hand.getWidth() / 2, hand.getHeight());
        path.lineTo(hand.getWidth() / 2 + offset[0], hand.getHeight() + offset[1]);
        path.lineTo(hand.getWidth() / 2 + offset[0], offset[1]);
        path.close();
        // The path is in rotated coordinates; mapping it by the rotated matrix and then the
        // inverse of the restored matrix expresses it in the current canvas coordinates.
        final Matrix local = canvas.getMatrix();
        // This restore pops the save made in onDraw, or the one left by the previous clipHand
        // call.
        canvas.restore();
        final Matrix base = canvas.getMatrix();
        base.invert(base);
        local.postConcat(base);
        path.transform(local);
        // DIFFERENCE removes the quadrilateral from the clip, and the following save gives the
        // next clipHand call a state to restore.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.save();
    }

    private Time currentTime(final String zone) {
        final Time now = new Time();
        now.setToNow();
        // The time is read in the device's current zone, then converted to the given zone.
        now.switchTimezone(zone);
        return now;
    }

    // Scans the background from the left (on the diagonal when y is 0) for the first non-transparent pixel
    private int findEdgeOffset(final int y) {
        // Returns 0 when no opaque pixel lies within the left half of the row or diagonal.
        int offset = 0;
        final int maxX = this.getWidth() / 2;
        for (int x = 0; x < maxX; ++x) {
            if (this.background.getPixel(x, y == 0 ? x : y) != Color.TRANSPARENT) {
                offset = x;
                break;
            }
        }
        return offset;
    }

    private void loadBitmapsForStyle(final Context context) {
        // ADAPTIVE_BG has no case here, so it leaves all bitmaps null and the constructor stops
        // early.
        switch(this.style) {
            case NORMAL:
            case NORMAL_ANIM:
                this.loadBitmapsFromFiles(context, AnimationIconUtil.normalIconFiles);
                break;
            case XMODE:
            case XMODE_ANIM:
                this.loadBitmapsFromFiles(context, AnimationIconUtil.xmodeIconFiles);
                break;
            case ADAPTIVE_FG:
                this.loadBitmapsFromResources(context, AnimationIconUtil.adaptiveFgIcons);
            break;
            case MONO:
                this.loadBitmapsFromResources(context, AnimationIconUtil.monoIcons);
            break;
        }
    }

    private void loadBitmapsFromResources(final Context context, final int[] icons) {
        this.background = AnimationIconUtil.loadBitmap(icons[0], context);
        this.hourBitmap = AnimationIconUtil.loadBitmap(icons[1], context);
        this.minuteBitmap = AnimationIconUtil.loadBitmap(icons[2], context);
    }

    private void loadBitmapsFromFiles(final Context context, final String[] icons) {
        // Slot 1 (full background) is preferred and slot 0 is the fallback; slots 2 and 3 are the
        // hands.
        this.background = BitmapFactory.decodeFile(AnimationIconUtil.getExistingIconFile(context, icons[1]).getPath());
        if (this.background == null) {
            Log.w(DeviceUtil.logPrefix + "AnimationIconUtil", "no full background, use normal background");
            this.background = BitmapFactory.decodeFile(AnimationIconUtil.getExistingIconFile(context, icons[0]).getPath());
        }
        this.hourBitmap = BitmapFactory.decodeFile(AnimationIconUtil.getExistingIconFile(context, icons[2]).getPath());
        this.minuteBitmap = BitmapFactory.decodeFile(AnimationIconUtil.getExistingIconFile(context, icons[3]).getPath());
    }

    private boolean isAnimated() {
        // Only NORMAL, XMODE and ADAPTIVE_BG return true, so only these get the background drawn;
        // the other styles get the hands on a transparent field.
        return this.style != AnimationIconUtil.IconStyle.ADAPTIVE_FG && this.style != AnimationIconUtil.IconStyle.XMODE_ANIM && this.style != AnimationIconUtil.IconStyle.NORMAL_ANIM && this.style != AnimationIconUtil.IconStyle.MONO;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.isAnimated()) {
            // On the first draw hourMatrix is still the identity from the constructor, because it
            // is rotated only later in onDraw.
            canvas.drawBitmap(this.background, this.hourMatrix, this.paint);
        }
        // The clip path is built once and cached. The inset is the first opaque column on the
        // middle row plus 3 px, and the corner radius is 3.5 times the diagonal edge offset, so an
        // edge at 8 px gives a 28 px radius.
        if (this.clipPath == null) {
            this.clipPath = new Path();
            final int inset = this.findEdgeOffset(this.getHeight() / 2) + 3;
            final RectF rect = new RectF(inset, inset, this.getWidth() - inset, this.getHeight() - inset);
            final int boundaryRadius = this.findEdgeOffset(0);
            this.clipPath.addRoundRect(rect, boundaryRadius * 3.5f, boundaryRadius * 3.5f, Path.Direction.CW);
        }
        canvas.clipPath(this.clipPath);
        // The first clipHand call restores this save.
        canvas.save();
        final String tz = TimeZone.getDefault().getID();
        Time time = this.currentTime(tz);
        // Uses 6° per minute, so minute 15 gives 90°. The offset radius is half the width of each
        // hand's own bitmap.
        float[] handOffset = this.polarOffset(time.minute * 6, this.minuteBitmap.getWidth() / 2);
        // Places the minute bitmap so its bottom-centre pivot sits at the background centre,
        // shifted by the polar offset. At minute 15 with a 20 px wide hand, the offset is about
        // (10, 0), so the origin lands 20 px left of centre.
        canvas.translate(this.background.getWidth() / 2 - this.minuteBitmap.getWidth() / 2 - handOffset[0],
                this.background.getHeight() / 2 - this.minuteBitmap.getHeight() + handOffset[1]);
        this.minuteMatrix.preRotate(time.minute * 6, this.minuteBitmap.getWidth() / 2, this.minuteBitmap.getHeight());
        canvas.drawBitmap(this.minuteBitmap, this.minuteMatrix, this.paint);
        // Clipping after the minute hand is drawn cuts its wedge from everything drawn later,
        // which is the hour hand.
        this.clipHand(canvas, time.minute * 6, this.minuteBitmap);
        handOffset = this.polarOffset(this.hourAngle(time), this.hourBitmap.getWidth() / 2);
        canvas.translate(this.background.getWidth() / 2 - this.hourBitmap.getWidth() / 2 - handOffset[0],
                this.background.getHeight() / 2 - this.hourBitmap.getHeight() + handOffset[1]);
        // hourMatrix gets the rotation before clipHand, so the drawn hand and its clip wedge use
        // the same angle.
        this.hourMatrix.preRotate(this.hourAngle(time), this.hourBitmap.getWidth() / 2, this.hourBitmap.getHeight());
        this.clipHand(canvas, this.hourAngle(time), this.hourBitmap);
        // This translate adds to the earlier one, so the hour bitmap is drawn relative to the
        // already shifted and clipped canvas.
        canvas.translate(this.background.getWidth() / 2 - this.hourBitmap.getWidth() * this.hourScale - handOffset[0],
                this.background.getHeight() / 2 - this.hourBitmap.getHeight() + handOffset[1]);
        canvas.drawBitmap(this.hourBitmap, this.hourMatrix, this.paint);
    }
}
