/*
 * Drives the NetCat screen and ThroughputService over real loopback sockets. The netcat test
 * reaches the screen through two menu lists. For TCP, UDP and a closed port it fills the form with
 * connect, types with send, and waits for the expected text in the screen's output. The service
 * test connects a client to port 12345, and a reader thread puts every line onto a queue that next
 * drains. It then runs two HTTP download screens in turn and reads lines until each test's own
 * line arrives. Last, it checks that the message table empties and that the port is free after
 * destroy.
 */
package com.zk.metrics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zk.metrics.database.DTMessage;
import com.zk.metrics.database.DatabaseHelper;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.netcat.NetCatActivity;
import com.zk.metrics.service.ThroughputService;
import com.zk.metrics.test.HttpDownloadTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NetCatAndServiceTest extends AppTestBase {

	/**
	 * The whole output text is returned, and the waits search it with contains, so each check
	 * needs only its own line to be somewhere in it.
	 */
	static String output(Activity netcat) {
		return ((TextView) netcat.findViewById(R.id.output)).getText().toString();
	}

	static void connect(Activity netcat, int port, boolean udp) throws Exception {
		((EditText) netcat.findViewById(R.id.host)).setText("127.0.0.1");
		((EditText) netcat.findViewById(R.id.port)).setText(String.valueOf(port));
		((RadioButton) netcat.findViewById(udp ? R.id.udp : R.id.tcp)).setChecked(true);
		click(netcat, R.id.btnConnect);
	}

	/**
	 * The waits after a send expect the echoed text followed by a newline in the output.
	 */
	static void send(Activity netcat, String text) {
		((EditText) netcat.findViewById(R.id.input)).setText(text);
		click(netcat, R.id.send);
	}

	@Test
	public void netcatEchoesOverTcpAndUdp() throws Exception {
		Activity menu = start(MainMenuList.class);
		// Row 3 of the main menu opens the settings list, and row 0 of that list opens the netcat
		// screen; the instanceof check confirms the screen.
		tapRow(menu, 3);
		Activity settings = follow(menu);
		tapRow(settings, 0);
		Activity netcat = follow(settings);
		assertTrue(netcat instanceof NetCatActivity);

		// Port 0 lets the system choose a free port, which getLocalPort reads back; the server is
		// bound to loopback only.
		try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = echo.accept()) {
					// readNBytes blocks until six bytes arrive or the stream ends, which is one
					// byte more than "hello". The thread echoes a single connection and then ends;
					// the exception raised when the socket closes is ignored.
					s.getOutputStream().write(s.getInputStream().readNBytes(6));
				} catch (Exception e) {
					// test over
				}
			}).start();
			connect(netcat, echo.getLocalPort(), false);
			// Each waitFor here is given 5000 as its limit; the second wait can only pass once the
			// echo has come back.
			waitFor(() -> output(netcat).contains("Connected to 127.0.0.1"), 5000);
			send(netcat, "hello");
			waitFor(() -> output(netcat).contains("hello\n"), 5000);
		}

		// The echo receives one datagram of at most 100 bytes and sends back only getLength bytes
		// to the sender's address, so "udp hi" returns unchanged.
		try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					DatagramPacket packet = new DatagramPacket(new byte[100], 100);
					echo.receive(packet);
					echo.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
				} catch (Exception e) {
					// test over
				}
			}).start();
			connect(netcat, echo.getLocalPort(), true);
			// The UDP connect is recognised by "(UDP)" in the output, because UDP sets up no
			// connection to report.
			waitFor(() -> output(netcat).contains("(UDP)"), 5000);
			send(netcat, "udp hi");
			waitFor(() -> output(netcat).contains("udp hi\n"), 5000);
		}

		int closed;
		// The ServerSocket is closed as soon as its port is read, so nothing listens there and the
		// TCP connect must fail with ConnectException.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		connect(netcat, closed, false);
		waitFor(() -> output(netcat).contains("Connection failed: java.net.ConnectException"), 5000);
		// Pressing back on the netcat screen must return to View_Settings.
		netcat.onBackPressed();
		assertTrue(follow(netcat) instanceof View_Settings);
	}

	/**
	 * Two single tests run one after the other: the service streams the first, then the second, and
	 * empties the table, dropping a row it can't read. Destroyed, it frees its port.
	 */
	@Test
	public void serviceStreamsTwoSingleTestsInTurn() throws Exception {
		RunSingleTestTest.mobileData(true);
		// The row named Bad is stored before the service is created, so it is already in the table
		// when the service starts.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).addDTMessage(new DTMessage("Bad", "", "", "", "", "", "",
				"Single", "0", "0", "0", "0", "0", "0", "0", "n/a", "0", "0", "0", "0", "0", "0",
				"HTTP Download", "", "", "", "", "", "", "", "", "", "", "", "", ""));
		ServiceController<ThroughputService> service = Robolectric.buildService(ThroughputService.class).create();
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Socket client = null;
		// The connect is retried every 100 ms, up to 50 times, to cover the delay before the
		// service listens. If every try fails, connected is null; the reader thread's exception is
		// swallowed, and next fails with no line.
		for (int tries = 0; client == null && tries < 50; tries++) {
			try {
				client = new Socket("127.0.0.1", 12345);
			} catch (java.net.ConnectException notYet) {
				Thread.sleep(100);
			}
		}
		final Socket connected = client;
		// Reading on its own thread lets the test wait on the queue with a time limit while it
		// keeps calling idle.
		new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connected.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				// closed
			}
		}).start();
		idle();
		assertTrue(next(lines, 5).startsWith("Connection established from /127.0.0.1"));

		LocalServers servers = new LocalServers();
		servers.httpFiles.put("/pieces", new byte[77777]);
		try {
			for (String name : new String[] {"First", "Second"}) {
				// Each test uses its name as both id and test name, so its streamed line can be
				// found by ", name,HTTP Download,".
				TestInfo test = RunSingleTestTest.test(name, "HTTP Download", "127.0.0.1/pieces");
				test.setTestName(name);
				db.addTest(test);
				db.saveData();
				Activity screen = start(HttpDownloadTest.class, new Intent().putExtra("id", name).putExtra("autoStart", "true"));
				waitFor(() -> SingleTestScreensTest.text(screen, R.id.speed).startsWith("Downloaded"), 30000);
				String line = "";
				// At most 10 lines are read, each with a limit of 10 seconds, and every line along
				// the way must start with "SC,". The check after the loop fails if the 10 lines
				// run out first.
				for (int i = 0; i < 10 && !line.contains(", " + name + ",HTTP Download,"); i++) {
					line = next(lines, 10);
					assertTrue(line, line.startsWith("SC,"));
				}
				assertTrue(line, line.contains(", " + name + ",HTTP Download,"));
			}
			// A new DatabaseHelper reads the table as it is now; it must be empty once both rows
			// are sent and Bad is dropped.
			waitFor(() -> new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllMessages().isEmpty(), 5000);
		} finally {
			// The client, the servers and the service are closed even when an assertion fails, so
			// the port is freed for later tests.
			connected.close();
			servers.stop();
			service.destroy();
		}
		waitFor(() -> {
			// The port counts as free once a new ServerSocket can bind it; a BindException means
			// the destroyed service still holds it, so the wait tries again.
			try (ServerSocket free = new ServerSocket(12345)) {
				return true;
			} catch (java.net.BindException inUse) {
				return false;
			}
		}, 2000);
	}

	/**
	 * Polls in 100 ms steps, seconds * 10 times, and calls idle before each poll so the app can go
	 * on working; for 10 seconds that is 100 polls. Throws AssertionError when no line comes.
	 */
	static String next(LinkedBlockingQueue<String> lines, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			idle();
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			if (line != null) {
				return line;
			}
		}
		throw new AssertionError("no line from the service");
	}
}
