/*
 * Reads host, port and protocol on the UI thread, then connects on a worker thread. A successful
 * connect starts a receiver thread that appends incoming text to the output view through
 * runOnUiThread. connect, send and close all lock the activity, so the socket fields change under
 * one lock. Each connect first closes the previous socket, which ends its receiver quietly.
 */
package com.zk.metrics.netcat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zk.metrics.R;
import com.zk.metrics.ZKActivity;
import com.zk.metrics.View_Settings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A netcat-style client: connect to a host and port over TCP or UDP, send text, show what comes back. */
public class NetCatActivity extends ZKActivity {

	private EditText host, port, input;
	private RadioButton udp;
	private TextView output;
	/**
	 * After a successful connect exactly one of these is set; both null means not connected.
	 */
	private Socket tcpSocket;
	private DatagramSocket udpSocket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_netcat);

		setHeader("NetCat Test");

		host = (EditText) findViewById(R.id.host);
		port = (EditText) findViewById(R.id.port);
		input = (EditText) findViewById(R.id.input);
		udp = (RadioButton) findViewById(R.id.udp);
		output = (TextView) findViewById(R.id.output);

		findViewById(R.id.btnConnect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views are read here on the UI thread; the worker gets only the copied strings.
				final String h = host.getText().toString().trim();
				final String p = port.getText().toString().trim();
				final boolean overUdp = udp.isChecked();
				new Thread() {
					@Override
					public void run() {
						connect(h, p, overUdp);
					}
				}.start();
			}
		});

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends a newline so a line-oriented peer sees each send as one line.
				final String text = input.getText().toString() + "\n";
				new Thread() {
					@Override
					public void run() {
						send(text);
					}
				}.start();
			}
		});
	}

	private synchronized void connect(String h, String p, boolean overUdp) {
		// Closing first makes the old receiver's read fail; its socket is then closed, so it exits
		// without printing an error.
		close();
		try {
			// parseInt throws on an empty or non-numeric port, and InetSocketAddress throws on one
			// outside 0 to 65535; both end in "Connection failed".
			InetSocketAddress address = new InetSocketAddress(h, Integer.parseInt(p));
			if (overUdp) {
				udpSocket = new DatagramSocket();
				// A UDP connect only fixes the peer and sends nothing, so it succeeds even when
				// nothing listens.
				udpSocket.connect(address);
			} else {
				tcpSocket = new Socket();
				// Waits at most 10 s for the TCP handshake.
				tcpSocket.connect(address, 10000);
			}
			show("Connected to " + h + ":" + p + (overUdp ? " (UDP)" : " (TCP)") + "\n");
			// The receiver gets these copies, so it keeps reading its own socket after a later
			// connect replaces the fields.
			final Socket tcp = tcpSocket;
			final DatagramSocket datagrams = udpSocket;
			new Thread() {
				@Override
				public void run() {
					receive(tcp, datagrams);
				}
			}.start();
		} catch (Exception e) {
			show("Connection failed: " + e + "\n");
		}
	}

	private void receive(Socket tcp, DatagramSocket datagrams) {
		byte[] buffer = new byte[4096];
		try {
			if (tcp != null) {
				InputStream in = tcp.getInputStream();
				// read returns -1 when the peer closes its side, which leads to the "Connection
				// closed" line.
				for (int n; (n = in.read(buffer)) != -1;) {
					show(new String(buffer, 0, n, "UTF-8"));
				}
				show("Connection closed\n");
			} else {
				// UDP has no end of stream; this loop ends only when receive throws, for example
				// after close().
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					datagrams.receive(packet);
					show(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			// An exception on a socket that is already closed is the normal end and is not shown.
			if (!(tcp != null ? tcp.isClosed() : datagrams.isClosed())) {
				show("Connection error: " + e + "\n");
			}
		}
	}

	private synchronized void send(String text) {
		try {
			byte[] data = text.getBytes("UTF-8");
			// TCP is checked first; connect leaves at most one field set.
			if (tcpSocket != null) {
				OutputStream out = tcpSocket.getOutputStream();
				out.write(data);
				out.flush();
			} else if (udpSocket != null) {
				// The packet carries no address; the connected socket supplies the peer.
				udpSocket.send(new DatagramPacket(data, data.length));
			} else {
				show("Not connected\n");
			}
		} catch (Exception e) {
			show("Send failed: " + e + "\n");
		}
	}

	/**
	 * Called from worker threads, so the append is posted to the UI thread.
	 */
	private void show(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				output.append(text);
			}
		});
	}

	private synchronized void close() {
		try {
			if (tcpSocket != null) {
				tcpSocket.close();
			}
			if (udpSocket != null) {
				udpSocket.close();
			}
		} catch (Exception e) {
			// already closed
		}
		// Nulled even when a close threw, so a later send reports "Not connected".
		tcpSocket = null;
		udpSocket = null;
	}

	@Override
	protected void onDestroy() {
		// Closing here makes the receiver threads end when the screen goes.
		close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		open(View_Settings.class);
	}
}
