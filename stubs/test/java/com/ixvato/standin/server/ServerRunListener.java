// Stands in for the DocumentMate web server's and store page's hosting during a test run: starts
// DocumentMateServer on the loopback port of documentmate.server when surefire's run starts, with a
// fresh seeded data folder target/standin-server (also put in system property documentmate.data),
// and stops it when the run finishes. When another run holds that port, it takes a free one and
// points documentmate.server and documentmate.store at it.
package com.ixvato.standin.server;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class ServerRunListener extends RunListener {
	private static DocumentMateServer sServer;

	@Override
	public void testRunStarted(Description description) throws Exception {
		File dir = new File(System.getProperty("basedir", "."), "target/standin-server");
		if (dir.exists()) {
			try (Stream<Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		System.setProperty("documentmate.data", dir.getAbsolutePath());
		DocumentMateServer.seed(new ServerState(dir));
		startServer();
	}

	@Override
	public void testRunFinished(Result result) {
		stopServer();
	}

	/** Starts the server again on the same data folder, e.g. after a test stopped it. */
	public static synchronized void startServer() throws IOException {
		if (sServer == null) {
			ServerState state = new ServerState(new File(System.getProperty("documentmate.data")));
			int port = URI.create(System.getProperty("documentmate.server")).getPort();
			try {
				sServer = new DocumentMateServer(state, port);
			} catch (BindException e) {
				sServer = new DocumentMateServer(state, 0);
				for (String name : new String[] { "documentmate.server", "documentmate.store" }) {
					System.setProperty(name, System.getProperty(name).replace(":" + port + "/", ":" + sServer.getPort() + "/"));
				}
			}
			sServer.start();
		}
	}

	public static synchronized void stopServer() {
		if (sServer != null) {
			sServer.stop();
			sServer = null;
		}
	}
}
