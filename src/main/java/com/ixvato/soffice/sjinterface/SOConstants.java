package com.ixvato.soffice.sjinterface;

public class SOConstants {

	public enum DOCTYPE {
		DOCUMENT_TYPE, WORKSHEET_TYPE, PRESENTATION_TYPE, PDF_TYPE
	}

	/**
	 * ext is the lower-case ".ext" form (SOfficeFragment.getDocumentExt, FileUtils.getFileExtension).
	 * A null or unknown extension gives null.
	 */
	public static DOCTYPE getDocType(String ext) {
		if (ext == null)
			return null;
		switch (ext) {
		case ".doc":
		case ".docx":
		case ".hwp":
		case ".rtf":
		case ".txt":
		case ".htm":
		case ".html":
		case ".mht":
		case ".mhtml":
			return DOCTYPE.DOCUMENT_TYPE;
		case ".xls":
		case ".xlsx":
		case ".csv":
			return DOCTYPE.WORKSHEET_TYPE;
		case ".ppt":
		case ".pptx":
			return DOCTYPE.PRESENTATION_TYPE;
		case ".pdf":
			return DOCTYPE.PDF_TYPE;
		default:
			return null;
		}
	}

	/**
	 * Word-processor documents and PDFs have portrait pages; slides are wider than tall, and sheets
	 * show sheet tabs rather than page thumbnails.
	 */
	public static boolean isPortraitDoc(String ext) {
		DOCTYPE type = getDocType(ext);
		return type == DOCTYPE.DOCUMENT_TYPE || type == DOCTYPE.PDF_TYPE;
	}
}
