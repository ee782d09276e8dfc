/*
 * Shows weather web pages for one city in a WebView, with a toolbar spinner for choosing the
 * forecast page when the provider is AccuWeather. onCreate reads the provider, registers
 * CityChangeReceiver, restores city id, city object and forecast type from saved state or the
 * intent, then builds the views and toolbar. Pages load from the spinner's selection listener
 * through loadBrowserUrl, which builds the address and logs an analytics event. Without a city id,
 * a lookup by name starts and the receiver later supplies the id and rebuilds the spinner. The
 * menu reloads, opens the page in a browser or shares it.
 */
package com.teltario.deskclock.weather;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.alarm.util.ActivityStyler;
import app.alarm.util.DeviceUtil;
import app.resources.ThemeAttributes;
import app.resources.ThemeHelper;
import com.teltario.deskclock.AlarmErrorLog;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.worldclock.CityObj;

import analytics.Analytics;
import base.BaseActivity;
import weather.CitySpinnerAdapter;
import weather.ForecastType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherBrowerActivity extends BaseActivity {
    private final static String TAG = DeviceUtil.logPrefix + "WeatherBrowerActivity";

    /**
     * Set in initViews from the toolbar; setupToolbarSpinner dereferences it, so it must be set
     * before that runs.
     */
    private ActionBar actionBar = null;

    private WebView webView;

    /**
     * Public so CustomWebView can show, hide and advance it from page load progress.
     */
    public ProgressBar progressBar;

    /**
     * Empty until known; loadBrowserUrl does nothing while it is empty, and CityChangeReceiver
     * replaces it when city info arrives.
     */
    private String cityId;
    private CityObj cityObj;

    /**
     * Spinner position as a ForecastType; replaced by the TYPE argument in readArguments and saved
     * under the same key.
     */
    private ForecastType weatherType = ForecastType.CURRENTWEATHER;
    /**
     * None until onCreate reads it; the toolbar spinner, page addresses and partner parameter
     * apply only for AccuWeather.
     */
    private WeatherCache.WeatherProvider providerType = WeatherCache.WeatherProvider.None;
    /**
     * Starts equal to the opening type and is cleared once the spinner picks a different one.
     */
    private ForecastType lastWeatherType;
    private CityChangeReceiver cityReceiver;

    /**
     * True for any non-empty string java.net.URL accepts, which needs a protocol it knows; a bare
     * host with no scheme throws MalformedURLException and gives false. Host and path are not
     * checked.
     */
    private boolean isValidUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {}
        return uri != null;
    }

    private void loadUrl(String url) {
        // For AccuWeather an invalid address is replaced by the site's home page; for other
        // providers it goes to the WebView unchanged. A type with no case in loadBrowserUrl's
        // switch leaves the address empty and so loads the home page.
        if (!isValidUrl(url)) {
            switch (providerType) {
                case AccuWeather:
                    url = "https://accuweather.com";
                    break;
            }
        }
        webView.loadUrl(url);
    }

    /**
     * Colors the status bar and action bar with the theme window background, hides the title and,
     * for AccuWeather, installs a spinner of page types, given the city name, as the action bar's
     * custom view. Each call inflates a new spinner and replaces the previous one, as happens when
     * CityChangeReceiver calls it again.
     */
    private void setupToolbarSpinner() {
        getWindow().setStatusBarColor(getWindowBackgroundColor(this));

        ColorDrawable backgroundColor = new ColorDrawable(getWindowBackgroundColor(this));
        actionBar.setBackgroundDrawable(backgroundColor);
        actionBar.setDisplayShowTitleEnabled(false);

        refreshActionBar();

        String[] typeList = resources.getStringArray(R.array.browser_link_type);
        if (providerType == WeatherCache.WeatherProvider.AccuWeather) {
            View customView = LayoutInflater.from(this).inflate(R.layout.browser_spinner, null);
            final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START;
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customView, params);
            Spinner spinner = customView.findViewById(R.id.custom_spinner);
            ArrayAdapter<String> adapter = new CitySpinnerAdapter(this, typeList, cityObj.cityName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // Spinner positions are ForecastType ordinals, so the order of browser_link_type must
            // match the enum's order.
            spinner.setSelection(weatherType.ordinal());
            // The spinner also reports its initial selection, and this listener is the only caller
            // of loadBrowserUrl, so it triggers the first page load as well as later ones.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    weatherType = ForecastType.values()[position];

                    if (!weatherType.equals(lastWeatherType)) {
                        lastWeatherType = null;
                    }

                    loadBrowserUrl(weatherType);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }
    }

    /**
     * Registered only while the WebView has history, so system back steps back a page; once
     * unregistered, back gets the activity's default handling.
     */
    private final OnBackInvokedCallback backCallback = new OnBackInvokedCallback() {
        @Override
        public void onBackInvoked() {
            webView.goBack();
        }
    };

    /**
     * Builds the provider page for the given type and loads it. For default locale en_GB,
     * temperature unit "0", city London and id 123, the current weather address is the base
     * followed by /en/gb/London/123/current-weather/123?unit=c&lang=en-gb plus the partner
     * parameter. The city name goes in as is, while the id is URI-encoded.
     */
    private void loadBrowserUrl(ForecastType type) {
        if (DeviceUtil.debug) {
            Log.d(TAG, "setBrowserUrl " + type + ", id = " + cityId);
        }

        // Nothing loads until a city id is known; a later id from CityChangeReceiver rebuilds the
        // spinner, which calls this again.
        if (TextUtils.isEmpty(cityId)) return;

        if (providerType == WeatherCache.WeatherProvider.AccuWeather) {
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            String country = locale.getCountry();

            // Unit letter c when the stored temperature unit is "0", f for every other value
            // including null.
            String unitType = ("0".equals(WeatherCache.getTemperatureUnit(this))) ? "c" : "f";
            // The pages' base address: the setting "weather_web_base" when set, otherwise the site itself.
            String webBase = PrefsUtil.getDefaultSharedPreferences(this).getString("weather_web_base", "https://m.accuweather.com");

            // A default country of MM switches language and country to en and us.
            if ("mm".equals(country.toLowerCase())) {
                lang = "en";
                country = "us";
            }

            String url = "";
            String event = null;

            // This rewrites the shared city object, so the shortened name is also passed to the
            // spinner adapter on the next rebuild and stored by onSaveInstanceState.
            if ("Washington D.C.".equalsIgnoreCase(cityObj.cityName)) {
                cityObj.cityName = "Washington";
            }

            final String encodedId = Uri.encode(cityId);

            switch (type) {
                case CURRENTWEATHER:
                    url = String.format("%s/%s/%s/%s/%s/current-weather/%s?unit=%s&lang=%s-%s&partner=asustek",
                            webBase, lang, country.toLowerCase(), cityObj.cityName, encodedId, encodedId, unitType, lang, country.toLowerCase());
                    event = "Web_Current_Weather";
                    break;
                case HOURLYFORECAST:
                    url = String.format("%s/%s/%s/%s/%s/hourly-weather-forecast/%s?unit=%s&lang=%s-%s&partner=asustek",
                            webBase, lang, country.toLowerCase(), cityObj.cityName, encodedId, encodedId, unitType, lang, country.toLowerCase());
                    event = "Web_Hourly_Forecast";
                    break;
                case DAYNIGHTFORECAST:
                    url = String.format("%s/%s/%s/%s/%s/daily-weather-forecast/%s?day=1&unit=%s&lang=%s-%s&partner=asustek",
                            webBase, lang, country.toLowerCase(), cityObj.cityName, encodedId, encodedId, unitType, lang, country.toLowerCase());
                    event = "Web_Day_Night";
                    break;
                // The three-day, UV index, weekend and month pages carry no unit parameter.
                case THREEDAYFORECAST:
                    url = String.format("%s/%s/%s/%s/%s/weather-forecast/%s?lang=%s-%s&partner=asustek",
                            webBase, lang, country.toLowerCase(), cityObj.cityName, encodedId, encodedId, lang, country.toLowerCase());
                    event = "Web_3_Day_Forecast";
                    break;
                case EXTENDEDFORECAST:
                    url = String.format("%s/%s/%s/%s/%s/extended-weather-forecast/%s?unit=%s&lang=%s-%s&partner=asustek",
                            webBase, lang, country.toLowerCase(), cityObj.cityName, encodedId, encodedId, unitType, lang, country.toLowerCase());
                    event = "Web_Extended_Forecast";
                    break;
                case UVINDEXFORECAST:
                    url = String.format("%s/%s/%s/%s/%s/ultraviolet-radiation/%s?lang=%s-%s&partner=asustek",
                            webBase, lang, country.toLowerCase(), cityObj.cityName, encodedId, encodedId, lang, country.toLowerCase());
                    event = "Web_UV_Index_Forecast";
                    break;
                case WEEKENDFORECAST:
                    url = String.format("%s/%s/%s/%s/%s/weekend-weather/%s?lang=%s-%s&partner=asustek",
                            webBase, lang, country.toLowerCase(), cityObj.cityName, encodedId, encodedId, lang, country.toLowerCase());
                    event = "Web_Weedend_Forecast";
                    break;
                case MONTHOUTLOOK:
                    String[] month = {"january", "february", "march", "april", "may", "june", "july", "august",
                            "september", "october", "november", "december"};
                    // Calendar.MONTH counts from 0, matching the month array's index. The city's
                    // time zone decides the month: late on a month's last evening in UTC, a city
                    // at UTC+9 is already in the next month, so month[mm] names that next month.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone(cityObj.timezone));
                    int mm = calendar.get(Calendar.MONTH);
                    url = String.format("%s/%s/%s/%s/%s/%s-weather/%s?lang=%s-%s&partner=asustek",
                            webBase, lang, country.toLowerCase(), cityObj.cityName, encodedId, month[mm], encodedId, lang , country.toLowerCase());
                    event = "Web_Month_Outlook";
                    break;
            }

            // Stays null for a type with no case above, so nothing is logged.
            if (event != null) {
                Analytics.logEvent(event);
            }

            loadUrl(url);
        }
    }

    private int getWindowBackgroundColor(Context context) {
        return ThemeAttributes.resolveThemeColor(context, ThemeHelper.getSystemTheme(context),
                android.R.attr.windowBackground);
    }

    /**
     * Saved state takes precedence over the intent extras, so a recreated activity keeps the city
     * and page type it last showed; the keys match those written in onSaveInstanceState.
     */
    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState :
                getIntent().getExtras();

        cityId = bundle.getString("CITYID");
        cityObj = bundle.getParcelable("CITYOBJ");
        lastWeatherType = weatherType = (ForecastType) bundle.getSerializable("TYPE");

        // With no id, starts a lookup by the city object; CityChangeReceiver is already registered
        // by onCreate, so a city info broadcast sent afterwards is received.
        if (TextUtils.isEmpty(cityId)) {
            WeatherCache.getWeatherSource(this).getWeatherByName(cityObj, this);
        }
    }

    /**
     * Configures the WebView for JavaScript, DOM storage, pinch zoom without on-screen buttons and
     * wide-viewport overview layout, then installs the toolbar as action bar before
     * setupToolbarSpinner, which needs actionBar.
     */
    private void initViews() {
        progressBar = findViewById(R.id.mProgressBar);
        webView = findViewById(R.id.mWebView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        setupToolbarSpinner();

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // On every page start, shows the spinner on AccuWeather pages and the plain title
            // elsewhere, and keeps the back callback registered only while there is history to go
            // back to.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (actionBar != null) {
                    if ((providerType == WeatherCache.WeatherProvider.AccuWeather) && url.contains("accuweather.com")) {
                        actionBar.setDisplayShowTitleEnabled(false);
                        actionBar.setDisplayShowCustomEnabled(true);
                    } else {
                        actionBar.setDisplayShowCustomEnabled(false);
                        actionBar.setDisplayShowTitleEnabled(true);
                    }

                    if (webView.canGoBack()) {
                        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
                    } else {
                        getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Every load goes to the network rather than the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Unregisters the back callback before finishing so it no longer intercepts back.
     */
    @Override
    public void finish() {
        getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        super.finish();
    }

    /**
     * Reapplies the activity style when the activity receives a configuration change itself
     * instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActivityStyler.applyActivityStyle(this);
    }

    /**
     * providerType is read before initViews because setupToolbarSpinner checks it, and the
     * receiver is registered before readArguments may start a city lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_activity);

        providerType = WeatherCache.getProvider();

        cityReceiver = new CityChangeReceiver();
        IntentFilter filter = new IntentFilter(WeatherCache.ACTION_CITY_INFO);
        registerReceiver(cityReceiver, filter, Context.RECEIVER_EXPORTED);

        readArguments(savedInstanceState);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.weather_webview_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null only if onCreate did not get as far as registering it.
        if (cityReceiver != null) {
            unregisterReceiver(cityReceiver);
        }
    }

    /**
     * Every branch falls through to the superclass call, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Repeats the name lookup while the id is still missing, then reloads whatever page is
            // showing.
            case R.id.action_wv_refresh:
                if (TextUtils.isEmpty(cityId)) {
                    WeatherCache.getWeatherSource(this).getWeatherByName(cityObj, this);
                }
                webView.reload();
                break;
            case R.id.action_wv_browser:
                String webUrl = webView.getUrl();
                if (!TextUtils.isEmpty(webUrl)) {
                    // AccuWeather pages get the partner parameter if absent, joined with & when
                    // the address already has a query and with ? otherwise, so an address ending
                    // in ?unit=c gains it after an &.
                    if ((providerType == WeatherCache.WeatherProvider.AccuWeather) && webUrl.contains("accuweather.com")) {
                        if (!webUrl.contains("partner=asustek")) {
                            webUrl = webUrl.contains("?") ? webUrl + "&partner=asustek" : webUrl + "?partner=asustek";
                        }
                    }

                    // Failures to start a viewer, including no app handling the address, are only
                    // logged.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(webUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "onOptionsItemSelected error = " + e.getMessage());
                    }
                }
                break;
            // Shares the same rewritten address as plain text, with the page title as the subject,
            // through a chooser.
            case R.id.action_wv_sharelink:
                webUrl = webView.getUrl();
                if (!TextUtils.isEmpty(webUrl)) {
                    if ((providerType == WeatherCache.WeatherProvider.AccuWeather) && webUrl.contains("accuweather.com")) {
                        if (!webUrl.contains("partner=asustek")) {
                            webUrl = webUrl.contains("?") ? webUrl + "&partner=asustek" : webUrl + "?partner=asustek";
                        }
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, webUrl);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());

                    try {
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.choosertitle_sharevia)));
                    } catch (ActivityNotFoundException e) {
                        AlarmErrorLog.logError(e.toString());
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the three values readArguments prefers on recreation, under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("CITYID", cityId);
        outState.putParcelable("CITYOBJ", cityObj);
        outState.putSerializable("TYPE", weatherType);

        super.onSaveInstanceState(outState);
    }

    /**
     * On ACTION_CITY_INFO takes the CITYID extra, which may be null, and rebuilds the toolbar
     * spinner, whose selection reload then uses the new id.
     */
    private class CityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (WeatherCache.ACTION_CITY_INFO.equals(action)) {
                cityId = intent.getStringExtra("CITYID");
                setupToolbarSpinner();
            }
        }
    }
}
