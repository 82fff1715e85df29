package com.belvolia.jrkt;

import jrktserver.CourseServer;

/**
 * Starts the course server replacement once per JVM on the port that the pom's jrkt.server names.
 * Robolectric may load this class in more than one sandbox, so the running server is kept in the
 * system properties and reached by reflection.
 */
public final class Server {
	private static final String KEY = "jrkt.test.server";

	public static synchronized Object start() {
		Object server = System.getProperties().get(KEY);
		if (server == null) {
			try {
				server = CourseServer.start(java.net.URI.create(System.getProperty("jrkt.server")).getPort());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.getProperties().put(KEY, server);
		}
		return server;
	}

	/** The SMS code the server made for this phone (it prints it on its console). */
	public static String code(String phone) {
		return ask("lastCode", phone);
	}

	/** The request target (path and query) of the server's last call to this path. */
	public static String target(String path) {
		return ask("lastTarget", path);
	}

	private static String ask(String method, String arg) {
		Object server = start();
		try {
			return (String) server.getClass().getMethod(method, String.class).invoke(server, arg);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
