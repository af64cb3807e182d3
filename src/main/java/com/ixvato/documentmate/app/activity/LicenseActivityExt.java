/*
 * Shows the license screen with this app's open-source text and an up-enabled, titled action bar
 * without a custom view or icon.
 */
package com.ixvato.documentmate.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.ixvato.app.activity.LicenseActivity;
import com.ixvato.documentmate.R;

public class LicenseActivityExt extends LicenseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvOpenSource = findViewById(R.id.tvOpenSource);
        // Replaces the text the base layout set.
        tvOpenSource.setText(R.string.dm_open_source_in_documentmate);
    }

    @Override
    protected void initializeActionBar(String titleString, int iconResId) {
        super.initializeActionBar(titleString, 0);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowCustomEnabled(false);

    }

}
