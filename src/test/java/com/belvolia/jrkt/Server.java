package com.belvolia.jrkt;

import java.io.IOException;
import java.net.BindException;

import jrktserver.CourseServer;

/** Starts the course server replacement once on the port that the pom's jrkt.server names. */
public final class Server {
	public static final int PORT = 18001;
	private static CourseServer server;

	public static synchronized CourseServer get() {
		if (server == null) {
			try {
				server = CourseServer.start(PORT);
			} catch (BindException e) {
				throw new IllegalStateException("port " + PORT + " is taken by another loader's server", e);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}
}
