/*
 * Checks two rules under Robolectric. SOBundle answers lookups only for keys created and not
 * deleted, holds at most 100 items and throws IllegalStateException otherwise. SOConfigInfo,
 * cloned and written to a Parcel, reads back with each field in place.
 */
package com.ixvato.soffice.sjinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.ixvato.soffice.sjinterface.impl.SJInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the viewer rests on: engine keys are validated, the config survives a parcel. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	@Test
	public void bundleRejectsUnknownAndDeletedKeysAndMoreThanItsLimit() {
		SOBundle bundle = new SOBundle();
		bundle.createItem(7L, 70);
		// Lookup by key and by handle return the same item.
		assertSame(bundle.getItem(7L), bundle.getItemWithSOHandle(70));
		rejects(bundle, 8L);
		bundle.deleteItem(7L);
		rejects(bundle, 7L);

		// Keys 1 to 100 fill the bundle after 7 was deleted, so the 101st key is over the limit.
		for (long key = 1; key <= 100; key++)
			bundle.createItem(key, (int) key);
		try {
			bundle.createItem(101L, 101);
			fail("a 101st engine was accepted");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void configInfoComesBackFromAParcelFieldByField() {
		SJInterface.SOConfigInfo info = new SJInterface.SOConfigInfo();
		// Each field gets its own value 1 to 13, so a swapped or dropped field shows as a mismatch
		// at its index.
		info.nCurPage = 1;
		info.nTotalPages = 2;
		info.bBGLoad = 3;
		info.nZoomRatio = 4;
		info.nZoomInfo = 5;
		info.nScrollInfo = 6;
		info.nMinZoom = 7;
		info.nMaxZoom = 8;
		info.nFitToWidthZoomValue = 9;
		info.nFitToHeightZoomValue = 10;
		info.nDocExtType = 11;
		info.nOnlyOnePage = 12;
		info.bShowAnnot = 13;
		Parcel parcel = Parcel.obtain();
		info.clone().writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts at the first field written.
		parcel.setDataPosition(0);
		SJInterface.SOConfigInfo back = SJInterface.SOConfigInfo.CREATOR.createFromParcel(parcel);
		int[] fields = { back.nCurPage, back.nTotalPages, back.bBGLoad, back.nZoomRatio, back.nZoomInfo, back.nScrollInfo,
				back.nMinZoom, back.nMaxZoom, back.nFitToWidthZoomValue, back.nFitToHeightZoomValue, back.nDocExtType,
				back.nOnlyOnePage, back.bShowAnnot };
		for (int i = 0; i < fields.length; i++)
			assertEquals(i + 1, fields[i]);
	}

	/**
	 * Passes only when the lookup throws IllegalStateException.
	 */
	private static void rejects(SOBundle bundle, long key) {
		try {
			bundle.getItem(key);
			fail("key " + key + " was accepted");
		} catch (IllegalStateException expected) {
		}
	}
}
