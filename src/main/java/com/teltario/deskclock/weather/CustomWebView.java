/*
 * A WebView that must be inflated with a WeatherBrowerActivity as its context, because it drives
 * that activity's public progressBar from page load progress. Its page client keeps every link
 * loading inside the view.
 */
package com.teltario.deskclock.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

public class CustomWebView extends WebView {

    WeatherBrowerActivity activity;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException for any other context, including a wrapper around the
        // activity.
        activity = (WeatherBrowerActivity) context;
        setupClients();
    }

    private void setupClients() {
        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below it the bar is shown again if hidden and set to
                // the value, so progress 35, then 80, then 100 shows the bar, advances it and
                // hides it.
                if (newProgress == 100) {
                    activity.progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == activity.progressBar.getVisibility()) {
                        activity.progressBar.setVisibility(View.VISIBLE);
                    }
                    activity.progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            // Returning false lets the WebView load each clicked address itself instead of handing
            // it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }
}
