/*
 * Notice screen whose action bar shows an up arrow and a title, with the icon and custom view
 * removed.
 */
package com.ixvato.documentmate.app.activity;

import android.support.v7.app.ActionBar;

import com.ixvato.app.activity.NoticeActivity;

public class NoticeActivityExt extends NoticeActivity {
    @Override
    protected void initializeActionBar(String titleString, int iconResId) {
        super.initializeActionBar(titleString, 0);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowCustomEnabled(false);

    }
}
