/*
 * Backs a ListView of world clock rows. It reads the saved cities from shared preferences and puts
 * a local-time row in front of them, plus a home row when isHomeEnabled allows one. For each row
 * it binds the name, the day and offset text, live clocks and, optionally, weather. Weather
 * reaches rows in two ways: each bind starts a background cache read for its own row, and
 * loadVisibleWeather scans the visible rows, shows spinners for stale ones and asks the weather
 * source for a batch, whose results arrive through refreshWeatherItem or refreshWeatherItemById.
 * Swipe actions on ordinary rows animate the row away, then a background task removes the city
 * from preferences and broadcasts the deletion. setListView must come before loadVisibleWeather,
 * and registerTimeReceiver must be paired with unregisterTimeReceiver.
 */
package app.city;

import android.app.Activity;
import android.app.FragmentManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltario.deskclock.DeskClockEditActivity;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.weather.WeatherCache;
import com.teltario.deskclock.weather.WeatherInfo;
import com.teltario.deskclock.widget.swipetoaction.SwipeLayout;
import com.teltario.deskclock.worldclock.CityObj;

import analytics.Analytics;
import app.alarm.util.DeviceUtil;
import app.alarm.util.TimeZoneArrays;
import app.theme.ThemeHelper;
import app.theme.TintManager;
import app.location.LocaleUtils;
import weather.ForecastType;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for create view
 */
public class WorldClockAdapter extends BaseAdapter {
    private static final String TAG = DeviceUtil.logPrefix + "WorldClockAdapter";
    /**
     * Static, so it is shared by every adapter instance; prependHomeCity sets it true when it
     * inserts a home row and false when home rows are disabled.
     */
    public static boolean homeCityAdded = false;

    /**
     * Static because the static WorldClockHandler reads it; the last setCityClickListener call on
     * any instance decides which listener receives selections from every adapter.
     */
    static private CityCallback cityClickListener = null;
    /**
     * Row data in display order: the local or location city at index 0, then the home city if one
     * was added, then the saved cities in preference order. Every element is cast to CityObj on
     * read.
     */
    protected Object[] cities;
    /**
     * Monitor held only by loadVisibleWeather while it reads the list's visible range and starts
     * the weather task.
     */
    private Object lock = new Object();
    /**
     * Indexed in parallel with zoneIds and zoneNames; loadEnglishNames fills it by reading the
     * same label array under the English locale.
     */
    private String[] enNames; // English labels

    ListView listView;
    /**
     * Maps cityId to the CityObj from PrefsUtil.loadCityList. bindView reads it to pick the
     * display name and time zone, and WeatherInfoTask reads it to fill in missing English names.
     */
    protected HashMap cityMap = new HashMap();

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Shared by all rows; bindView switches its time zone to each row's city in turn.
     */
    private DateFormat dateFormat;

    /**
     * The single row currently swiped open, or null. The swipe listeners set and clear it, and
     * closeOpenLayout resets it when another row opens or the list is touched.
     */
    private SwipeLayout openLayout;
    /**
     * Delays the city-selected callback after a tap; see WORLD_CITY_SELECTED.
     */
    private Handler handler;
    /**
     * zoneIds and zoneNames are parallel arrays: the prepend methods find a zone id's index and
     * take the label at that same index.
     */
    private String[] zoneIds;
    private String[] zoneNames;
    private Resources resources;

    /**
     * Holds the display name of each bound position. It grows by one entry per bind until it is as
     * long as cities, and after that it overwrites entries by position.
     */
    private List tintLists = new ArrayList<>();

    /**
     * Static and built lazily from the theme color on the first bind, then reused by every row of
     * every adapter instance.
     */
    private static ColorStateList indeterminateTint;
    /**
     * Redraws every row on each minute tick, on a clock change and on a time zone change, so the
     * clocks' day text, offset text and night icons stay current. It has effect only between
     * registerTimeReceiver and unregisterTimeReceiver.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so a missing action must
            // return before the switch.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The order of steps matters: resources must be set before the zone arrays and English names
     * are read, and those arrays must be filled before the cities load, because the prepend steps
     * look up labels by index in them.
     */
    public WorldClockAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        zoneIds = TimeZoneArrays.getTimeZoneValues(resources);
        zoneNames = TimeZoneArrays.getTimeZoneLabels(resources);
        loadEnglishNames();
        loadCityMap();
        loadCitiesFromPackagePrefs();
        this.inflater = LayoutInflater.from(context);
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        handler = new WorldClockHandler();
    }

    /**
     * This constructor reads the cities from the default or the package preferences.
     */
    public WorldClockAdapter(Context context, boolean defaultPrefs) {
        this.context = context;
        resources = context.getResources();
        zoneIds = TimeZoneArrays.getTimeZoneValues(resources);
        zoneNames = TimeZoneArrays.getTimeZoneLabels(resources);
        loadEnglishNames();
        loadCityMap();
        // Only the initial load honours this flag; reloadData always reads the package-named
        // preferences.
        if (defaultPrefs) {
            loadCitiesFromDefaultPrefs();
        } else {
            loadCitiesFromPackagePrefs();
        }
        this.inflater = LayoutInflater.from(context);
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        handler = new WorldClockHandler();
    }

    // show progress bar when loading weather
    private void showLoading(int position) {
        // The ListView holds children only for the visible rows, so the adapter position minus the
        // first visible position gives the child index. For example, position 7 with first visible
        // 5 is child 2. A row scrolled off screen gives null and nothing changes.
        final int firstPosition = listView.getFirstVisiblePosition();
        final int wantedChild = position - firstPosition;

        View v = listView.getChildAt(wantedChild);

        if (v == null) {
            return;
        }

        // The spinner replaces the temperature here; bindWeatherView, refreshWeatherItem and
        // refreshWeatherItemById swap them back.
        TextView temperature = (TextView) v.findViewById(R.id.item_temperature);
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressbar);
        pb.setVisibility(View.VISIBLE);
        temperature.setVisibility(View.GONE);
    }

    /**
     * Static so that WeatherLoadTask can call it without the adapter. A null info changes nothing,
     * so any spinner stays visible. A unit preference of "0" picks units[0] with temperatureC; any
     * other value picks units[1] with temperatureF.
     */
    private static void bindWeatherView(Context context, WeatherInfo info, View root, boolean isNight) {
        TextView itemTemperature = (TextView) root.findViewById(R.id.item_temperature);
        ImageView itemWeatherIcon = (ImageView) root.findViewById(R.id.item_weather_icon);
        ProgressBar progressbar = (ProgressBar) root.findViewById(R.id.progressbar);
        if (info != null) {
            String weatherUnit = WeatherCache.getTemperatureUnit(context);
            String units[] = WeatherCache.getTemperatureUnits(context);
            String unit = "0".equals(weatherUnit) ? units[0] : units[1];

            // Info without a cityId shows the placeholder text and the default icon instead of
            // data.
            if (info.cityId != null) {
                itemTemperature.setText(WeatherCache.roundToInt("0".equals
                        (weatherUnit) ? info.temperatureC : info.temperatureF) + unit);
                int iconId = WeatherCache.getWeatherSource(context).getIconResource(context, info.weatherIcon, !isNight);
                // An icon id of -1 keeps whatever image the row already had.
                if (iconId != -1) {
                    itemWeatherIcon.setImageResource(iconId);
                }
                if(TextUtils.isEmpty(info.weatherText)) {
                    itemWeatherIcon.setContentDescription(null);
                } else {
                    itemWeatherIcon.setContentDescription(info.weatherText);
                }
            } else {
                itemTemperature.setText(context.getResources().getString(R.string.ring_none));
                itemWeatherIcon.setImageResource(WeatherCache.getWeatherSource(context).getDefaultIcon(context, !isNight));
                itemWeatherIcon.setContentDescription(null);
            }

            itemTemperature.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
        }
    }

    private void openWeather(CityObj city) {
        // When online it opens the browser forecast. When offline it shows a dialog, and only if
        // the context is an Activity; the tag lookup keeps repeated taps from stacking copies. An
        // offline non-Activity context does nothing.
        if (DeviceUtil.isNetworkConnected(context)) {
            WeatherCache.openWeatherBrowser(context, city, "", ForecastType.CURRENTWEATHER);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            FragmentManager fm = activity.getFragmentManager();
            LoadSuspendedDialog loadDialog = (LoadSuspendedDialog) fm.findFragmentByTag
                    ("network_tag");
            if (loadDialog == null) {
                loadDialog = LoadSuspendedDialog.newInstance();
                loadDialog.show(fm, "network_tag");
            }
        }
    }

    // init get view needed field
    private void bindView(View root, final CityObj city, final int position, final boolean createNew) {
        // The swipe layout's tag holds the cityId the row was last bound to. It is read here and
        // by WeatherLoadTask to detect that a recycled row now shows another city; tag keeps the
        // old value for the check further down.
        final SwipeLayout layout = (SwipeLayout) root.findViewById(R.id.swipe_layout);
        final View deleteLayout = root.findViewById(R.id.delete_action_layout);
        Object tag = layout.getTag();

        // resetToNotSwiped when view is refresh
        if (tag == null || !tag.equals(city.cityId)) {
            // Without the reset, a recycled row would keep another city's open swipe state.
            layout.resetToNotSwiped(false);
            layout.setTag(city.cityId);
        }

        // The delete animation hides the delete layout, slides the row off screen and shrinks it
        // to 1 px, so a reused view must get its height, visibility and translation back here or
        // it would stay collapsed.
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        root.setLayoutParams(params);
        deleteLayout.setVisibility(View.VISIBLE);
        layout.setTranslationX(0);

        TextView cityName = (TextView) root.findViewById(R.id.city_name);
        TextView timeOffset = (TextView) root.findViewById(R.id.city_time_offset);
        TextView itemTemperature = (TextView) root.findViewById(R.id.item_temperature);
        ImageView itemWeatherIcon = (ImageView) root.findViewById(R.id.item_weather_icon);
        ProgressBar progressbar = (ProgressBar) root.findViewById(R.id.progressbar);

        if(indeterminateTint == null) {
            int color = ThemeHelper.getInstance(context).getThemeColor();
            indeterminateTint = TintManager.createTintList(color, color);
        }
        progressbar.setIndeterminateTintList(indeterminateTint);

        // The saved entry in cityMap, when present, is combined with the row's own object to
        // choose the display name.
        CityObj newCity = (CityObj) cityMap.get(city.cityId);
        String displayName = PrefsUtil.getCityName(city, newCity);

        cityName.setText(displayName);
        // Writing the label back into the row object means later readers of cities, such as the
        // click callback, see the name that is on screen.
        city.cityName = displayName;

        // Local and home rows show an icon before the name and cannot be swiped. Their offset text
        // is indented by the icon's width so it lines up under the name; ordinary rows indent both
        // lines by the same width so every row aligns.
        if (city.cityId.equals("CLocal")) { // is local city
            final Drawable mLocationIcon = ContextCompat.getDrawable(context,
                    R.drawable.ic_asus_ic_location);
            cityName.setCompoundDrawablesRelativeWithIntrinsicBounds(mLocationIcon, null, null, null);
            cityName.setPaddingRelative(0, 0, 0, 0);
            timeOffset.setPaddingRelative(resources.getDimensionPixelOffset(R.dimen.location_icon), 0, 0, 0);
            timeOffset.setText(String.valueOf(getTimeDiffText(city)));
            layout.setCanSwipe(false);
        } else if (city.cityId.equals("CHome")) { // is home city
            final Drawable mHomeIcon = ContextCompat.getDrawable(context,
                    R.drawable.ic_asus_ic_home);
            cityName.setCompoundDrawablesRelativeWithIntrinsicBounds(mHomeIcon, null, null, null);
            cityName.setPaddingRelative(0, 0, 0, 0);
            timeOffset.setPaddingRelative(resources.getDimensionPixelOffset(R.dimen.location_icon), 0, 0, 0);
            timeOffset.setText(String.valueOf(getTimeDiffText(city)));
            layout.setCanSwipe(false);
        } else { // normal city
            cityName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            int padding = resources.getDimensionPixelOffset(R.dimen.location_icon);
            cityName.setPaddingRelative(padding, 0, 0, 0);
            timeOffset.setPaddingRelative(padding, 0, 0, 0);
            timeOffset.setText(String.valueOf(getTimeDiffText(city)));
            layout.setCanSwipe(true);
            // Deleting slides the row right by its width over 150 ms, then collapses its height to
            // zero over 100 ms, and only when the collapse ends calls deleteCity. The data
            // therefore changes only after the row is gone visually.
            layout.setOnLeftActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLayout.setVisibility(View.GONE);
                    layout.animate().translationXBy(layout.getWidth())
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ValueAnimator heightAnimator = ValueAnimator.ofInt(root.getMeasuredHeight(), 0);
                            heightAnimator.setInterpolator(new LinearInterpolator());
                            heightAnimator.setDuration(100);
                            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int height = (Integer) animation.getAnimatedValue();
                                    // The last frames keep the row at 1 px rather than 0; bindView
                                    // sets WRAP_CONTENT again when the view is reused.
                                    height = Math.max(height, 1);
                                    ViewGroup.LayoutParams params = root.getLayoutParams();
                                    params.height = height;
                                    root.setLayoutParams(params);
                                    root.requestLayout();

                                }
                            });
                            heightAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    deleteCity(city.cityId);
                                }
                            });
                            heightAnimator.start();
                        }
                    }).start();
                    Analytics.logEvent("[WorldClock] Delete");
                }
            });
            // Mirrors the left action but slides the row left, toward negative X, before
            // collapsing it and deleting the city.
            layout.setOnRightActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLayout.setVisibility(View.GONE);
                    layout.animate().translationXBy(-layout.getWidth())
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ValueAnimator heightAnimator = ValueAnimator.ofInt(root.getMeasuredHeight(), 0);
                            heightAnimator.setInterpolator(new LinearInterpolator());
                            heightAnimator.setDuration(100);
                            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int height = (Integer) animation.getAnimatedValue();
                                    height = Math.max(height, 1);
                                    ViewGroup.LayoutParams params = root.getLayoutParams();
                                    params.height = height;
                                    root.setLayoutParams(params);
                                    root.requestLayout();

                                }
                            });
                            heightAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    deleteCity(city.cityId);
                                }
                            });
                            heightAnimator.start();
                        }
                    }).start();
                    Analytics.logEvent("[WorldClock] Delete");
                }
            });

            // Keeps openLayout in step with the swipes. While a row is moving or open, its weather
            // views stop taking clicks so a swipe cannot also open the browser; a reset clears
            // openLayout only if it points at this same layout.
            layout.setOnSwipeChangedListener(new SwipeLayout.OnSwipeChangedListener() {
                @Override
                public void onSwipeReset(SwipeLayout layout) {
                    if (openLayout != null && openLayout.equals(layout)) {
                        openLayout = null;
                    }
                    itemWeatherIcon.setClickable(true);
                    itemTemperature.setClickable(true);
                }

                @Override
                public void onSwipeOpened(SwipeLayout layout) {
                    // The argument is the row to keep, so any other open row closes before this
                    // one becomes openLayout.
                    closeOpenLayout(layout, true);
                    openLayout = layout;
                    itemWeatherIcon.setClickable(false);
                    itemTemperature.setClickable(false);
                    Analytics.logEvent("[WorldClock] Swipe to open");
                }

                @Override
                public void onSwipeMoved(SwipeLayout layout) {
                    closeOpenLayout(layout, true);
                    itemWeatherIcon.setClickable(false);
                    itemTemperature.setClickable(false);
                }
            });
        }

        // add the buttom space
        View bottomSpace = root.findViewById(R.id.list_item_bottom_space);
        // Only the last position shows the extra bottom space; with 5 cities, position 4 shows it.
        if (bottomSpace != null) {
            if (position == (getCount() - 1)) {
                bottomSpace.setVisibility(View.VISIBLE);
            } else {
                bottomSpace.setVisibility(View.GONE);
            }
        }

        // The size check compares against cities.length, so after the list shrinks, the set call
        // can be given a position beyond the smaller list only if one is bound.
        if (tintLists.size() < cities.length) {
            tintLists.add(displayName);
        } else {
            tintLists.set(position, displayName);
        }

        // add the on click for the item
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a closed row posts the selection 100 ms later, and removing any pending
                // message first means quick repeated taps give one callback. A tap on an open row
                // only closes it, because closeOpenLayout with null closes whichever row is open.
                if (!layout.isOpened()) {
                    handler.removeMessages(WORLD_CITY_SELECTED);
                    Message msg = handler.obtainMessage(WORLD_CITY_SELECTED);
                    msg.obj = city;
                    handler.sendMessageDelayed(msg, 100);
                }
                closeOpenLayout(null, true);
            }
        });

        // Both the icon and the temperature open the forecast, so either target works.
        itemWeatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeather(city);

                Analytics.logWeatherClick();
            }
        });

        itemTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeather(city);

                Analytics.logWeatherClick();
            }
        });

        Calendar c = Calendar.getInstance();
        String timeZone = null;
        // The time zone comes from the saved cityMap entry when there is one, else from the row
        // itself; it decides isNight and the shared dateFormat's zone.
        if (newCity != null) {
            timeZone = newCity.timezone;
        } else {
            timeZone = city.timezone;
        }
        c.setTimeZone(TimeZone.getTimeZone(timeZone));
        // set the time zone
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

        // isNight uses the hour in the city's own zone, so rows in different zones can show day
        // and night icons at the same moment.
        boolean isNight = PrefsUtil.isNight(c.get(Calendar.HOUR_OF_DAY));

        //  show weather
        if (WeatherCache.isWeatherShown(context)) {
            // Visibility is set on every bind because a recycled row may come from a time when
            // weather was hidden.
            itemTemperature.setVisibility(View.VISIBLE);
            itemWeatherIcon.setVisibility(View.VISIBLE);

            // This runs asynchronously; its result is applied only if the row is still tagged with
            // this cityId when the cache read finishes.
            loadWeather(city.cityId, root, isNight);

            // A new row, or a row recycled for another city, shows the placeholder until its
            // weather loads.
            if (createNew || !city.cityId.equals(tag)) {
                itemTemperature.setText(resources.getString(R.string.ring_none));
                itemWeatherIcon.setImageResource(WeatherCache.getWeatherSource(context).getDefaultIcon(context, !isNight));
                itemWeatherIcon.setContentDescription(null);
            }
            // detect new root
            if (createNew) {
                // Only a freshly inflated row shows a spinner, and only when online; offline rows
                // keep the placeholder.
                if (DeviceUtil.isNetworkConnected(context)) {
                    itemTemperature.setVisibility(View.GONE);
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            itemTemperature.setVisibility(View.GONE);
            itemWeatherIcon.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
        }

        // The clocks use the row's own timezone, not the cityMap one used for isNight. TextClock
        // picks the 12- or 24-hour format from the system setting, and the empty 24-hour format
        // makes am_pm show nothing in that mode.
        TextClock world_digital = (TextClock) root.findViewById(R.id.world_digital);
        world_digital.setFormat12Hour("hh:mm");
        world_digital.setFormat24Hour("HH:mm");
        world_digital.setTimeZone(city.timezone);
        TextClock am_pm = (TextClock) root.findViewById(R.id.am_pm);
        am_pm.setFormat12Hour("aa");
        am_pm.setFormat24Hour("");
        am_pm.setTimeZone(city.timezone);
    }

    /**
     * Prepends a home row only when isHomeEnabled returns true, which the base class never does.
     * The zone comes from the default preferences' "home_time_zone", falling back to the device
     * zone, and the row is added only when that id appears in zoneIds; otherwise cities is
     * returned unchanged.
     */
    private Object[] prependHomeCity() {
        Object[] newArray = cities;
        if (isHomeEnabled()) {
            SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
            String curId = prefs.getString("home_time_zone", TimeZone.getDefault().getID());
            final String displayName = TimeZone.getDefault().getDisplayName(Locale.ENGLISH);
            final CityObj homeCity = new CityObj(TimeZone.getDefault().getDisplayName(), curId,
                    "CHome", displayName);

            // Add label
            for (int index = 0; index < zoneIds.length; index++) {
                if (zoneIds[index].equals(curId)) {
                    homeCity.cityName = zoneNames[index];
                    homeCity.enName = enNames[index];
                    newArray = new Object[cities.length + 1];
                    newArray[0] = homeCity;
                    System.arraycopy(cities, 0, newArray, 1, cities.length);
                    homeCityAdded = true;
                    break;
                }
            }
        } else {
            homeCityAdded = false;
        }
        return newArray;
    }

    /**
     * On devices where DeviceUtil.isCn is true, the saved location city is used when its name is
     * non-empty. Otherwise a "CLocal" row is built from the device time zone. Either way exactly
     * one row goes in front of cities.
     */
    private Object[] prependLocalCity() {
        Object[] newArray = cities;
        boolean mChineseVersion = DeviceUtil.isCn();
        if(mChineseVersion) {
            Object[] arr = prependLocationCity();
            CityObj city = (CityObj) arr[0];
            if(!TextUtils.isEmpty(city.cityName)) {
                return arr;
            }
        }

        String curId = TimeZone.getDefault().getID();
        final String englishName = TimeZone.getDefault().getDisplayName(Locale.ENGLISH);
        final CityObj localCity = new CityObj(TimeZone.getDefault().getDisplayName(),
                curId, "CLocal", englishName);

        // These two ids are replaced before the label lookup; changing both curId and timezone
        // keeps the label, clocks and offset text consistent.
        if (curId.equals("GMT")) {
            Log.e(TAG, "addLocalCity, reset default " + curId + " -> Asia/Taipei");
            curId = "Asia/Taipei";
            localCity.timezone = "Asia/Taipei";
        } else if (curId.equals("Asia/Chongqing")) {
            Log.e(TAG, "addLocalCity, mapping Chongqing to Shanghai");
            curId = "Asia/Shanghai";
            localCity.timezone = "Asia/Shanghai";
        }

        // Add label
        boolean found = false;
        // When no label matches, the row keeps the display names taken from the device zone, and
        // the miss is logged.
        for (int index = 0; index < zoneIds.length; index++) {
            if (zoneIds[index].equals(curId)) {
                localCity.cityName = zoneNames[index];
                localCity.enName = enNames[index];
                found = true;
                break;
            }
        }
        if (!found) {
            Log.e(TAG, "addLocalCity, no matched: " + localCity);
        }

        newArray = new Object[cities.length + 1];
        newArray[0] = localCity;
        System.arraycopy(cities, 0, newArray, 1, cities.length);
        return newArray;
    }

    private Object[] prependLocationCity() {
        // Prepends without any check; prependLocalCity inspects the name and discards the array
        // when it is empty.
        CityObj locationCity = LocaleUtils.getSavedCity(context);
        Object[] newArray = new Object[cities.length + 1];
        newArray[0] = locationCity;
        System.arraycopy(cities, 0, newArray, 1, cities.length);
        return newArray;
    }

    // load weather of the visible items in the background
    private void startWeatherTask(int firstVisiblePosition, int childCount, Object[] cities, WorldClockAdapter adapter, Activity activity) {
        // The task is handed the adapter's live cityMap and cities references together with the
        // visible range.
        WeatherInfoTask task = new WeatherInfoTask(activity, firstVisiblePosition, childCount, cityMap, cities, adapter);
        task.execute();
    }

    // finds visible cities whose weather is missing or outdated and requests it
    private static class WeatherInfoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak, so a destroyed activity can be collected while the task runs; both phases give up
         * when it is gone.
         */
        private WeakReference<Activity> activityRef;
        HashMap cityMapSnapshot;
        Object[] cityArray;
        int startIndex, count;
        /**
         * Captured on construction, so every city in the batch is judged against the same moment.
         */
        long startTime = System.currentTimeMillis();
        WorldClockAdapter adapter;

        ArrayList<CityObj> addedCities = new ArrayList<CityObj>();
        ArrayList<CityObj> updatedCities = new ArrayList<CityObj>();

        /**
         * Parallel lists: staleIndices holds, at each index, the adapter position of the city at
         * the same index in staleCities.
         */
        ArrayList<CityObj> staleCities = new ArrayList<CityObj>();
        ArrayList<Integer> staleIndices = new ArrayList<Integer>();

        WeatherInfoTask(Activity activity, int firstVisiblePosition, int childCount, HashMap cityMapSnapshot, Object[]
                cities, WorldClockAdapter adapter) {
            activityRef = new WeakReference<Activity>(activity);
            startIndex = firstVisiblePosition;
            count = childCount;
            this.cityMapSnapshot = cityMapSnapshot;
            cityArray = cities;
            this.adapter = adapter;
        }

        protected Void doInBackground(Void... params) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return null;
            }

            // The range is clamped to the array; a start of 3 and a count of 5 with 6 cities scans
            // positions 3 to 5.
            for (int i = startIndex; i < startIndex + count && i < cityArray.length; i++) {
                CityObj city = (CityObj) cityArray[i];
                // A missing English name is copied from the saved entry in cityMap before the
                // weather query, which takes that name.
                if (city.enName == null) { // en name is null
                    Log.e(TAG, "asyncAddWeatherInfo, EnName is null, total:" + cityArray.length);
                    CityObj cached = (CityObj) cityMapSnapshot.get(city.cityId);
                    if (cached != null) {
                        city.enName = cached.enName;
                    }
                }

                WeatherInfo info = WeatherCache.queryWeatherInfo(activity, city.cityId, city.enName);
                // Local and home rows with no cached info have their cache entry removed by id
                // before the refresh.
                if (info == null && ("CLocal".equals(city.cityId) || "CHome".equals(city.cityId))) {
                    WeatherCache.deleteWeatherInfo(activity, city.cityId);
                }

                // The cache lasts one hour: 1 * 60 * 60 * 1000 = 3,600,000 ms. An entry updated 61
                // minutes before startTime is stale, and one updated 59 minutes before is kept.
                boolean needUpdate = info == null || info.updateTime + 1 * 60 * 60 * 1000 < startTime;
                // Local and home rows without an English name are always refreshed.
                if(("CLocal".equals(city.cityId)||"CHome".equals(city.cityId)) && TextUtils.isEmpty(city.enName)) {
                    needUpdate = true;
                }

                if (needUpdate) {
                    staleCities.add(city);
                    staleIndices.add(i);
                }
            }

            return null;
        }

        /**
         * Runs on the main thread, so it can touch views; spinners go up for the stale rows before
         * the batch request starts.
         */
        protected void onPostExecute(Void result) {
            if (DeviceUtil.debug) {
                Log.i(TAG, "asyncAddWeatherInfo " + staleCities.size());
            }

            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Rows that scrolled off since the scan are skipped inside showLoading.
            for (int index : staleIndices) {
                adapter.showLoading(index);
            }

            WeatherCache.getWeatherSource(activity).getWeatherByNameBatch(staleCities, activity, adapter, 0, addedCities,
                    updatedCities);
        }
    }
    ;

    /**
     * The row's data stays in cities; the removal reaches the list once the cities are read from
     * preferences again, for example by reloadData.
     */
    final void deleteCity(String mCityId) {
        // Delete city in an async task
        DeleteCityTask task = new DeleteCityTask(context, mCityId);
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than queuing it behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class DeleteCityTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> contextRef;
        private String cityId;

        public DeleteCityTask(Context context, String cityId) {
            contextRef = new WeakReference<Context>(context);
            this.cityId = cityId;
        }

        protected Void doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }

            // Delete city from pref
            LinkedHashMap cities = CityPrefs.readCities(PrefsUtil.getDefaultSharedPreferences(context));
            // This is a read, remove and write of the whole saved map; an id that is not present
            // leaves the map unchanged, but it is still written back and the broadcast still goes
            // out.
            cities.remove(cityId);
            CityPrefs.writeCities(PrefsUtil.getDefaultSharedPreferences(context), cities);

            // Broadcast the delete result
            Intent de = new Intent("com.teltario.deskclock.worldclock.edit.delete");
            de.putExtra(DeskClockEditActivity.EXTRA_CITY_ID, cityId);
            // Setting the package limits delivery to this app's own receivers.
            de.setPackage(context.getPackageName());
            context.sendBroadcast(de);

            return null;
        }
    }

    private void loadWeather(final String cityId, final View root, boolean isNight) {
        // Uses the thread pool so that the per-row reads run in parallel and do not wait behind
        // one another.
        WeatherLoadTask task = new WeatherLoadTask(context, cityId, root, isNight);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads one city's cached weather off the main thread, then binds it to the row if that row
     * still shows the same city. Both references are weak, so a finished screen or a detached row
     * is not kept alive.
     */
    public static class WeatherLoadTask extends AsyncTask<Void, Void, WeatherInfo> {
        private final WeakReference<Context> contextRef;
        private final WeakReference<View> viewRef;
        private final String cityId;
        private final boolean isNight;

        public WeatherLoadTask(Context context, String cityId, View root, boolean isNight) {
            contextRef = new WeakReference<Context>(context);
            viewRef = new WeakReference<View>(root);
            this.cityId = cityId;
            this.isNight = isNight;
        }

        protected WeatherInfo doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            // Return weather info in background thread
            return WeatherCache.getWeatherInfo(context, cityId);
        }

        protected void onPostExecute(WeatherInfo info) {
            Context context = contextRef.get();
            View root = viewRef.get();
            if (context == null || root == null
                    || !cityId.equals(root.findViewById(R.id.swipe_layout).getTag())) {
                return;
            }

            // Info without a cityId is ignored here, leaving the placeholder or spinner that
            // bindView set.
            if (info != null && info.cityId != null) {
                bindWeatherView(context, info, root, isNight);
            }
        }
    }

    /**
     * Finds the row for info.cityNo by a linear search of cities. If that row is visible, it hides
     * the spinner and shows the temperature and icon. A city no longer in the list has its cached
     * weather deleted, and a listed but off-screen row is left for bindView to load from the
     * cache.
     */
    public void refreshWeatherItem(Context context, WeatherInfo info) {
        if (listView == null) {
            return;
        }

        boolean foundCity = false;
        int foundIndex = -1;
        CityObj foundCityObj = null;
        for (Object process : cities) {
            foundIndex++;
            foundCityObj = (CityObj) process;
            if (info.cityNo.equals(foundCityObj.cityId)) {
                foundCity = true;
                break;
            }
        }

        if (foundIndex != -1 && foundCity) {
            final int firstPosition = listView.getFirstVisiblePosition();
            final int wantedChild = foundIndex - firstPosition;

            View weatherContainer = listView.getChildAt(wantedChild); // get child property

            if (weatherContainer == null) {
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone(foundCityObj.timezone));
            boolean isNight = PrefsUtil.isNight(c.get(Calendar.HOUR_OF_DAY));
            TextView itemTemperature = ((TextView) weatherContainer.findViewById(R.id.item_temperature));
            ImageView itemWeatherIcon = ((ImageView) weatherContainer.findViewById(R.id.item_weather_icon));
            ProgressBar pb = (ProgressBar) weatherContainer.findViewById(R.id.progressbar);
            pb.setVisibility(View.GONE);
            itemTemperature.setVisibility(View.VISIBLE);
            String weatherUnit = WeatherCache.getTemperatureUnit(context);
            String units[] = WeatherCache.getTemperatureUnits(context);
            String unit = "0".equals(weatherUnit) ? units[0] : units[1];
            itemTemperature.setText(String.valueOf(WeatherCache.roundToInt("0".equals
                    (weatherUnit) ? info.temperatureC : info.temperatureF) + unit));
            int iconId = WeatherCache.getWeatherSource(context).getIconResource(context, info.weatherIcon, !isNight);
            // Unlike bindWeatherView, the icon is applied with no -1 check.
            itemWeatherIcon.setImageResource(iconId);
            if(TextUtils.isEmpty(info.weatherText)) {
                itemWeatherIcon.setContentDescription(null);
            } else {
                itemWeatherIcon.setContentDescription(info.weatherText);
            }
        } else if (!foundCity) {
            WeatherCache.deleteWeatherInfo(context, info.cityNo);
        }
    }

    // PUBLIC API
    public void refreshWeatherItemById(Context context, String id) {
        // Same lookup as refreshWeatherItem, but the weather is read from the cache on the
        // caller's thread. If nothing is cached, the row shows the placeholder and the default
        // icon.
        if (listView == null) {
            return;
        }

        boolean foundCity = false;
        int foundIndex = -1;
        CityObj foundCityObj = null;
        for (Object process : cities) {
            foundIndex++;
            foundCityObj = (CityObj) process;
            if (id.equals(foundCityObj.cityId)) {
                foundCity = true;
                break;
            }
        }

        if (foundIndex != -1 && foundCity) {
            final int firstPosition = listView.getFirstVisiblePosition();
            final int wantedChild = foundIndex - firstPosition;

            View weatherContainer = listView.getChildAt(wantedChild); // get child property

            if (weatherContainer == null) {
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone(foundCityObj.timezone));
            boolean isNight = PrefsUtil.isNight(c.get(Calendar.HOUR_OF_DAY));
            TextView itemTemperature = ((TextView) weatherContainer.findViewById(R.id.item_temperature));
            ImageView itemWeatherIcon = ((ImageView) weatherContainer.findViewById(R.id.item_weather_icon));
            ProgressBar pb = (ProgressBar) weatherContainer.findViewById(R.id.progressbar);
            pb.setVisibility(View.GONE);
            itemTemperature.setVisibility(View.VISIBLE);

            WeatherInfo info = WeatherCache.getWeatherInfo(this.context, foundCityObj.cityId);
            if (info != null && info.cityId != null) {
                String weatherUnit = WeatherCache.getTemperatureUnit(this.context);
                String units[] = WeatherCache.getTemperatureUnits(this.context);
                String unit = "0".equals(weatherUnit) ? units[0] : units[1];
                itemTemperature.setText(String.valueOf(WeatherCache.roundToInt("0"
                        .equals(weatherUnit) ? info.temperatureC : info.temperatureF) + unit));
                int iconId = WeatherCache.getWeatherSource(this.context).getIconResource(this.context, info.weatherIcon, !isNight);
                itemWeatherIcon.setImageResource(iconId);
                if(TextUtils.isEmpty(info.weatherText)) {
                    itemWeatherIcon.setContentDescription(null);
                } else {
                    itemWeatherIcon.setContentDescription(info.weatherText);
                }
            } else {
                itemTemperature.setText(resources.getString(R.string.ring_none));
                itemWeatherIcon.setImageResource(WeatherCache.getWeatherSource(this.context).getDefaultIcon(this.context, !isNight));
                itemWeatherIcon.setContentDescription(null);
            }
        } else if (!foundCity) {
            WeatherCache.deleteWeatherInfo(context, id);
        }
    }


    /**
     * Each call registers the receiver once more, so calls must be matched one to one with
     * unregisterTimeReceiver.
     */
    public void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(timeReceiver, filter);
    }

    /**
     * Reloads only the city rows, always from the package-named preferences; cityMap and the zone
     * labels keep their current contents.
     */
    public void reloadData() {
        if (DeviceUtil.debug) {
            Log.i(TAG, "reloadData");
        }
        loadCitiesFromPackagePrefs();
        notifyDataSetChanged();
    }

    public void closeOpenLayout(SwipeLayout layout, boolean animate) {
        // The argument is the row to keep open; passing null closes any open row. openLayout
        // itself is cleared later, in onSwipeReset.
        if (openLayout != null && !openLayout.equals(layout)) {
            openLayout.resetToNotSwiped(animate);
        }
    }

    public void setCityClickListener(CityCallback listener) {
        cityClickListener = listener;
    }

    public void setListView(ListView listview) {
        this.listView = listview;
        // Add on touch listener
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // close open layout if user is not touch that layout.
                closeOpenLayout(null, true);
                return false;
            }
        });
    }

    public void unregisterTimeReceiver() {
        if (timeReceiver != null) {
            context.unregisterReceiver(timeReceiver);
        }
    }

    public void updateLocalCity(Activity activity) {
        // Replaces the first "CLocal" entry with the saved location city, but only when its name
        // is non-empty; the weather reload and redraw follow only in that case.
        CityObj city = LocaleUtils.getSavedCity(context);
        if (TextUtils.isEmpty(city.cityName)) {
            return;
        }

        for (int index = 0; index < cities.length; index++) {
            CityObj old = (CityObj) cities[index];
            if ("CLocal".equals(old.cityId)) {
                cities[index] = city;
                break;
            }
        }

        if (WeatherCache.isWeatherShown(context)) {
            loadVisibleWeather(context, activity);
        }

        this.notifyDataSetChanged();
    }

    public void reloadZoneNames() {
        // The English names are not re-read here; the new labels apply at the next call that
        // prepends the local or home row.
        resources = context.getResources();
        zoneIds = TimeZoneArrays.getTimeZoneValues(resources);
        zoneNames = TimeZoneArrays.getTimeZoneLabels(resources);
    }

    @Override
    public int getCount() {
        return cities.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Bad positions and a missing city array return null rather than throwing.
        if (cities == null || position < 0 || position >= cities.length) {
            return null;
        }

        // A recycled view without the temperature view is replaced by a new inflation, but newView
        // stays false for it, so it gets no spinner.
        boolean newView = false;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.world_clock_item_digitalclock, parent, false);
            newView = true;
        } else if (convertView.findViewById(R.id.item_temperature) == null) { // need to add temperature field
            convertView = inflater.inflate(R.layout.world_clock_item_digitalclock, parent, false);
        }
        bindView(convertView, (CityObj) cities[position], position, newView);
        return convertView;
    }

    public void loadVisibleWeather(Context context, Activity activity) {
        // The visible range is read at call time; with an empty list no task starts.
        synchronized (lock) {
            final int firstPosition = listView.getFirstVisiblePosition();
            final int childCount = listView.getChildCount();
            if (cities != null && cities.length > 0) {
                // loadWeather
                startWeatherTask(firstPosition, childCount, cities, this, activity);
            }
        }
    }

    public String getUpdateTime() {
        // Returns an empty string when no update time has been stored.
        SharedPreferences update = PrefsUtil.getSharedPreferences(context,
                    "com.teltario.deskclock.location_city", 4);
        return update.getString("update_time", "");
    }

    public HashMap getCityMap() {
        // Returns the live map, so changes the caller makes are seen by the next bind.
        return cityMap;
    }

    public Object[] getCities() {
        return cities;
    }

    /**
     * Clears the map and refills it from the saved list; when ids repeat, the later entry wins.
     */
    public void loadCityMap() {
        synchronized (this) {
            cityMap.clear();

            CityObj[] citys = PrefsUtil.loadCityList(context);

            if (citys != null) {
                for (int j = 0; j < citys.length; j ++ ) {
                    cityMap.put(citys[j].cityId, citys[j]);
                }
            }
        }
    }

    /**
     * The order of steps makes the final rows local first, then home, then saved cities, because
     * each prepend puts its row in front of the current array.
     */
    public void loadCitiesFromPackagePrefs() {
        if (DeviceUtil.debug) {
            Log.i(TAG, "loadData");
        }
        // Read saved cities
        String worldClockPreferenceString = context.getPackageName() + "_preferences";
        SharedPreferences sp = PrefsUtil.getSharedPreferences(context,
                worldClockPreferenceString, 4);
        LinkedHashMap<String, CityObj> myCities = CityPrefs.readCities(sp);
        cities = myCities.values().toArray();
        cities = prependHomeCity();
        cities = prependLocalCity();
    }

    private void loadCitiesFromDefaultPrefs() {
        if (DeviceUtil.debug) {
            Log.i(TAG, "loadDataUI");
        }
        // Read saved cities
        SharedPreferences sp = PrefsUtil.getDefaultSharedPreferences(context);
        LinkedHashMap<String, CityObj> myCities = CityPrefs.readCities(sp);
        cities = myCities.values().toArray();
        cities = prependHomeCity();
        cities = prependLocalCity();
    }

    /**
     * Switches the shared Resources object to English just long enough to read the labels. It must
     * put the old locale back, since every later lookup through these resources would otherwise
     * come out in English.
     */
    private void loadEnglishNames() {
        final Configuration config = resources.getConfiguration();
        final DisplayMetrics dm = resources.getDisplayMetrics();

        Locale oldLocale = config.locale;
        config.locale = Locale.ENGLISH;
        resources.updateConfiguration(config, dm);

        enNames = TimeZoneArrays.getTimeZoneLabels(resources);

        config.locale = oldLocale;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Returns false here, so prependHomeCity adds no home row unless a subclass overrides this
     * method.
     */
    public boolean isHomeEnabled() {
        return false;
    }

    /**
     * The handler's only message: a tapped row's city, carried in msg.obj.
     */
    private static final int WORLD_CITY_SELECTED = 1001;

    /**
     * Static, so it holds no adapter; it posts to the Looper of the thread that built the adapter
     * and passes the city to the shared cityClickListener.
     */
    static class WorldClockHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WORLD_CITY_SELECTED:
                    CityObj city = (CityObj) msg.obj;
                    if (cityClickListener != null) {
                        cityClickListener.onCitySelected(city);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a label that pairs the city's day (today, tomorrow or yesterday relative to the
     * device) with its hour offset. Zero offset gives the day word alone, an offset of exactly 1
     * hour uses the singular hour string, whole hours use the plural string, and fractions are
     * written as hours and minutes. For example, +5.5 gives 5, " : ", 30.
     */
    private String getTimeDiffText(CityObj c) {
        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();

        // Calculate time zone difference
        long tmNow = System.currentTimeMillis();
        // The millisecond difference is converted to whole minutes and then divided by 60. For
        // example, 19,800,000 ms gives 330 minutes, which gives 5.5 hours; a city behind the
        // device gives a negative value.
        float offset = TimeUnit.MINUTES.convert(TimeZone.getTimeZone(c.timezone).getOffset
                (tmNow) - TimeZone.getDefault().getOffset(tmNow), TimeUnit
                .MILLISECONDS) / 60f;
        float absoluteOffset = Math.abs(offset);
        // The local time of day in hours plus the offset tells whether the city is already on the
        // next day (24 or more) or still on the previous day (below 0), e.g. 23:40 + 0:30 gives
        // 24.17, tomorrow.
        float hour = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60f + offset;

        String relative = "";
        if (hour >= 24) {
            relative = resources.getString(R.string.asus_alarm_tomorrow);
        } else if (hour < 0) {
            relative = resources.getString(R.string.asus_alarm_yesterday);
        } else {
            relative = resources.getString(R.string.asus_alarm_today);
        }
        // Capitalizes the first character, so the day string must be non-empty.
        relative = relative.substring(0, 1).toUpperCase() + relative.substring(1);
        sb.append(relative);
        if (absoluteOffset > 0) {
            sb.append(resources.getString(R.string.asus_comma));
            sb.append(offset > 0 ? "+ " : "- ");
            if (absoluteOffset != 1) {
                if (absoluteOffset == Math.floor(absoluteOffset)) {
                    sb.append(resources.getString(R.string.hours, String.valueOf(((int) absoluteOffset))));
                } else {
                    sb.append((int) absoluteOffset);
                    sb.append(" : ");
                    sb.append((int) ((absoluteOffset % 1.0f) * 60));
                }
            } else {
                sb.append(resources.getString(R.string.hour));
            }
        }
        return sb.toString();
    }

    /**
     * Re-reads the system date format, for example after a locale change; bindView sets its time
     * zone again on every bind.
     */
    public void refreshDateFormat() {
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }
}
