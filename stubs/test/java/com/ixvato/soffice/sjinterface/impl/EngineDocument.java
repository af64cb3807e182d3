// Stands in for the native office engine libsoffice (no rendering engine here): the document model
// it builds from a file (pages of text lines, sheet names, PDF page count) and the annotated copy
// it writes on save. Used by ShadowSJInterface.
package com.ixvato.soffice.sjinterface.impl;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Builds a plain-text model of a document from its bytes and answers the stubbed engine's load,
 * search and save. Text is pulled with regular expressions from the XML parts of OOXML zips and
 * from HTML, RTF and plain text; other binaries give their printable character runs. The text is
 * wrapped to 60-character lines and cut into 40-line pages of one fixed A4-ratio size. A real
 * office engine lays out the document's own formatting, fonts and images; here none of that is
 * kept, so for flowing text the page count and line positions follow this wrapping alone.
 */
@DoNotInstrument
final class EngineDocument implements SJInterface.eSOErrorType, SJInterface.eSODocExtensionType, SJInterface.eSO_LOCALE_TYPE {
	/** Page size in page units (A4 ratio) and the text layout on a page. */
	static final int PW = 1000, PH = 1414, MX = 60, MY = 70, LH = 32, FONT = 24, LINES = 40, CHARS = 60;
	/** Where a saved copy carries its annotations: a zip entry (OOXML) or a trailer (other files). */
	static final String ENTRY = "customXml/annotations.xml", MARK = "\n%%ANNOTATIONS%%\n";

	private static final Pattern SLIDE = Pattern.compile("ppt/slides/slide(\\d+)\\.xml");
	private static final Pattern SHEET = Pattern.compile("<sheet\\b[^>]*>");
	private static final Pattern REL = Pattern.compile("<Relationship\\b[^>]*>");
	private static final Pattern SI = Pattern.compile("<si>(.*?)</si>", Pattern.DOTALL);
	private static final Pattern ROW = Pattern.compile("<row\\b[^>]*>(.*?)</row>", Pattern.DOTALL);
	private static final Pattern CELL = Pattern.compile("<c\\b([^>]*?)(?:/>|>(.*?)</c>)", Pattern.DOTALL);
	private static final Pattern VALUE = Pattern.compile("<v>([^<]*)</v>");
	private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern PDF_COUNT = Pattern.compile("/Count\\s+(\\d+)");
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|lt|gt|amp|quot|apos);");

	int ext;
	String name;
	/** The file without annotations an earlier save embedded; those are kept in export format. */
	byte[] raw;
	String annotations;
	String[] sheets;
	final List<List<String>> pages = new ArrayList<List<String>>();

	/** Reads the file (or the pre-loading buffer); returns SO_ERR_PROCESS_SUCCESS or the open error. */
	int load(String path, byte[] buf, int bufSize, int heapMb, int locale) {
		try {
			raw = buf != null ? Arrays.copyOf(buf, bufSize > 0 ? Math.min(bufSize, buf.length) : buf.length)
					: Files.readAllBytes(new File(path).toPath());
		} catch (IOException | RuntimeException e) {
			return SO_ERR_CORRUPT_FILE;
		}
		if (raw.length > heapMb * 1048576L)
			return SO_ERR_MEMORY;
		ext = extType(path == null ? "" : path);
		if (ext == 0)
			return SO_ERR_UNSUPPORTED_TYPE;
		name = new File(path).getName().replaceFirst("\\.[^.]*$", "");
		String s = new String(raw, StandardCharsets.ISO_8859_1);
		int mark = s.lastIndexOf(MARK);
		if (mark >= 0 && ext != DOC_EXT_PDF) {
			annotations = s.substring(mark + MARK.length());
			raw = Arrays.copyOf(raw, mark);
		}
		try {
			return parse(s, locale);
		} catch (IOException | RuntimeException e) {
			pages.clear();
			return SO_ERR_CORRUPT_FILE;
		}
	}

	private int parse(String s, int locale) throws IOException {
		Map<String, String> z;
		switch (ext) {
		case DOC_EXT_DOCX:
			z = unzip(raw);
			if (z.get("word/document.xml") == null)
				return SO_ERR_CORRUPT_FILE;
			paginate(text(z.get("word/document.xml"), "w:t", "w:p"));
			break;
		case DOC_EXT_PPTX:
			z = unzip(raw);
			TreeMap<Integer, String> slides = new TreeMap<Integer, String>();
			for (Map.Entry<String, String> e : z.entrySet()) {
				Matcher m = SLIDE.matcher(e.getKey());
				if (m.matches())
					slides.put(Integer.parseInt(m.group(1)), e.getValue());
			}
			for (String slide : slides.values())
				pages.add(page(text(slide, "a:t", "a:p")));
			break;
		case DOC_EXT_XLSX:
			z = unzip(raw);
			if (z.get("xl/workbook.xml") != null)
				readWorkbook(z);
			break;
		// PDF pages are only counted and stay empty, so they render blank and search never finds
		// text in them, whereas an engine that reads PDF content would show and search it.
		case DOC_EXT_PDF:
			int head = s.indexOf("%PDF-");
			if (head < 0 || head > 1024)
				return SO_ERR_CORRUPT_FILE;
			if (s.contains("/Encrypt"))
				return SO_ERR_PASSWORD_DOC;
			int n = 0;
			for (Matcher m = PDF_PAGE.matcher(s); m.find(); )
				n++;
			// Pages kept in compressed object streams are not visible; the page tree's count is.
			for (Matcher m = PDF_COUNT.matcher(s); n == 0 && m.find(); )
				n = Integer.parseInt(m.group(1));
			for (int i = 0; i < n; i++)
				pages.add(new ArrayList<String>());
			break;
		case DOC_EXT_TXT:
		case DOC_EXT_CSV:
			paginate(decode(raw, locale));
			break;
		case DOC_EXT_RTF:
			paginate(decode(raw, locale).replaceAll("\\\\par\\b", "\n").replaceAll("\\\\[a-z]+-?\\d* ?|\\\\'[0-9a-f]{2}|[{}]", ""));
			break;
		case DOC_EXT_HTM:
		case DOC_EXT_HTML:
		case DOC_EXT_MHT:
		case DOC_EXT_MHTML:
			paginate(unescape(decode(raw, locale).replaceAll("(?is)<(script|style)\\b.*?</\\1>", "")
					.replaceAll("(?i)<(br|/p|/div|/tr|/li|/h\\d)\\b[^>]*>", "\n").replaceAll("<[^>]*>", "")));
			break;
		default:
			paginate(printableRuns(raw));
			if (ext == DOC_EXT_XLS)
				readBiffSheets();
			break;
		}
		return pages.isEmpty() ? SO_ERR_CORRUPT_FILE : SO_ERR_PROCESS_SUCCESS;
	}

	private void readWorkbook(Map<String, String> z) {
		List<String> shared = new ArrayList<String>();
		String ss = z.get("xl/sharedStrings.xml");
		for (Matcher m = SI.matcher(ss == null ? "" : ss); m.find(); )
			shared.add(text(m.group(1), "t", "si"));
		String rels = z.get("xl/_rels/workbook.xml.rels");
		List<String> names = new ArrayList<String>();
		for (Matcher m = SHEET.matcher(z.get("xl/workbook.xml")); m.find(); ) {
			names.add(unescape(attr(m.group(), "name")));
			String target = "worksheets/sheet" + names.size() + ".xml";
			for (Matcher r = REL.matcher(rels == null ? "" : rels); r.find(); )
				if (r.group().contains(" Id=\"" + attr(m.group(), "r:id") + "\""))
					target = attr(r.group(), "Target");
			String sheet = z.get(target.startsWith("/") ? target.substring(1) : "xl/" + target);
			StringBuilder text = new StringBuilder();
			for (Matcher row = ROW.matcher(sheet == null ? "" : sheet); row.find(); ) {
				String sep = "";
				for (Matcher c = CELL.matcher(row.group(1)); c.find(); ) {
					String body = c.group(2), type = attr(c.group(1), "t");
					Matcher v = VALUE.matcher(body == null ? "" : body);
					if ("inlineStr".equals(type))
						text.append(sep).append(text(body, "t", "is"));
					else if (v.find())
						text.append(sep).append("s".equals(type) ? shared.get(Integer.parseInt(v.group(1).trim())) : unescape(v.group(1)));
					else
						continue;
					sep = " | ";
				}
				text.append('\n');
			}
			pages.add(page(text.toString()));
		}
		sheets = names.toArray(new String[0]);
	}

	/** BOUNDSHEET records (0x0085) of a BIFF8 workbook: one page per sheet. */
	private void readBiffSheets() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i + 12 < raw.length; i++) {
			int len = (raw[i + 2] & 0xff) | (raw[i + 3] & 0xff) << 8, cch = raw[i + 10] & 0xff, wide = raw[i + 11];
			if (raw[i] != (byte) 0x85 || raw[i + 1] != 0 || cch == 0 || cch > SJInterface.SO_SHEETNAME_LENGTH
					|| (wide & ~1) != 0 || len != 8 + cch * (wide + 1) || i + 4 + len > raw.length)
				continue;
			String n = new String(raw, i + 12, cch * (wide + 1), wide == 1 ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
			if (n.chars().allMatch(c -> c >= 0x20))
				names.add(n);
		}
		if (names.isEmpty())
			return;
		while (pages.size() < names.size())
			pages.add(new ArrayList<String>());
		while (pages.size() > names.size())
			pages.remove(pages.size() - 1);
		sheets = names.toArray(new String[0]);
	}

	String[] sheetNames() {
		if (sheets != null)
			return sheets;
		String[] names = new String[pages.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = names.length == 1 ? name : name + " " + (i + 1);
		return names;
	}

	/** Hits of a word as {page (1-based), line, column, length}, in reading order. */
	List<int[]> find(String word, boolean matchCase, boolean wholeWord) {
		List<int[]> hits = new ArrayList<int[]>();
		String key = matchCase ? word : word.toLowerCase(Locale.ROOT);
		for (int p = 0; p < pages.size(); p++) {
			for (int l = 0; l < pages.get(p).size(); l++) {
				String t = pages.get(p).get(l);
				t = matchCase ? t : t.toLowerCase(Locale.ROOT);
				for (int i = t.indexOf(key); i >= 0; i = t.indexOf(key, i + 1))
					if (!wholeWord || !letter(t, i - 1) && !letter(t, i + key.length()))
						hits.add(new int[] {p + 1, l, i, key.length()});
			}
		}
		return hits;
	}

	/** Writes this document with the given annotations (export format, or null) embedded. */
	int save(String path, String annots) {
		if (path == null || path.isEmpty())
			return SO_ERR_FILE_CREATE;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (ext == DOC_EXT_DOCX || ext == DOC_EXT_PPTX || ext == DOC_EXT_XLSX) {
				try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(raw)); ZipOutputStream zip = new ZipOutputStream(out)) {
					for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
						if (!e.getName().equals(ENTRY)) {
							zip.putNextEntry(new ZipEntry(e.getName()));
							in.transferTo(zip);
							zip.closeEntry();
						}
					}
					if (annots != null) {
						zip.putNextEntry(new ZipEntry(ENTRY));
						zip.write(("<annotations>\n" + annots + "</annotations>\n").getBytes(StandardCharsets.UTF_8));
						zip.closeEntry();
					}
				}
			} else {
				out.write(raw);
				if (annots != null && ext != DOC_EXT_PDF)
					out.write((MARK + annots).getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			return SO_ERR_FILE_WRITE;
		}
		try (FileOutputStream f = new FileOutputStream(path)) {
			f.write(out.toByteArray());
		} catch (FileNotFoundException e) {
			return SO_ERR_FILE_CREATE;
		} catch (IOException e) {
			return SO_ERR_FILE_WRITE;
		}
		return SO_ERR_PROCESS_SUCCESS;
	}

	/** The eSODocExtensionType code named after the file's extension, 0 when there is none. */
	static int extType(String path) {
		int dot = path.lastIndexOf('.');
		String e = path.substring(dot + 1).toUpperCase(Locale.ROOT);
		if (dot < 0 || e.contains("/") || e.equals("MAX"))
			return 0;
		try {
			return SJInterface.eSODocExtensionType.class.getField("DOC_EXT_" + e).getInt(null);
		} catch (ReflectiveOperationException x) {
			return 0;
		}
	}

	private Map<String, String> unzip(byte[] b) throws IOException {
		Map<String, String> z = new HashMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(b))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
				if (e.getName().endsWith(".xml") || e.getName().endsWith(".rels"))
					z.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		if (z.get(ENTRY) != null)
			annotations = z.get(ENTRY).replaceAll("<[^>]*>\n?", "");
		return z;
	}

	/** Text of the given text elements, one line per paragraph element. */
	private static String text(String xml, String textTag, String paraTag) {
		StringBuilder b = new StringBuilder();
		Matcher m = Pattern.compile("<" + textTag + "(?:\\s[^>]*)?>([^<]*)</" + textTag + ">|</" + paraTag + ">").matcher(xml);
		while (m.find())
			b.append(m.group(1) != null ? unescape(m.group(1)) : "\n");
		return b.toString();
	}

	private static String attr(String tag, String name) {
		Matcher m = Pattern.compile("\\s" + Pattern.quote(name) + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	private static String unescape(String s) {
		StringBuffer b = new StringBuffer();
		Matcher m = ENTITY.matcher(s);
		while (m.find()) {
			String e = m.group(1);
			String r = e.startsWith("#x") ? new String(Character.toChars(Integer.parseInt(e.substring(2), 16)))
					: e.startsWith("#") ? new String(Character.toChars(Integer.parseInt(e.substring(1))))
					: e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : "'";
			m.appendReplacement(b, Matcher.quoteReplacement(r));
		}
		return m.appendTail(b).toString();
	}

	/** UTF-16 with a byte-order mark, else UTF-8, else the code page of the engine locale. */
	private static String decode(byte[] b, int locale) {
		if (b.length >= 2 && ((b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff || (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe))
			return new String(b, StandardCharsets.UTF_16);
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString().replace("\uFEFF", "");
		} catch (CharacterCodingException e) {
			return new String(b, Charset.forName(locale == _LOCALE_KOREAN ? "MS949" : "windows-1252"));
		}
	}

	/** Runs of at least four printable ASCII characters, 8-bit or UTF-16LE. */
	private static String printableRuns(byte[] b) {
		StringBuilder out = new StringBuilder(), run = new StringBuilder();
		for (int step = 1; step <= 2; step++) {
			for (int i = 0; i + step <= b.length; i += step) {
				int c = b[i] & 0xff;
				if (c >= 0x20 && c < 0x7f && (step == 1 || b[i + 1] == 0)) {
					run.append((char) c);
					continue;
				}
				if (run.length() >= 4)
					out.append(run).append('\n');
				run.setLength(0);
			}
			if (run.length() >= 4)
				out.append(run).append('\n');
			run.setLength(0);
		}
		return out.toString();
	}

	private static List<String> wrap(String text) {
		List<String> lines = new ArrayList<String>();
		for (String para : text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ").split("\n", -1)) {
			do {
				int cut = para.length() <= CHARS ? para.length() : para.lastIndexOf(' ', CHARS);
				cut = cut <= 0 ? Math.min(CHARS, para.length()) : cut;
				lines.add(para.substring(0, cut));
				para = para.substring(cut).replaceFirst("^ ", "");
			} while (!para.isEmpty());
		}
		while (!lines.isEmpty() && lines.get(lines.size() - 1).trim().isEmpty())
			lines.remove(lines.size() - 1);
		return lines;
	}

	/** One page (slide, sheet) of text: wrapped, cut to the lines a page holds. */
	private static List<String> page(String text) {
		List<String> lines = wrap(text);
		return new ArrayList<String>(lines.subList(0, Math.min(LINES, lines.size())));
	}

	private void paginate(String text) {
		List<String> lines = wrap(text);
		for (int i = 0; i < lines.size(); i += LINES)
			pages.add(new ArrayList<String>(lines.subList(i, Math.min(i + LINES, lines.size()))));
		if (pages.isEmpty())
			pages.add(new ArrayList<String>());
	}

	private static boolean letter(String t, int i) {
		return i >= 0 && i < t.length() && Character.isLetterOrDigit(t.charAt(i));
	}
}
