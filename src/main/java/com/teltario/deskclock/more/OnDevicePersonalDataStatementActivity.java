package com.teltario.deskclock.more;

import android.os.Bundle;
import android.widget.TextView;

import com.teltario.deskclock.R;

import base.BaseActivity;

/** Shows the statement of which personal data the app keeps on the device (CN builds). */
public class OnDevicePersonalDataStatementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        setTitle(R.string.personal_data_statement);
        ((TextView) findViewById(R.id.page_text)).setText(R.string.personal_data_statement_text);
    }
}
