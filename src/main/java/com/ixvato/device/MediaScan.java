/*
 * Asks the system media scanner to index one file or an array of files. Each scan call stores its
 * input and opens a new connection with the shared callback client. Once connected, the client
 * counts the files, requests a scan of each, and disconnects after the last completion callback.
 */
package com.ixvato.device;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScan {

    File mFile;

    File[] mFiles;

    MediaScannerConnection mMsc;

    int mPending;

    MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection is let go once the last file is scanned.
            if (--mPending == 0) {
                mMsc.disconnect();
            }
        }

        @Override
        public void onMediaScannerConnected() {
            // The pending count is set before any scan is requested, so each completion can count
            // it down. For example, one file plus an array of two gives 3, and the third callback
            // disconnects.
            mPending = (mFile != null ? 1 : 0) + (mFiles != null ? mFiles.length : 0);
            if (mFile != null) {
                mMsc.scanFile(mFile.getAbsolutePath(), null);
            }

            if (mFiles != null) {
                for (File f : mFiles) {
                    mMsc.scanFile(f.getAbsolutePath(), null);
                }
            }
        }
    };

    public void scan(Context context, File file) {
        mFile = file;
        // Scanning starts only in onMediaScannerConnected, after connect() succeeds.
        mMsc = new MediaScannerConnection(context, client);
        mMsc.connect();
    }

    public void scan(Context context, File[] files) {
        mFiles = files;
        mMsc = new MediaScannerConnection(context, client);
        mMsc.connect();
    }

}
