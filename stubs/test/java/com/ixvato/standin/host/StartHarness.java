// Stands in for the device that starts the app (launcher, storage, system services): copies the
// documents of the folder -Ddocs into external storage, puts the media store, surface and billing
// stand-ins in place (the server stand-in runs from ServerRunListener), launches DocumentActivityExt,
// prints the rows its list shows and, with -Dopen=<file name>, taps that row and prints the viewer's
// pages. Screens go to target/start-*.png. Run: mvn -q test -Dtest=StartHarness -Ddocs=<folder> [-Dopen=<name>]
// (its name keeps it out of the plain test run).
package com.ixvato.standin.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.activity.DocumentActivityExt;
import com.ixvato.soffice.SOfficeFragment;
import com.ixvato.soffice.SOfficeView;
import com.ixvato.soffice.sjinterface.impl.SJInterface;
import com.ixvato.standin.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHarness
{
    private final PausedExecutorService mBackground = new PausedExecutorService();

    @Test
    public void start() throws Exception
    {
        String docs = System.getProperty("docs");
        assertNotNull("give the documents folder: -Ddocs=<folder>", docs);
        File folder = new File(docs);
        assertTrue(folder + " is not a folder", folder.isDirectory());
        File storage = Environment.getExternalStorageDirectory();
        copy(folder, storage);

        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
        // AsyncTasks run on this executor's thread whenever settle() lets them.
        ShadowPausedAsyncTask.overrideExecutor(mBackground);

        ActivityController<DocumentActivityExt> controller = Robolectric.buildActivity(DocumentActivityExt.class).setup();
        settle();
        DocumentActivityExt list = controller.get();
        ListView listView = list.findViewById(android.R.id.list);
        ListAdapter adapter = listView.getAdapter();
        System.out.println("External storage: " + storage);
        System.out.println("Documents listed: " + adapter.getCount()
                + (list.findViewById(R.id.document_empty).getVisibility() == View.VISIBLE ? " (empty view shown)" : ""));
        int openRow = -1;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View row = adapter.getView(i, null, listView);
            String name = text(row, R.id.title);
            System.out.println(String.format("  %-24s %9s  %s  %s", name, text(row, R.id.size), text(row, R.id.date), text(row, R.id.path)));
            if (name.equals(System.getProperty("open")))
                openRow = i;
        }
        snapshot(list, "start-list.png", null);

        String open = System.getProperty("open");
        if (open == null)
            return;
        assertTrue(open + " is not in the list", openRow >= 0);
        listView.setSelection(openRow);
        settle();
        listView.performItemClick(listView.getChildAt(openRow - listView.getFirstVisiblePosition()), openRow, adapter.getItemId(openRow));
        settle();
        android.content.Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the row tap started nothing", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> viewerClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(viewerClass, intent).setup().get();
        settle();
        SOfficeFragment fragment = officeFragment(viewer);
        SurfaceStandIn surface = null;
        if (fragment != null && !viewer.isFinishing())
        {
            surface = SurfaceStandIn.surfaceUp(fragment);
            settle();
        }
        if (viewer.isFinishing() || fragment == null || fragment.getOfficeConfig() == null)
        {
            System.out.println("Viewer closed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        SJInterface.SOConfigInfo config = fragment.getOfficeConfig();
        System.out.println("Viewer: " + open + " page " + config.nCurPage + " of " + config.nTotalPages);
        snapshot(viewer, "start-viewer-" + open + ".png", surface);
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Copies a folder tree, keeping names and modification times. */
    private static void copy(File from, File to) throws IOException
    {
        to.mkdirs();
        for (File f : from.listFiles())
        {
            File target = new File(to, f.getName());
            if (f.isDirectory())
                copy(f, target);
            else
                Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /**
     * Lets the app run until it waits for nothing: background tasks, main-thread messages and
     * timers, up to one minute of device time (an endless animation would never end).
     */
    private void settle()
    {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 60000;
        while (SystemClock.uptimeMillis() < end)
        {
            mBackground.runAll();
            main.idle();
            if (!mBackground.hasQueuedTasks() && main.isIdle() && main.getNextScheduledTaskTime().isZero())
                return;
            main.runToNextTask();
        }
    }

    private static SOfficeFragment officeFragment(Activity activity)
    {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f instanceof SOfficeFragment)
                return (SOfficeFragment) f;
        return null;
    }

    /**
     * Draws the screen: the window, the viewer's surface at its view's place (a software draw of the
     * window leaves that place to the surface), then the views the window draws after that view,
     * which a device shows above the surface.
     */
    private static void snapshot(Activity activity, String name, SurfaceStandIn surface) throws IOException
    {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        SOfficeView view = surface == null ? null : officeView(root);
        if (view != null)
        {
            drawAt(canvas, view, surface.getFrame());
            for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent())
            {
                ViewGroup parent = (ViewGroup) child.getParent();
                for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++)
                    if (parent.getChildAt(i).getVisibility() == View.VISIBLE)
                        drawAt(canvas, parent.getChildAt(i), null);
            }
        }
        File file = new File(System.getProperty("basedir", "."), "target/" + name);
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }

    /** Draws the frame, or without one the view itself, at the view's place in the window. */
    private static void drawAt(Canvas canvas, View view, Bitmap frame)
    {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        canvas.save();
        canvas.translate(at[0], at[1]);
        if (frame != null)
            canvas.drawBitmap(frame, 0, 0, null);
        else
            view.draw(canvas);
        canvas.restore();
    }

    private static SOfficeView officeView(View view)
    {
        if (view instanceof SOfficeView && view.isShown())
            return (SOfficeView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                SOfficeView found = officeView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
