// Stand-in for androidx.appcompat's AppCompatActivity: the platform Activity with its own action bar and fragment manager.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(android.widget.Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public android.app.FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
