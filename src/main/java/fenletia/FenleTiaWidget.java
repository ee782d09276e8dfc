/*
 * Renders a home-screen clock widget as RemoteViews by overriding hooks of WidgetBase. createViews
 * builds the layout and its tap action. setTimeImage draws the folding dial image.
 * updateTimeDisplay fills the hour and minute digit images, the date and the weekday. One shared
 * instance is served by getInstance, and the private constructor keeps it the only one. The digit
 * images switch between black day sets and white night sets depending on the hour.
 */
package fenletia;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import app.alarm.util.TimeUtils;

import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.R;
import com.teltario.deskclock.widget.DialImageView;
import com.teltario.deskclock.widget.WidgetBase;

import java.util.Date;

public class FenleTiaWidget extends WidgetBase {
	
	private static WidgetBase instance;
	
	/**
	 * Fold frame for each quarter of the dial, indexed by the non-exact angle divided by 90: 0–89
	 * degrees uses the first entry and 270–359 the last.
	 */
	private int[] foldFrames = {
			R.drawable.asus_clock_7,
			R.drawable.asus_clock_8,
			R.drawable.asus_clock_9,
			R.drawable.asus_clock_6
	};
	
	/**
	 * Each digit array is indexed by the digit value 0–9; hours and minutes use separate image
	 * sets, black for day and white for night.
	 */
	private int[] blackHourDigits = {
			R.drawable.asus_clock_nub_0_black,
			R.drawable.asus_clock_nub_1_black,
			R.drawable.asus_clock_nub_2_black,
			R.drawable.asus_clock_nub_3_black,
			R.drawable.asus_clock_nub_4_black,
			R.drawable.asus_clock_nub_5_black,
			R.drawable.asus_clock_nub_6_black,
			R.drawable.asus_clock_nub_7_black,
			R.drawable.asus_clock_nub_8_black,
			R.drawable.asus_clock_nub_9_black
	};
	
	private int[] whiteHourDigits = {
			R.drawable.asus_clock_nub_0_white,
			R.drawable.asus_clock_nub_1_white,
			R.drawable.asus_clock_nub_2_white,
			R.drawable.asus_clock_nub_3_white,
			R.drawable.asus_clock_nub_4_white,
			R.drawable.asus_clock_nub_5_white,
			R.drawable.asus_clock_nub_6_white,
			R.drawable.asus_clock_nub_7_white,
			R.drawable.asus_clock_nub_8_white,
			R.drawable.asus_clock_nub_9_white
	};
	
	private int[] blackMinuteDigits = {
			R.drawable.asus_clock_nub_0_black_min,
			R.drawable.asus_clock_nub_1_black_min,
			R.drawable.asus_clock_nub_2_black_min,
			R.drawable.asus_clock_nub_3_black_min,
			R.drawable.asus_clock_nub_4_black_min,
			R.drawable.asus_clock_nub_5_black_min,
			R.drawable.asus_clock_nub_6_black_min,
			R.drawable.asus_clock_nub_7_black_min,
			R.drawable.asus_clock_nub_8_black_min,
			R.drawable.asus_clock_nub_9_black_min
	};
	
	private int[] whiteMinuteDigits = {
			R.drawable.asus_clock_nub_0_white_min,
			R.drawable.asus_clock_nub_1_white_min,
			R.drawable.asus_clock_nub_2_white_min,
			R.drawable.asus_clock_nub_3_white_min,
			R.drawable.asus_clock_nub_4_white_min,
			R.drawable.asus_clock_nub_5_white_min,
			R.drawable.asus_clock_nub_6_white_min,
			R.drawable.asus_clock_nub_7_white_min,
			R.drawable.asus_clock_nub_8_white_min,
			R.drawable.asus_clock_nub_9_white_min
	};
	
	private FenleTiaWidget() {
		
	}
	
	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both passed the first check from each creating one.
	 */
	public static WidgetBase getInstance() {
		if (null == instance) {
			synchronized (FenleTiaWidget.class) {
				if (null == instance) {
					instance = new FenleTiaWidget();
				}
			}
		}
		return instance;
	}

	/**
	 * Alarm status is not shown on this widget: the override ignores its arguments, as applyExtra
	 * does below.
	 */
	@Override
	protected void updateStatus(Context context, RemoteViews views,
			int next_alarm_state, String next_alarm) {
	}

	@Override
	protected RemoteViews createViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.paper_folding_widget);
		Intent intent = new Intent(context, DeskClock.class);
		// Tapping the dial opens DeskClock with tab 1 requested through this extra; FLAG_IMMUTABLE
		// means whoever holds the PendingIntent cannot alter its intent.
		intent.putExtra("deskclock.select.widget.tab", 1);
		intent.putExtra("from", "clock widget");
		PendingIntent worldPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.widget_clock_dial, worldPendingIntent);
		return views;
	}

	@Override
	protected void setTimeImage(Context context, RemoteViews views, Time current) {
		float angle = TimeUtils.timeToAngle(current);
		DialImageView dial = new DialImageView(context);
		
		Bitmap result;
		// Exact multiples of 90 after the modulo get a prebuilt image, so no view is drawn for
		// those four positions.
		float degree = angle % 360;
		if (degree == 0.0f) {
			result = BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_1);
		} else if (degree == 90.0f) {
			result = BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_2);
		} else if (degree == 180.0f) {
			result = BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_3);
		} else if (degree == 270.0f) {
			result = BitmapFactory.decodeResource(context.getResources(), R.drawable.asus_clock_4);
		} else {
			// The cast applies before the division, so 135.5 degrees gives 135 / 90 = 1, the
			// second fold frame.
			int index = (int) degree / 90;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), foldFrames[index]);
			// angle rounded down to a multiple of 5 degrees
			dial.setBitmapAndAngle(bitmap, (int)(angle/5.0f)*5);
			// The view is never attached to a window, so it is measured and laid out at the
			// bitmap's size by hand before its drawing cache is read back as a bitmap.
			dial.measure(bitmap.getWidth(), bitmap.getHeight());
			dial.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dial.setDrawingCacheEnabled(true);
			result = dial.getDrawingCache();
		}
		views.setImageViewBitmap(R.id.time, result);
	}

	@Override
	protected void applyExtra(Context context, RemoteViews views, int extra) {
	}
	
	@Override
	protected void updateTimeDisplay(Context context, RemoteViews views, Time current) {
		int hour = current.hour;
		int minute = current.minute;
		boolean is24Hour = DateFormat.is24HourFormat(context);
		int realHour = current.hour;
		// Hours 6 to 17 count as day, with black digits on the day background; all other hours are
		// night, with white digits.
		if (realHour >= 6 && realHour < 18) {
			// day between 6 to 18
			if (is24Hour) {
				hour = realHour;
			} else {
				// In 12-hour mode 13 becomes 1 while 12 stays 12; hour 0 cannot reach this branch.
				hour = realHour > 12 ? realHour % 12 : realHour;
			}

			views.setImageViewResource(R.id.bg_day_or_night, R.drawable.asus_clock_day_bg);

			// Tens digit of the hour; when it is 0 the first hour view is hidden, so 9 shows as
			// one digit rather than 09, while minutes always keep both digits.
			int a = hour / 10;
			if (a == 0) {
				views.setViewVisibility(R.id.time_h_1, View.GONE);
			} else {
				views.setViewVisibility(R.id.time_h_1, View.VISIBLE);
			}
			views.setImageViewResource(R.id.time_h_1, blackHourDigits[a]);
			views.setImageViewResource(R.id.time_h_2, blackHourDigits[hour % 10]);

			views.setImageViewResource(R.id.time_m_1, blackMinuteDigits[minute / 10]);
			views.setImageViewResource(R.id.time_m_2, blackMinuteDigits[minute % 10]);
		} else {
			// night after 18 and before 6
			if (is24Hour) {
				hour = realHour;
			} else {
				// Midnight shows as 12, hours 18–23 become 6–11 and hours 1–5 stay unchanged.
				if (hour == 0) {
					hour = 12;
				} else {
					hour = realHour > 12 ? realHour % 12 : realHour;
				}
			}

			views.setImageViewResource(R.id.bg_day_or_night, R.drawable.asus_clock_night_bg);

			int a = hour / 10;
			if (a == 0) {
				views.setViewVisibility(R.id.time_h_1, View.GONE);
			} else {
				views.setViewVisibility(R.id.time_h_1, View.VISIBLE);
			}
			views.setImageViewResource(R.id.time_h_1, whiteHourDigits[a]);
			views.setImageViewResource(R.id.time_h_2, whiteHourDigits[hour % 10]);

			views.setImageViewResource(R.id.time_m_1, whiteMinuteDigits[minute / 10]);
			views.setImageViewResource(R.id.time_m_2, whiteMinuteDigits[minute % 10]);
		}

		// Accessibility text goes on the second digit views only and carries the whole numbers,
		// for example 9 and 5 rather than 0 and 5.
		views.setContentDescription(R.id.time_h_2, Integer.toString(hour));
		views.setContentDescription(R.id.time_m_2, Integer.toString(minute));
		// Time holds the full year and a 0-based month, as Date's deprecated constructor expects,
		// so subtracting 1900 is the only conversion needed.
		views.setTextViewText(R.id.date, DateFormat.format("MM/dd", new Date(current.year-1900,current.month,current.monthDay)));
		// weekDay runs from 0 for Sunday to 6 and indexes the week_day string array directly; the
		// chosen entry is uppercased.
		views.setTextViewText(R.id.week, context.getResources().getStringArray(R.array.week_day)[current.weekDay].toUpperCase());
	}
}
