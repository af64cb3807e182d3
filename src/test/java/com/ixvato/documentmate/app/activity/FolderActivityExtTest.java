/*
 * Checks the folder chooser opened from the file-name dialog: its four-cell rows, moving up to the
 * storage root and returning the chosen path. Folders are made under Docs, the activity is built
 * with that path, and cell() and folderNames() read the grid as rows of four cells.
 */
package com.ixvato.documentmate.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvato.app.activity.FolderActivity;
import com.ixvato.documentmate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11: the folder chooser of the file-name dialog. */
@RunWith(RobolectricTestRunner.class)
public class FolderActivityExtTest
{
	@Test
	public void listsFoldersFourToARowStaysInsideStorageAndReturnsTheChosenFolder() throws Exception
	{
		File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
		// A hidden folder and a plain file are added next to the five folders; neither may be
		// listed.
		for (String name : new String[] { "e", "d", "c", "b", "a", ".thumbnails" })
			assertTrue(new File(docs, name).mkdirs());
		assertTrue(new File(docs, "memo.txt").createNewFile());

		FolderActivityExt activity = Robolectric.buildActivity(FolderActivityExt.class,
				new Intent().putExtra(FolderActivity.PATH, docs.getPath())).setup().get();
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.folder_list);
		// Five folders at four per row need two rows, with four cells in the first.
		assertEquals(2, list.getChildCount());
		assertEquals(4, ((ViewGroup) list.getChildAt(0)).getChildCount());
		// Listed in name order whatever the creation order.
		assertEquals("[a, b, c, d, e]", folderNames(list).toString());

		// the second step up is pressed at the storage root and stays there
		activity.findViewById(R.id.parent_dir).performClick();
		activity.findViewById(R.id.parent_dir).performClick();
		// At the storage root the shown directory text is empty.
		assertEquals("", ((TextView) activity.findViewById(R.id.dir)).getText().toString());
		assertTrue(folderNames(list).contains("Docs"));

		cell(list, folderNames(list).indexOf("Docs")).getChildAt(0).performClick();
		// Inside Docs, cell 2 is "c" after a and b.
		cell(list, 2).getChildAt(0).performClick();
		shadowOf(activity).clickMenuItem(R.id.ok);
		// The chooser reports REQ_FOLDER as its result code and the chosen folder's path as PATH.
		assertEquals(FolderActivity.REQ_FOLDER, shadowOf(activity).getResultCode());
		assertEquals(new File(docs, "c").getPath(), shadowOf(activity).getResultIntent().getStringExtra(FolderActivity.PATH));
	}

	private static ViewGroup cell(ViewGroup list, int index)
	{
		// Maps a flat index to row index / 4 and cell index % 4; index 5 is row 1, cell 1.
		return (ViewGroup) ((ViewGroup) list.getChildAt(index / 4)).getChildAt(index % 4);
	}

	private static List<String> folderNames(ViewGroup list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount() * 4; i++)
		{
			// Cells left empty in the last row have no children and are skipped; in a filled cell
			// child 1 is the name and child 0 the clickable part.
			if (cell(list, i).getChildCount() > 0)
				names.add(((TextView) cell(list, i).getChildAt(1)).getText().toString());
		}
		return names;
	}
}
