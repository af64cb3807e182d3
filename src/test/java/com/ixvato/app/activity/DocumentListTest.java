/*
 * Checks the launcher activity's document list and its format filter against files created under
 * external storage. Each test creates files with file(), builds DocumentActivityExt, then releases
 * its loads through settle(), which alternates the paused executor with the main looper. setUp
 * routes AsyncTask work to mBackground, so no load runs until a test runs that executor. Rows are
 * read back by asking the ListView's adapter for views with row() and rows(), not from laid-out
 * children.
 */
package com.ixvato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.activity.DocumentActivityExt;
import com.ixvato.standin.billing.BillingServiceStandIn;
import com.ixvato.standin.host.MediaStoreStandIn;
import com.ixvato.types.DocumentType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J1 the document list and J2 its format filter, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListTest
{
    /**
     * Holds queued AsyncTask work until runAll is called, so a test decides when a load runs
     * relative to main-thread messages.
     */
    private final PausedExecutorService mBackground = new PausedExecutorService();

    /**
     * The root all paths are built from; expected path texts are this root plus a folder name.
     */
    private final File mStorage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp()
    {
        // Registered before each activity is built, since the activity queries this authority when
        // it loads.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
        // Must come before the activity is built, or its first load would not be queued on
        // mBackground.
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
    }

    @Test
    public void listsDocumentsByFolderAndNameWithDetailsSkippingHiddenOnes() throws Exception
    {
        // Parsed in the default time zone, and formatted back in that same zone, so the shown day
        // matches whatever zone the test runs in.
        long date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2021-03-04 12:00").getTime();
        // 1572864 bytes is 1.5 × 1048576, which the list shows as "1.5MB"; this is row 2 after
        // sorting.
        file("Docs/b.docx", 1572864).setLastModified(date);
        file("Docs/A.pdf", 10);
        file("Alpha/c.xlsx", 10);
        // A hidden folder, a hidden file and a non-document extension: none of the three may
        // appear in the list.
        file(".x/a.pdf", 10);
        file("Docs/.h.pdf", 10);
        file("notes.txt", 10);

        ActivityController<DocumentActivityExt> controller = Robolectric.buildActivity(DocumentActivityExt.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already up because the load sits unrun in mBackground; settle()
        // lets it finish and hide the dialog.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        settle();

        assertFalse(progress.isShowing());
        // Sorted by folder first (Alpha before Docs), then by name inside Docs (A.pdf before
        // b.docx).
        assertEquals(Arrays.asList("c.xlsx", "A.pdf", "b.docx"), rows(controller.get(), R.id.title));
        assertEquals(Arrays.asList(mStorage + "/Alpha", mStorage + "/Docs", mStorage + "/Docs"), rows(controller.get(), R.id.path));
        assertEquals("1.5MB", rows(controller.get(), R.id.size).get(2));
        assertEquals("2021-03-04", rows(controller.get(), R.id.date).get(2));
        // The icon of the .docx row is checked by the resource it was created from, which must be
        // DocumentType.DOCX's.
        assertEquals(DocumentType.DOCX.getResId(), shadowOf(((ImageView) row(controller.get(), 2).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.document_empty).getVisibility());
    }

    @Test
    public void showsEmptyViewWhenNoDocumentIsStored() throws Exception
    {
        file("notes.txt", 10);
        file(".x/a.pdf", 10);

        ActivityController<DocumentActivityExt> controller = Robolectric.buildActivity(DocumentActivityExt.class).setup();
        settle();

        // With only a non-document file and a file in a hidden folder, the adapter has no rows.
        assertEquals(0, rows(controller.get(), R.id.title).size());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.document_empty).getVisibility());
    }

    @Test
    public void formatChoiceFiltersTheListAfterARotationAndSurvivesARestart() throws Exception
    {
        for (String name : new String[] { "a.doc", "b.xls", "c.xlsx", "d.pdf", "e.pptx" })
            file(name, 10);
        ActivityController<DocumentActivityExt> controller = Robolectric.buildActivity(DocumentActivityExt.class).setup();
        settle();
        // All five files are at the storage root and of listed types, so the unfiltered list has
        // five rows.
        assertEquals(5, rows(controller.get(), R.id.title).size());

        openFormatPanel(controller.get());
        settle();
        // A rotation with the panel open: the restored panel still applies the choice.
        controller.recreate();
        settle();
        // The click lands on the panel restored by the recreated activity.
        controller.get().findViewById(R.id.xls).performClick();
        settle();

        // The xls choice keeps both .xls and .xlsx files and drops the rest.
        assertEquals(Arrays.asList("b.xls", "c.xlsx"), rows(controller.get(), R.id.title));
        controller.pause().stop().destroy();
        // A fresh activity after destroy must still filter by the saved choice and label it "xls".
        controller = Robolectric.buildActivity(DocumentActivityExt.class).setup();
        settle();
        assertEquals(Arrays.asList("b.xls", "c.xlsx"), rows(controller.get(), R.id.title));
        assertEquals("xls", ((TextView) controller.get().getWindow().getDecorView().findViewById(R.id.format)).getText().toString());
    }

    @Test
    public void aLoadCancelledByAFormatChoicePutsNoRowsIntoTheNewList() throws Exception
    {
        // Thirty rows make the first load's result large enough to tell apart from the one-row
        // filtered result.
        for (int i = 0; i < 30; i++)
            file("Docs/d" + i + ".docx", 10);
        file("b.xls", 10);
        ActivityController<DocumentActivityExt> controller = Robolectric.buildActivity(DocumentActivityExt.class).setup();
        openFormatPanel(controller.get());
        // Lets the panel open while the first load is still unrun in mBackground.
        shadowOf(Looper.getMainLooper()).idle();
        // The first load has sent its 30 rows to the main thread when XLS is chosen.
        mBackground.runAll();
        controller.get().findViewById(R.id.xls).performClick();
        // Delivers the first load's posted rows after XLS was chosen; the new load is still
        // queued, so any row seen here would come from the cancelled load.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, rows(controller.get(), R.id.title).size());
        settle();
        // Once the new load runs, only the single .xls file is listed.
        assertEquals(Arrays.asList("b.xls"), rows(controller.get(), R.id.title));
    }

    private File file(String path, int size) throws Exception
    {
        File f = new File(mStorage, path);
        // Creates any missing parent folders so nested paths such as "Docs/b.docx" can be written.
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw"))
        {
            // Sets the length without writing content, giving the file exactly the requested byte
            // size.
            out.setLength(size);
        }
        // Returned so a caller can adjust the file, as with setLastModified.
        return f;
    }

    /** A tap on the format label in the action bar, which opens the format panel. */
    private static void openFormatPanel(DocumentActivityExt activity)
    {
        View format = activity.getWindow().getDecorView().findViewById(R.id.format);
        // The listener may sit on a container rather than on the label, so the walk goes up to the
        // nearest ancestor that has one; the cast fails if it reaches the decor view's non-View
        // parent.
        while (!format.hasOnClickListeners())
            format = (View) format.getParent();
        format.performClick();
    }

    /** Runs background tasks and main-thread messages until neither has work left. */
    private void settle()
    {
        // A do-while because main-thread messages can queue new background work, such as the
        // reload after a format choice; the loop ends only when mBackground has nothing queued.
        do
        {
            mBackground.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (mBackground.hasQueuedTasks());
    }

    private static View row(DocumentActivityExt activity, int position)
    {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Passing null as the convert view makes the adapter build a fresh row for each call,
        // independent of what the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> rows(DocumentActivityExt activity, int id)
    {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> texts = new ArrayList<String>();
        // Collects the text of the given child view for every adapter position, in adapter order;
        // an empty adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) row(activity, i).findViewById(id)).getText().toString());
        return texts;
    }
}
