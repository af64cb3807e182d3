/*
 * Customizes the shared about screen: it swaps in this app's logo and shows an action bar with an
 * up arrow, a title and no custom view. A tap on the license view opens LicenseActivityExt, and
 * any other click goes to the base handler.
 */
package com.ixvato.documentmate.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.ixvato.app.activity.AboutActivity;
import com.ixvato.documentmate.R;

public class AboutActivityExt  extends AboutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ImageView) findViewById(R.id.ivAboutLogo)).setImageResource(R.drawable.dm_logo);
    }

    @Override
    protected void initializeActionBar(String titleString, int iconResId) {
        // Passes 0 so the caller's icon is dropped.
        super.initializeActionBar(titleString, 0);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowCustomEnabled(false);

    }
    @Override
    public void onClick(View v) {
        // Only the license view is handled here; every other id falls through to super.onClick.
        if(v.getId() == R.id.tvLicense) {
            Intent intent = new Intent(this, LicenseActivityExt.class);

            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }
}
