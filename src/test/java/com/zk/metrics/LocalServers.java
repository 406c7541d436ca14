/*
 * Starts an Apache FtpServer and a JDK HttpServer on loopback for the tests to talk to. The HTTP
 * handler picks a scripted behaviour by path and method. Tests fill httpFiles and read posts and
 * piecesSent from other threads, which is why those fields are concurrent or volatile. Ports 21
 * and 80 are fixed, so one instance must be stopped before the next starts.
 */
package com.zk.metrics;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** The tests' servers on this machine: FTP on 127.0.0.1:21 (user/pass, and slow/pass at 100 KB/s) and HTTP on 127.0.0.1:80. */
final class LocalServers {

	/**
	 * A new temp directory per instance that serves as home for both FTP users; with tls the
	 * keystore is written beside it.
	 */
	final File ftpRoot;
	/**
	 * HTTP GET answers: path to body; other paths answer 404. "/slow" trickles 10 MB for at most 10 s;
	 * "/pieces" sends its body in 100-byte pieces, 4 ms apart; "/chunked/<path>" sends that body with
	 * no length; "/stall" sends 1000 of 10,000 bytes, then nothing for 40 s. A POST to "/drop" is cut
	 * off unread.
	 */
	final Map<String, byte[]> httpFiles = new ConcurrentHashMap<>();
	/** Set as "/pieces" sends its last piece. */
	volatile boolean piecesSent;
	/** Bodies of the HTTP POSTs received. */
	final List<byte[]> posts = new CopyOnWriteArrayList<>();
	private FtpServer ftp;
	private HttpServer http;

	LocalServers() throws Exception {
		this(false);
	}

	/** With tls, FTP takes explicit TLS (FTPES) on a new self-signed key and drops a login made without it. */
	LocalServers(boolean tls) throws Exception {
		ftpRoot = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		if (tls) {
			File keystore = new File(ftpRoot.getParentFile(), ftpRoot.getName() + ".jks");
			// keytool from the running JDK makes the key; waitFor holds until it exits, so the
			// file exists before the SSL configuration reads it.
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
					"-storepass", "password", "-alias", "ftp", "-keyalg", "RSA", "-dname", "CN=localhost").start().waitFor();
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystorePassword("password");
			listener.setSslConfiguration(ssl.createSslConfiguration());
			factory.getFtplets().put("tls", new DefaultFtplet() {
				@Override
				public FtpletResult onLogin(FtpSession session, FtpRequest request) {
					// A login on a session that never switched to TLS is disconnected.
					return session.isSecure() ? FtpletResult.DEFAULT : FtpletResult.DISCONNECT;
				}
			});
		}
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections are also advertised on loopback.
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("pass");
		user.setHomeDirectory(ftpRoot.getAbsolutePath());
		// WritePermission lets the user upload.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		// The copy constructor carries over the password and home directory; only the name and
		// authorities change.
		BaseUser slow = new BaseUser(user);
		slow.setName("slow");
		// The first argument limits downloads to 100000 bytes per second; 0 leaves uploads
		// unlimited.
		slow.setAuthorities(Arrays.asList(new WritePermission(), new TransferRatePermission(100000, 0)));
		factory.getUserManager().save(slow);
		ftp = factory.createServer();
		ftp.start();

		// A backlog of 0 takes the system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && path.equals("/drop")) {
				// Closing without reading or answering leaves the client with a cut connection.
				exchange.close();
				return;
			}
			if (path.equals("/stall")) {
				// Declares 10000 bytes but sends 1000, so the client waits for more until the 40 s
				// sleep ends and the exchange closes short.
				exchange.sendResponseHeaders(200, 10000);
				exchange.getResponseBody().write(new byte[1000]);
				exchange.getResponseBody().flush();
				try {
					Thread.sleep(40000);
				} catch (InterruptedException e) {
					// stopped
				}
				exchange.close();
				return;
			}
			if (path.startsWith("/chunked/")) {
				// A length of 0 makes HttpServer use chunked transfer encoding.
				exchange.sendResponseHeaders(200, 0);
				// substring(8) keeps the slash: "/chunked/a.txt" looks up "/a.txt".
				exchange.getResponseBody().write(httpFiles.get(path.substring(8)));
				exchange.close();
				return;
			}
			if ("POST".equals(exchange.getRequestMethod())) {
				// Any other POST body is recorded before its path is served, so a POST to a file
				// path also gets that file back.
				posts.add(exchange.getRequestBody().readAllBytes());
			}
			if (path.equals("/slow")) {
				// Sends 200 pieces of 1000 bytes 50 ms apart: 200,000 bytes over about 10 s, far
				// short of the declared length, so the client never reaches the end.
				exchange.sendResponseHeaders(200, 10000000);
				try (OutputStream out = exchange.getResponseBody()) {
					for (int i = 0; i < 200; i++) {
						out.write(new byte[1000]);
						out.flush();
						Thread.sleep(50);
					}
				} catch (Exception closed) {
					// the client stopped reading
				}
				exchange.close();
				return;
			}
			byte[] body = httpFiles.get(path);
			if (path.equals("/pieces")) {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					for (int i = 0; i < body.length; i += 100) {
						// Example: a 250-byte body goes out as 100, 100 and 50 bytes, and the flag
						// is set at i = 200, just before the last piece.
						if (i + 100 >= body.length) {
							piecesSent = true;
						}
						out.write(body, i, Math.min(100, body.length - i));
						out.flush();
						Thread.sleep(4);
					}
				} catch (Exception closed) {
					// the client stopped reading
				}
				exchange.close();
				return;
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// An empty body sends -1, meaning no body; 0 would mean chunked.
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		// A cached pool keeps a slow or stalled exchange from blocking other requests.
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	int ftpConnections() {
		// Connections open right now, read through the DefaultFtpServer implementation's
		// statistics.
		return ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
	}

	void stop() {
		ftp.stop();
		// A delay of 0 closes at once without waiting for running exchanges.
		http.stop(0);
	}
}
