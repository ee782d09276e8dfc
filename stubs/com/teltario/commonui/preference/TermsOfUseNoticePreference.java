// Stand-in for the phone maker's UI library row (com.teltario.commonui.preference.TermsOfUseNoticePreference): a platform
// preference that opens the terms of use notice page, the URL of the app's string resource "asus_commonui_terms_of_use_notice_url", in a browser.
package com.teltario.commonui.preference;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class TermsOfUseNoticePreference extends Preference {

    public TermsOfUseNoticePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        int urlId = context.getResources().getIdentifier("asus_commonui_terms_of_use_notice_url", "string", context.getPackageName());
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
