/*
 * STAND-IN (stub), not part of the framework: plays the remote web applications "Master", "Sied"
 * and "ValidationTest" whose SOAP service AdapterAxis the programs of 007_AxTest call. It runs
 * Axis 1.4's own server side (SimpleAxisServer) on the three endpoints those programs name, with
 * the service AdapterAxisService deployed as "AdapterAxis" (see server-config.wsdd).
 */
package it.eng.stubs.axisserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class AdapterAxisServer {

	/** port -> path of the AdapterAxis endpoint named by AxTest, AxTestExt and AxTestSingleProxy */
	static final Map<Integer, String> ENDPOINTS = new TreeMap<>(Map.of(
		80, "/Master/services/AdapterAxis",
		9081, "/Sied/services/AdapterAxis",
		8080, "/ValidationTest/services/AdapterAxis"));

	private static final List<SimpleAxisServer> servers = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		start();
		for (Map.Entry<Integer, String> endpoint : ENDPOINTS.entrySet())
			System.out.println("AdapterAxis in ascolto su http://localhost:" + endpoint.getKey() + endpoint.getValue());
	}

	/** Starts listening on the three ports (non-daemon threads, until stop()). */
	public static synchronized void start() throws Exception {
		FileProvider config = new FileProvider(AdapterAxisServer.class.getResourceAsStream("server-config.wsdd"));
		for (Integer port : ENDPOINTS.keySet()) {
			SimpleAxisServer server = new SimpleAxisServer();
			server.setMyConfig(config);
			server.setServerSocket(new ServerSocket(port));
			server.getAxisServer(); // builds Axis's engine (shared by the three servers) before any connection reads the configuration
			server.start(false);
			servers.add(server);
		}
	}

	/**
	 * Stops the servers and waits (up to 5 s a port) until each port can be bound again: a server
	 * socket closed while its thread is blocked in accept() keeps listening until that thread wakes,
	 * and a client that connected meanwhile would be accepted with no worker to answer it.
	 */
	public static synchronized void stop() throws InterruptedException {
		for (SimpleAxisServer server : servers)
			server.stop();
		servers.clear();
		for (Integer port : ENDPOINTS.keySet())
			for (int tries = 0; tries < 500; tries++) {
				try (ServerSocket free = new ServerSocket(port)) {
					break;
				} catch (IOException e) {
					Thread.sleep(10);
				}
			}
	}
}
