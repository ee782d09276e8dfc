package com.teltario.deskclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app under Robolectric as its manifest declares it, opens the
 * launcher activity on the tab given as the first argument, saves a screenshot under target/ and
 * prints the texts on screen. It is a launcher, not a test.
 */
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("deskclock.start.tab", args.length > 0 ? args[0] : "0");
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {
        @Test
        public void start() throws Exception {
            android.content.Context context = RuntimeEnvironment.getApplication();
            android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the clocks show the real time
            // The weather comes from the stand-in server, two catalogue cities are saved
            weatherserver.WeatherServer weather = weatherserver.WeatherServer.start(0);
            android.content.SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
            prefs.edit().putString("weather_api_base", weather.baseUrl())
                    .putString("weather_web_base", weather.baseUrl()).commit();
            java.util.LinkedHashMap<String, Object> saved = new java.util.LinkedHashMap<>();
            for (com.teltario.deskclock.worldclock.CityObj city : PrefsUtil.loadCityList(context)) {
                if (city.cityName.equals("London") || city.cityName.equals("Tokyo")) {
                    saved.put(city.cityId, city);
                }
            }
            app.city.CityPrefs.writeCities(prefs, saved);
            // and one timer is counting down
            com.teltario.deskclock.timer.TimerObj timer = new com.teltario.deskclock.timer.TimerObj(25 * 60 * 1000L, context);
            timer.label = "Tea";
            timer.sendAction(context, "start_timer");
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            int tab = Integer.parseInt(System.getProperty("deskclock.start.tab"));
            launch.putExtra("deskclock.select.widget.tab", tab);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            for (int i = 0; i < 30; i++) { // the weather answers arrive on the main looper; frames lay out
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            weather.stop();

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap)); // views that place themselves while drawing (the map's circle)
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); // are laid out
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-tab" + tab + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
            printTexts(root);
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
