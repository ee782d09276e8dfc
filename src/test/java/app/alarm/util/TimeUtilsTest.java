/*
 * Robolectric test of how TimeUtils converts hours and minutes, and a Time, into hour-hand angles.
 */
package app.alarm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void hourHandMovesHalfADegreeEachMinute() {
        // 3:25 gives 3·30 + 25·0.5 = 102.5 degrees.
        assertEquals(102.5f, TimeUtils.hourMinuteToAngle(3, 25), 0.001f);
        // 3:59 gives 119.5 and 4:00 gives 120, so the angle keeps rising up to the hour.
        assertTrue(TimeUtils.hourMinuteToAngle(3, 59) < TimeUtils.hourMinuteToAngle(4, 0));

        Time time = new Time();
        // 9:30:00 gives 9·30 + 30·0.5 = 285 degrees.
        time.set(0, 30, 9, 1, 0, 2026);
        assertEquals(285f, TimeUtils.timeToAngle(time), 0.001f);
    }
}
