/*
 * Folder picker screen in this app's colors. It sets the folder icon and text colour fields before
 * the base onCreate runs, then rebuilds the action bar with the folder title. It also recolours
 * the folder and root bars and both path labels, and swaps the icon of the ok menu item.
 */
package com.ixvato.documentmate.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.TextView;

import com.ixvato.app.activity.FolderActivity;
import com.ixvato.documentmate.R;

public class FolderActivityExt extends FolderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the values are already in place while the base onCreate
        // runs.
        mFolderDrawableResource = R.drawable.dm_btn_folder_selector;
        mFolderTextColorResources = R.color.dm_actionbar_bg_color;

        super.onCreate(savedInstanceState);

        // Runs the action bar setup again with the folder title; the override below passes 0 as
        // the icon, so this icon id is not shown.
        initializeActionBar(getResources().getString(R.string.jlib_dt_folder),
                R.drawable.dm_btn_actionbar_folder_selector);

        ivRoot.setImageResource(R.drawable.dm_btn_folderbar_sdcard_selector);
        findViewById(R.id.folderbar_background).setBackgroundResource(R.color.dm_toolbar_panel_bg_color);
        findViewById(R.id.rootbar_background).setBackgroundResource(R.color.dm_toolbar_panel_bg_color);

        ((TextView) findViewById(R.id.parent_dir)).setTextColor(getResources().getColor(R.color.dm_actionbar_bg_color));
        ((TextView) findViewById(R.id.dir)).setTextColor(getResources().getColor(R.color.dm_actionbar_bg_color));
    }

    @Override
    protected void initializeActionBar(String titleString, int iconResId) {
        // Passes 0 as the icon, ignoring iconResId.
        super.initializeActionBar(titleString, 0);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowCustomEnabled(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Runs after super has inflated the menu, which must contain the ok item.
        menu.findItem(R.id.ok).setIcon(R.drawable.dm_btn_actionbar_ok_selector);
        return true;
    }
}
