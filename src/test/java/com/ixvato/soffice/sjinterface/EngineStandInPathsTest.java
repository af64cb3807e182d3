/*
 * Drives SOInterface directly, without an activity. open loads an engine, attaches a fresh
 * Recorder, opens the file in a 600x800 view and drains the main looper, so listener callbacks
 * land in the Recorder before the test checks them and getConfigInfo. Files live in a
 * TemporaryFolder, and tearDown clears every engine so no key carries into the next test.
 */
package com.ixvato.soffice.sjinterface;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine paths the viewer jobs rely on, driven through SOInterface as the viewer drives it:
 * open results, page counts, search results, annotation status, export and import.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStandInPathsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The singleton shared by every test and by the viewer.
	 */
	SOInterface so = SOInterface.getInstance();
	Resources res = RuntimeEnvironment.getApplication().getResources();

	/**
	 * Keeps the last open result, every search result in call order, the latest annotation status
	 * and the last drawn bitmap.
	 */
	static class Recorder extends SOListenerStub {
		Integer open;
		final List<Integer> searches = new ArrayList<Integer>();
		SJDelegate.SsnDoneAnnotationStatus status;
		Bitmap bitmap;

		@Override public void OnOpenDocument(int openResult) { open = openResult; }
		@Override public void OnSearchWord(int result) { searches.add(result); }
		@Override public void OnAnnotationStatus(SJDelegate.SsnDoneAnnotationStatus s) { status = s; }
		@Override public void OnDrawBitmap(Bitmap b) { bitmap = b; }
	}

	Recorder rec;

	@After
	public void tearDown() {
		so.clearAllEngine();
	}

	/**
	 * Loads an engine and opens the file on a 600x800 screen, letting the timer run it. SOInterface
	 * keys engines by their creation time in milliseconds, so each load waits for the next one.
	 */
	long open(File f) {
		// A new recorder per open, so results from an earlier engine do not leak into the checks.
		rec = new Recorder();
		for (long t = System.currentTimeMillis(); t == System.currentTimeMillis(); )
			Thread.yield();
		long key = so.loadEngine(res, 1024, 1024);
		so.setSOViewerListener(key, rec);
		so.suspendOrResume(key, false);
		so.openDocument(res, key, f.getPath(), 600, 800, null, null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return key;
	}

	File file(String name, String content) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	File zip(String name, String... entries) throws IOException {
		File f = new File(tmp.getRoot(), name);
		// entries alternate entry name and content.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < entries.length; i += 2) {
				z.putNextEntry(new ZipEntry(entries[i]));
				z.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	File docx(String name, int fillerLines, String last) throws IOException {
		StringBuilder b = new StringBuilder("<w:document><w:body>");
		for (int i = 0; i < fillerLines; i++)
			b.append("<w:p><w:r><w:t>line ").append(i).append("</w:t></w:r></w:p>");
		// The final paragraph holds the text the tests look for, after fillerLines numbered lines.
		b.append("<w:p><w:r><w:t xml:space=\"preserve\">").append(last).append("</w:t></w:r></w:p></w:body></w:document>");
		return zip(name, "word/document.xml", b.toString());
	}

	@Test
	public void openReportsErrorCodes() throws IOException {
		open(new File(tmp.getRoot(), "missing.docx"));
		// Expected codes: -4 for a missing file, -3 for an unknown extension, -5 for an encrypted
		// PDF, and -4 again for a pptx with no slide entries.
		assertEquals(-4, (int) rec.open);
		open(file("notes.abc", "some text"));
		assertEquals(-3, (int) rec.open);
		open(file("locked.pdf", "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\ntrailer << /Encrypt 2 0 R >>\n%%EOF"));
		assertEquals(-5, (int) rec.open);
		open(zip("broken.pptx", "docProps/app.xml", "<Properties/>"));
		assertEquals(-4, (int) rec.open);
	}

	@Test
	public void pageCountFollowsEachFormat() throws IOException {
		// 100 filler lines plus the last one come to three pages, and a good open reports 1.
		assertEquals(3, so.getConfigInfo(open(docx("long.docx", 100, "end"))).nTotalPages);
		assertEquals(1, (int) rec.open);
		// Three slide entries give three pages even though one is named slide10.
		assertEquals(3, so.getConfigInfo(open(zip("deck.pptx", "ppt/slides/slide1.xml", "<a:p><a:t>one</a:t></a:p>",
				"ppt/slides/slide2.xml", "<a:t>two</a:t>", "ppt/slides/slide10.xml", "<a:t>ten</a:t>"))).nTotalPages);
		// Both page objects count, including the one written /Type/Page with no space.
		assertEquals(2, so.getConfigInfo(open(file("two.pdf", "%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n"
				+ "2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type/Page >> endobj\n%%EOF"))).nTotalPages);
		String sheet = "<worksheet><sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\"><v>42</v></c></row></sheetData></worksheet>";
		// The relationships are listed out of order, yet names come back in workbook order with
		// &amp; decoded.
		long key = open(zip("book.xlsx",
				"xl/workbook.xml", "<workbook><sheets><sheet name=\"Alpha\" sheetId=\"1\" r:id=\"rId1\"/><sheet name=\"B &amp; C\" sheetId=\"2\" r:id=\"rId2\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId2\" Target=\"worksheets/b.xml\"/><Relationship Id=\"rId1\" Target=\"worksheets/a.xml\"/></Relationships>",
				"xl/sharedStrings.xml", "<sst><si><t>north</t></si></sst>", "xl/worksheets/a.xml", sheet, "xl/worksheets/b.xml", sheet));
		assertEquals(2, so.getConfigInfo(key).nTotalPages);
		assertArrayEquals(new String[] {"Alpha", "B & C"}, so.getSheetNameList(key));
	}

	@Test
	public void searchMovesToHitThenEndsOrFails() throws IOException {
		long key = open(docx("find.docx", 50, "the Needle here"));
		so.startSearch(key, "needle", true, false, false);
		// The lowercase query finds the capitalised word after 50 filler lines, on page 2.
		assertEquals(2, so.getConfigInfo(key).nCurPage);
		so.startSearch(key, "needle", true, false, false);
		so.startSearch(key, "needle", true, true, false);
		so.startSearch(key, "absent", true, false, false);
		// One result per startSearch call, in call order.
		assertEquals(List.of(1, 16, 0, 0), rec.searches);
	}

	@Test
	public void undoRedoBitsAndExportImportRestoreAnnotations() throws IOException {
		File doc = docx("memo.docx", 1, "text");
		long key = open(doc);
		so.setAnnotationEnable(key, true, 40, 40);
		so.setAnnotationType(key, 2);
		so.setAnnotationStyle(key, 0, 12, 0xFF0000FF, 0);
		// Three input actions at y 500 from x 100 to x 500 draw one stroke.
		so.setInputAction(key, 0, 100, 500, 0);
		so.setInputAction(key, 1, 500, 500, 0);
		so.setInputAction(key, 2, 500, 500, 0);
		assertEquals(3, rec.status.nStatus);
		so.annotationUndoOrRedo(key, true);
		// Undo and then redo move the status between these two values.
		assertEquals(4, rec.status.nStatus);
		so.annotationUndoOrRedo(key, false);
		assertEquals(3, rec.status.nStatus);
		so.annotationControl(key, 1, 1, null, "hello memo");
		File export = new File(tmp.getRoot(), "memo.dat");
		so.annotationExport(key, export.getPath());

		// Reopening the same file in a new engine starts with no drawing, so the pixel on the
		// stroke's line is white until the import.
		key = open(doc);
		so.setAnnotationEnable(key, true, 40, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.WHITE, rec.bitmap.getPixel(300, 500));
		so.annotationImport(key, export.getPath(), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello memo", rec.status.pObjInfo[0].szText);
		assertEquals(1, rec.status.nStatus);
		assertNotEquals(Color.WHITE, rec.bitmap.getPixel(300, 500));
	}
}
