/*
 * Fills the shared text_page layout with the licence text under its own title; setContentView must
 * run first so that findViewById can find page_text.
 */
package com.teltario.deskclock.more;

import android.os.Bundle;
import android.widget.TextView;

import com.teltario.deskclock.R;

import base.BaseActivity;

/** Shows the licences of the open-source libraries this build uses. */
public class OpenSourceLicensesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        setTitle(R.string.open_source_licenses);
        ((TextView) findViewById(R.id.page_text)).setText(R.string.open_source_licenses_text);
    }
}
