// Stand-in for the support library's android.support.v4.content.ContextCompat (not served here): hands on to the platform's Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
