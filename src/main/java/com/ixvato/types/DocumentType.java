/*
 * Maps document file extensions to icon drawables and turns a filter index into file matching.
 * Each constant pairs a lowercase extension with a drawable, and getValue matches a path's suffix
 * against them, either across all constants or within the family chosen by one of the int index
 * constants. For the same index, getSelection and getSelectionArgs build a MediaStore DATA LIKE
 * clause and its arguments, so they must be used as a pair. getDocumentIndex and setDocumentIndex
 * keep the chosen index in private preferences.
 */
package com.ixvato.types;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import com.ixvato.drawingtool.view.R;

public enum DocumentType {
	DOC(".doc", R.drawable.jlib_dt_icon_document_doc),
	DOCX(".docx", R.drawable.jlib_dt_icon_document_docx),
	PPT(".ppt", R.drawable.jlib_dt_icon_document_ppt),
	PPTX(".pptx", R.drawable.jlib_dt_icon_document_pptx),
	XLS(".xls", R.drawable.jlib_dt_icon_document_xls),
	XLSX(".xlsx", R.drawable.jlib_dt_icon_document_xlsx),
	PDF(".pdf", R.drawable.jlib_dt_icon_document_pdf),
	HWP(".hwp", R.drawable.jlib_dt_icon_document_hwp);
	
	/**
	 * Filter indexes used by getValue, getSelection, getSelectionArgs and the stored preference.
	 * They are separate from the enum ordinals, so ALL_TYPE (0) is not DOC.
	 */
	public static final int ALL_TYPE = 0;
	public static final int DOC_TYPE = 1;
	public static final int XLS_TYPE = 2;
	public static final int PPT_TYPE = 3;
	public static final int HWP_TYPE = 4;
	public static final int PDF_TYPE = 5;
	
	/**
	 * Extension with its leading dot. It is compared by suffix against lowercased paths, so it
	 * must stay lowercase.
	 */
	private String mDocumentType;
	private int mResId;
	
	private DocumentType(String document_type, int resId) {
		mDocumentType = document_type;
		mResId = resId;
	}
	
	public String getDocumentType() {
		return mDocumentType;
	}
	
	public int getResId() {
		return mResId;
	}
	
	/**
	 * Gives true for doc, docx, ppt, pptx, xls and xlsx. PDF and HWP fall to default and give
	 * false.
	 */
	public static boolean isOfficeType(DocumentType type) {
		boolean isOffice = true;
		switch (type) {
		case DOC:
		case DOCX:
		case PPT:
		case PPTX:
		case XLS:
		case XLSX:
			isOffice = true;
			break;
			
		default:
			isOffice = false;
			break;
		}
		
		return isOffice;
	}
	
	/**
	 * Scans constants in declaration order and returns the first whose extension ends the
	 * lowercased path, or null if none does. For example, "Notes.DOCX" becomes "notes.docx", which
	 * fails ".doc" and matches ".docx". A null path throws from toLowerCase.
	 */
	public static DocumentType getValue(String path) {
		String lower_path = path.toLowerCase();
		DocumentType resType = null;
		
		for (DocumentType type : DocumentType.values()) {
			if (lower_path.endsWith(type.getDocumentType())) {
				resType = type;
				break;
			}
		}
		
		return resType;
	}
	
	/**
	 * Limits the match to one family, so with DOC_TYPE the path "a.XLSX" yields null even though
	 * it is a known extension. ALL_TYPE defers to the single-argument form, and an index outside
	 * 0..5 yields null.
	 */
	public static DocumentType getValue(String path, int index) {
		String lower_path = path.toLowerCase();
		DocumentType resType = null;
		
		switch(index) {
		case ALL_TYPE:
			resType = getValue(lower_path);
			break;
			
		case DOC_TYPE:
			if (lower_path.endsWith(DOC.getDocumentType())) {
				resType = DOC;
			} else if (lower_path.endsWith(DOCX.getDocumentType())) {
				resType = DOCX;
			}
			break;
			
		case XLS_TYPE:
			if (lower_path.endsWith(XLS.getDocumentType())) {
				resType = XLS;
			} else if (lower_path.endsWith(XLSX.getDocumentType())) {
				resType = XLSX;
			}
			break;
			
		case PPT_TYPE:
			if (lower_path.endsWith(PPT.getDocumentType())) {
				resType = PPT;
			} else if (lower_path.endsWith(PPTX.getDocumentType())) {
				resType = PPTX;
			}
			break;
			
		case HWP_TYPE:
			if (lower_path.endsWith(HWP.getDocumentType())) {
				resType = HWP;
			}
			break;
			
		case PDF_TYPE:
			if (lower_path.endsWith(PDF.getDocumentType())) {
				resType = PDF;
			}
			break;
		}
		
		return resType;
	}
	
	/**
	 * Builds one "like ?" term per extension in the family, joined with or. ALL_TYPE gets eight
	 * terms, the doc, xls and ppt families get two, and hwp and pdf get one. An unknown index
	 * returns null.
	 */
	public static String getSelection(int type) {
		String selection = null;
		switch(type) {
		case ALL_TYPE:
			selection = MediaStore.Files.FileColumns.DATA + " like ? or ";
			selection += MediaStore.Files.FileColumns.DATA + " like ? or ";
			selection += MediaStore.Files.FileColumns.DATA + " like ? or ";
			selection += MediaStore.Files.FileColumns.DATA + " like ? or ";
			selection += MediaStore.Files.FileColumns.DATA + " like ? or ";
			selection += MediaStore.Files.FileColumns.DATA + " like ? or ";
			selection += MediaStore.Files.FileColumns.DATA + " like ? or ";
			selection += MediaStore.Files.FileColumns.DATA + " like ?";
			break;
			
		case DOC_TYPE:
		case XLS_TYPE:
		case PPT_TYPE:
			selection = MediaStore.Files.FileColumns.DATA + " like ? or ";
			selection += MediaStore.Files.FileColumns.DATA + " like ?";
			break;
			
		case HWP_TYPE:
		case PDF_TYPE:
			selection = MediaStore.Files.FileColumns.DATA + " like ?";
			break;
		}
		
		return selection;
	}
	
	/**
	 * Each argument is "%" plus the extension, so "%.pdf" matches any path ending in .pdf. The
	 * array length and order line up with the placeholders that getSelection builds for the same
	 * index.
	 */
	public static String[] getSelectionArgs(int type) {
		String[] selectionArgs = null;
		switch(type) {
		case ALL_TYPE:
			selectionArgs = new String[] {
				"%" + DOC.getDocumentType(), "%" + DOCX.getDocumentType(),
				"%" + XLS.getDocumentType(), "%" + XLSX.getDocumentType(),
				"%" + PPT.getDocumentType(), "%" + PPTX.getDocumentType(),
				"%" + HWP.getDocumentType(), "%" + PDF.getDocumentType()
			};
			break;
			
		case DOC_TYPE:
			selectionArgs = new String[] {
				"%" + DOC.getDocumentType(), "%" + DOCX.getDocumentType()
			};
			break;
			
		case XLS_TYPE:
			selectionArgs = new String[] {
				"%" + XLS.getDocumentType(), "%" + XLSX.getDocumentType()
			};
			break;
			
		case PPT_TYPE:
			selectionArgs = new String[] {
				"%" + PPT.getDocumentType(), "%" + PPTX.getDocumentType()
			};
			break;
			
		case HWP_TYPE:
			selectionArgs = new String[] {
				"%" + HWP.getDocumentType()
			};
			break;
			
		case PDF_TYPE:
			selectionArgs = new String[] {
				"%" + PDF.getDocumentType()
			};
			break;
		}
		return selectionArgs;
	}
	
	protected static final String PREF_NAME = "DocumentTypePref";
	protected static final String KEY_DOCUMENT_INDEX = "key_document_index";
	
	/**
	 * Returns ALL_TYPE when no index has been saved yet.
	 */
	public static int getDocumentIndex(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getInt(KEY_DOCUMENT_INDEX, ALL_TYPE);
	}
	
	public static void setDocumentIndex(Context context, int index) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// commit writes to storage before returning, so it blocks the calling thread for that
		// write.
		pref.edit().putInt(KEY_DOCUMENT_INDEX, index).commit();
	}
}
