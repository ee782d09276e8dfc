package base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.commonresx.widget.AsusResxBottomButtonBar;
import com.teltario.deskclock.R;
import com.teltario.deskclock.more.DeskClockApplication;

import app.alarm.util.ActivityStyler;
import app.theme.ThemeHelper;
import app.theme.TintManager;

/**
 * Base of the app's screens: applies the chosen colour scheme and bar styling before the content
 * is built, and recreates the screen when the scheme changes.
 */
public class BaseActivity extends AppCompatActivity implements DeskClockApplication.ChangeListener {
    protected Context context;
    protected Resources resources;
    protected ThemeHelper themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        resources = getResources();
        themeHelper = ThemeHelper.getInstance(this);
        themeHelper.applyToActivity(this);
        ActivityStyler.applyActivityStyle(this);
        super.onCreate(savedInstanceState);
        Application application = getApplication();
        if (application instanceof DeskClockApplication) {
            ((DeskClockApplication) application).addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        Application application = getApplication();
        if (application instanceof DeskClockApplication) {
            ((DeskClockApplication) application).removeListener(this);
        }
        super.onDestroy();
    }

    /** The colour scheme changed: build the screen again in the new one. */
    @Override
    public void onChanged() {
        ThemeHelper.getInstance(this).refresh(this);
        recreate();
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /** The bar's cancel and done buttons report to {@code listener}. */
    protected void setupBottomButtonBar(AsusResxBottomButtonBar bar, View.OnClickListener listener) {
        bar.findViewById(R.id.menu_item_cancel).setOnClickListener(listener);
        bar.findViewById(R.id.menu_item_done).setOnClickListener(listener);
    }

    /** The list scrolls under the navigation bar and keeps its last row above it. */
    protected void setupEdgeToEdge(ListView listView) {
        listView.setClipToPadding(false);
        listView.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    /** Tints the action bar's up arrow in the scheme's text colour. */
    protected void refreshActionBar() {
        if (getSupportActionBar() != null) {
            TintManager.tintHomeUpIndicator(this, getSupportActionBar(), themeHelper.textColor);
        }
    }
}
