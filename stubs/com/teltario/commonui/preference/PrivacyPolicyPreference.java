// Stand-in for the phone maker's UI library row (com.teltario.commonui.preference.PrivacyPolicyPreference): a platform
// preference that opens the privacy policy page, the URL of the app's string resource "asus_commonui_privacy_policy_url", in a browser.
package com.teltario.commonui.preference;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class PrivacyPolicyPreference extends Preference {
    private final String urlName;

    public PrivacyPolicyPreference(Context context, AttributeSet attrs) {
        this(context, attrs, "asus_commonui_privacy_policy_url");
    }

    PrivacyPolicyPreference(Context context, AttributeSet attrs, String urlName) {
        super(context, attrs);
        this.urlName = urlName;
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        int urlId = context.getResources().getIdentifier(urlName, "string", context.getPackageName());
        if (urlId == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlId)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser: nothing to open.
        }
    }
}
