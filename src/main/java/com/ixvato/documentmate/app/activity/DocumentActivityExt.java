/*
 * Document list screen for this app. On creation it may show the license-expired dialog, and it
 * runs an update check only on first creation. Tapping a list item opens SOfficeMainActivity with
 * the file path. With the memo-talk switch on, it waits for that activity's result, passes the
 * data back to its own caller and finishes. With the switch off, the viewer is started without a
 * result.
 */
package com.ixvato.documentmate.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixvato.app.activity.DocumentActivity;
import com.ixvato.app.activity.MoreActivity;
import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.DMModelDefine;
import com.ixvato.documentmate.app.fragment.AlertDialogFragment;

public class DocumentActivityExt extends DocumentActivity {
    public static final int REQ_DOCUMENT_ACTIVITY_EXT = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialogFragment.checkLicenseAndShowDialog(this);

        // A saved state means the activity is being recreated, for example after rotation, so the
        // update check is not repeated.
        if (savedInstanceState == null) {
            MoreActivity.checkUpdate(this);
        }
    }

    /**
     * Empty body, so the base action bar setup never runs for this screen.
     */
    @Override
    protected void initializeActionBar(String titleString, int iconResId) {
        //do not executeSuper
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Relies on the menu inflated by super containing document_format with an action view.
        MenuItem format = menu.findItem(R.id.document_format);
        View panel = format.getActionView();
        panel.setBackgroundResource(R.drawable.dm_list_selector);

        return true;
    }

    @Override
    public void onListItemClick(int firstVisiblePosition, String filePath) {
        Intent intent = new Intent(DocumentActivityExt.this, SOfficeMainActivity.class);
        // The viewer reads the path from the "document_path" extra.
        intent.putExtra("document_path", filePath);

        if (DMModelDefine.SUPPORT_MEMO_TALK()) {
            // Request code 18 is the one onActivityResult checks for.
            startActivityForResult(intent, 18);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public Drawable onGetListSelector() {
        return getResources().getDrawable(R.drawable.dm_list_selector);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip the forwarding and go straight to the base handler.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 18:
                    if (DMModelDefine.SUPPORT_MEMO_TALK() && data != null) {
                        // Returns before super so the base class never sees a result that was
                        // forwarded.
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
