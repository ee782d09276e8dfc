// Stand-in for the phone maker's UI library row (com.teltario.commonui.preference.TermsOfUseNoticePreference): a platform
// preference that opens the terms of use notice page, the URL of the app's string resource "asus_commonui_terms_of_use_notice_url", in a browser.
package com.teltario.commonui.preference;

import android.content.Context;
import android.util.AttributeSet;

public class TermsOfUseNoticePreference extends PrivacyPolicyPreference {

    public TermsOfUseNoticePreference(Context context, AttributeSet attrs) {
        super(context, attrs, "asus_commonui_terms_of_use_notice_url");
    }
}
