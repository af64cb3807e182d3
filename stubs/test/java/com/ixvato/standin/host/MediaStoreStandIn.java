// Stands in for the device's media store (content://media/...): the files table of external storage,
// the media scanner status and its file scans. Register it with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
package com.ixvato.standin.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Answers MediaStore.Files queries from what lies under external storage right now, as a media store
 * whose scan has finished: every query reloads the files into an in-memory SQLite table and runs the
 * caller's projection, selection, arguments and sort order on it. The media scanner URI answers null
 * (no scan running); a file scan answers the file's content URI.
 */
public class MediaStoreStandIn extends ContentProvider
{
    public static final String AUTHORITY = "media";

    private static final int FILES = 1, FILE_ID = 2, SCANNER = 3;

    private static final String TABLE = "files";

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate()
    {
        // UriMatcher takes the first child that fits a segment, so "none" goes in before "*".
        mMatcher.addURI(AUTHORITY, "none/media_scanner", SCANNER);
        mMatcher.addURI(AUTHORITY, "*/file", FILES);
        mMatcher.addURI(AUTHORITY, "*/file/#", FILE_ID);
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Files.FileColumns._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.Files.FileColumns.DATA + " TEXT, " + MediaStore.Files.FileColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.Files.FileColumns.TITLE + " TEXT, " + MediaStore.Files.FileColumns.SIZE + " INTEGER, "
                + MediaStore.Files.FileColumns.DATE_MODIFIED + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int match = mMatcher.match(uri);
        if (match == SCANNER)
            return null;
        if (match != FILES && match != FILE_ID)
            throw new IllegalArgumentException("Unknown URI " + uri);
        synchronized (this)
        {
            reload();
            if (match == FILE_ID)
            {
                String idSelection = MediaStore.Files.FileColumns._ID + " = ?";
                selection = selection == null ? idSelection : "(" + selection + ") AND " + idSelection;
                int n = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[n + 1];
                if (n > 0)
                    System.arraycopy(selectionArgs, 0, args, 0, n);
                args[n] = uri.getLastPathSegment();
                selectionArgs = args;
            }
            Cursor c = mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
            // Fills the cursor's window now, before a later query refills the table.
            c.getCount();
            return c;
        }
    }

    /** Refills the table from the files under external storage, hidden ones included, in walk order. */
    private void reload()
    {
        mDb.beginTransaction();
        try
        {
            mDb.delete(TABLE, null, null);
            add(Environment.getExternalStorageDirectory());
            mDb.setTransactionSuccessful();
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    private void add(File dir)
    {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files)
        {
            if (f.isDirectory())
            {
                add(f);
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            ContentValues v = new ContentValues();
            v.put(MediaStore.Files.FileColumns.DATA, f.getAbsolutePath());
            v.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
            v.put(MediaStore.Files.FileColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
            v.put(MediaStore.Files.FileColumns.SIZE, f.length());
            v.put(MediaStore.Files.FileColumns.DATE_MODIFIED, f.lastModified() / 1000);
            mDb.insert(TABLE, null, v);
        }
    }

    /** MediaStore.scanFile: answers with the scanned file's content URI, as the device's media store does. */
    @Override
    public Bundle call(String method, String arg, Bundle extras)
    {
        if (!MediaStore.SCAN_FILE_CALL.equals(method))
            return super.call(method, arg, extras);
        Bundle out = new Bundle();
        synchronized (this)
        {
            reload();
            try (Cursor c = mDb.query(TABLE, new String[] { MediaStore.Files.FileColumns._ID },
                    MediaStore.Files.FileColumns.DATA + " = ?", new String[] { arg }, null, null, null))
            {
                if (c.moveToFirst())
                    out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", c.getLong(0)));
            }
        }
        return out;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("The media store stand-in is filled from external storage only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("The media store stand-in is filled from external storage only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("The media store stand-in is filled from external storage only");
    }
}
