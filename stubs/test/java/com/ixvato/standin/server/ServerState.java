// Stands in for the DocumentMate web server's and the store page's storage: the state the
// stand-in server (DocumentMateServer) answers from, kept in plain files under one data folder.
//   notices/<lang>/<index>.txt  first line the title, the rest the text
//   feedback/<n>.properties     title, contents, name, from of each message received
//   devices.properties          registered device id -> save count
//   published.properties        package -> version published in the store
package com.ixvato.standin.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

public class ServerState {
	private final File mDir;

	public ServerState(File dir) {
		mDir = dir;
	}

	public File getDir() {
		return mDir;
	}

	public synchronized void addNotice(String lang, long index, String title, String text) throws IOException {
		File file = new File(mDir, "notices/" + lang + "/" + index + ".txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (title + "\n" + text).getBytes(StandardCharsets.UTF_8));
	}

	/** Newest notice index over all languages, 0 when there is none. */
	public synchronized long getNewestNoticeIndex() {
		long newest = 0;
		File[] langs = new File(mDir, "notices").listFiles();
		if (langs != null) {
			for (File lang : langs) {
				for (Long index : readNotices(lang).keySet()) {
					newest = Math.max(newest, index);
				}
			}
		}
		return newest;
	}

	/** The notices of one language, newest first: each entry is { title, text }. */
	public synchronized List<String[]> getNotices(String lang) {
		return new ArrayList<String[]>(readNotices(new File(mDir, "notices/" + lang)).descendingMap().values());
	}

	private TreeMap<Long, String[]> readNotices(File langDir) {
		TreeMap<Long, String[]> notices = new TreeMap<Long, String[]>();
		File[] files = langDir.listFiles();
		if (files == null) {
			return notices;
		}
		for (File file : files) {
			String name = file.getName();
			if (!name.matches("\\d+\\.txt")) {
				continue;
			}
			try {
				String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				int newline = body.indexOf('\n');
				String[] notice = newline < 0 ? new String[] { body, "" }
						: new String[] { body.substring(0, newline), body.substring(newline + 1) };
				notices.put(Long.parseLong(name.substring(0, name.length() - 4)), notice);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return notices;
	}

	public synchronized void addFeedback(String title, String contents, String name, String from) throws IOException {
		File dir = new File(mDir, "feedback");
		dir.mkdirs();
		Properties message = new Properties();
		message.setProperty("title", title);
		message.setProperty("contents", contents);
		message.setProperty("name", name == null ? "" : name);
		message.setProperty("from", from == null ? "" : from);
		String[] old = dir.list();
		store(message, new File(dir, (old == null ? 1 : old.length + 1) + ".properties"));
	}

	/** Messages received, oldest first. */
	public synchronized List<Properties> getFeedback() throws IOException {
		List<Properties> messages = new ArrayList<Properties>();
		for (int n = 1; new File(mDir, "feedback/" + n + ".properties").exists(); n++) {
			messages.add(load(new File(mDir, "feedback/" + n + ".properties")));
		}
		return messages;
	}

	public synchronized void registerDevice(String id) throws IOException {
		Properties devices = load(new File(mDir, "devices.properties"));
		if (!devices.containsKey(id)) {
			devices.setProperty(id, "0");
			store(devices, new File(mDir, "devices.properties"));
		}
	}

	/** The save count of a registered device, -1 for an unknown one. */
	public synchronized int getSaveCount(String id) throws IOException {
		String count = load(new File(mDir, "devices.properties")).getProperty(id);
		return count == null ? -1 : Integer.parseInt(count);
	}

	/** Adds one save to a registered device and gives the new count, -1 for an unknown one. */
	public synchronized int addSaveCount(String id) throws IOException {
		Properties devices = load(new File(mDir, "devices.properties"));
		String count = devices.getProperty(id);
		if (count == null) {
			return -1;
		}
		int newCount = Integer.parseInt(count) + 1;
		devices.setProperty(id, String.valueOf(newCount));
		store(devices, new File(mDir, "devices.properties"));
		return newCount;
	}

	public synchronized void setPublishedVersion(String packageName, String version) throws IOException {
		Properties published = load(new File(mDir, "published.properties"));
		published.setProperty(packageName, version);
		store(published, new File(mDir, "published.properties"));
	}

	/** The version published for a package, null when the store does not list it. */
	public synchronized String getPublishedVersion(String packageName) throws IOException {
		return load(new File(mDir, "published.properties")).getProperty(packageName);
	}

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		if (file.exists()) {
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				properties.load(reader);
			}
		}
		return properties;
	}

	private static void store(Properties properties, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			properties.store(writer, null);
		}
	}
}
