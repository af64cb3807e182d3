/*
 * Settings-style "more" screen. It runs the update check only on first creation, shows a titled
 * action bar with an up arrow, and opens this app's provider screen or about screen from its two
 * buttons.
 */
package com.ixvato.documentmate.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.ixvato.app.activity.MoreActivity;
import com.ixvato.documentmate.R;

public class MoreActivityExt extends MoreActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // checkUpdate is a static method inherited from MoreActivity.
            MoreActivityExt.checkUpdate(this);
        }
    }

    @Override
    protected void initializeActionBar(String titleString, int iconResId) {
        super.initializeActionBar(titleString, 0);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowCustomEnabled(false);

    }

    @Override
    public void onClick(View v) {
        // super.onClick is not called, so ids other than these two do nothing here.
        switch(v.getId()) {
            case R.id.btnToYsNote:
                Intent intent = new Intent(this, ToAppProviderActivityExt.class);
                startActivity(intent);
                break;
            case R.id.btnAbout:
                Intent intentAbout = new Intent(this, AboutActivityExt.class);
                startActivity(intentAbout);
                break;
            default:
                break;
        }
    }
}
