/*
 * Reads a product codename once from a sticky broadcast and keeps it in a lazily created single
 * instance. Its three methods compare it against fixed codename strings.
 */
package app.asus.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

class ProductCodename {
    private static final String LOG_TAG = "h";
    private String codename;

    private static ProductCodename instance;

    private ProductCodename(Context context) {
        Intent codenameIntent;

        // The flag overload with RECEIVER_EXPORTED is used only on API 33 and above. A null
        // receiver just returns the current sticky Intent.
        if (33 <= Build.VERSION.SDK_INT) {
            codenameIntent = context.registerReceiver(null, new IntentFilter("asus.intent.action.PRODUCT_CODENAME"), Context.RECEIVER_EXPORTED);
        }
        else {
            codenameIntent = context.registerReceiver(null, new IntentFilter("asus.intent.action.PRODUCT_CODENAME"));
        }
        // If there is no sticky broadcast, codename stays null and every is method returns false.
        if (codenameIntent != null) {
            codename = new String(codenameIntent.getStringExtra("product_codename"));
        }
        Log.i(LOG_TAG, "Code Name = " + codename);
    }

    /**
     * Only the first caller's Context is used; contexts passed on later calls are ignored.
     */
    static ProductCodename getInstance(Context context) {
        if (instance == null) {
            instance = new ProductCodename(context);
        }
        return instance;
    }

    boolean isYoda() {
        return "yoda".equals(codename);
    }

    boolean isObiwan() {
        return "obiwan".equals(codename);
    }

    boolean isAnakin() {
        return "anakin".equals(codename);
    }
}
