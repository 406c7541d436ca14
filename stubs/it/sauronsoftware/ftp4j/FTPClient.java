/*
 * Replacement for the app's own build of ftp4j's FTPClient (ftp4j is served by no registry). It
 * hands the FTP work on to commons-net. Like the app's build it takes the app's Context and test
 * number, and marks the test as timed out (ZKDatabase's TEST_TIMEOUT<n>) and aborts the transfer
 * when the data connection stalls, since the transfers poll that flag. FTPS (implicit) and FTPES
 * (explicit AUTH TLS) protect the control and data connections.
 */
package it.sauronsoftware.ftp4j;

import android.content.Context;

import com.zk.metrics.database.ZKDatabase;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.nio.channels.ClosedChannelException;

public class FTPClient {

	public static final int TYPE_BINARY = 2;
	public static final int SECURITY_FTP = 0;
	public static final int SECURITY_FTPS = 1;
	public static final int SECURITY_FTPES = 2;

	/** A data connection that moves no byte for this long counts as stalled. */
	static final long STALL_MILLIS = 15000;

	private org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
	private Context context;
	private int testNumber;
	private volatile boolean aborted;
	private volatile long lastData;
	/** The open data connection's stream, closed by an abort. */
	private volatile Closeable data;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setTestNumber(int testNumber) {
		this.testNumber = testNumber;
	}

	/** Takes effect at the next connect. */
	public void setSecurity(int security) {
		// The client is replaced even while connected. ftp4j instead throws IllegalStateException
		// if this is called after connecting.
		client = security == SECURITY_FTP ? new org.apache.commons.net.ftp.FTPClient() : new FTPSClient(security == SECURITY_FTPS);
	}

	public String[] connect(String host, int port) throws IOException {
		client.setConnectTimeout(15000);
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			String reply = client.getReplyString();
			client.disconnect();
			throw new IOException("Connection refused: " + reply);
		}
		client.enterLocalPassiveMode();
		return client.getReplyStrings();
	}

	public void login(String username, String password) throws IOException {
		// A refused login throws a plain IOException here. ftp4j reports it as an FTPException
		// carrying the reply code.
		if (!client.login(username, password)) {
			throw new IOException("Login failed: " + client.getReplyString());
		}
		if (client instanceof FTPSClient) {
			((FTPSClient) client).execPBSZ(0);
			((FTPSClient) client).execPROT("P");
		}
	}

	/** The app asks only for TYPE_BINARY. */
	public void setType(int type) throws IOException {
		// The argument is ignored and binary is always set. ftp4j switches to whichever type is
		// given, textual or automatic included.
		client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	public void changeDirectory(String path) throws IOException {
		if (!client.changeWorkingDirectory(path)) {
			throw new IOException("Can't change directory: " + client.getReplyString());
		}
	}

	public FTPFile[] list(String fileSpec) throws IOException {
		org.apache.commons.net.ftp.FTPFile[] entries = client.listFiles(fileSpec);
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// Only each entry's size is carried over. ftp4j's FTPFile also gives the name, type
			// and modification date.
			files[i] = new FTPFile(entries[i].getSize());
		}
		return files;
	}

	/** Downloads the remote file into localFile, blocking until the transfer ends. */
	public void download(String remoteFile, File localFile, long restartAt, FTPDataTransferListener listener)
			throws IOException {
		client.setRestartOffset(restartAt);
		InputStream in = client.retrieveFileStream(remoteFile);
		if (in == null) {
			throw new IOException("Can't download " + remoteFile + ": " + client.getReplyString());
		}
		data = in;
		OutputStream out = new FileOutputStream(localFile, restartAt > 0);
		try {
			transfer(in, out, listener);
		} finally {
			out.close();
			in.close();
		}
	}

	/** Uploads the stream as remoteName, blocking until the transfer ends. */
	public void upload(String remoteName, InputStream in, long restartAt, long streamOffset,
			FTPDataTransferListener listener) throws IOException {
		client.setRestartOffset(restartAt);
		if (streamOffset > 0) {
			in.skip(streamOffset);
		}
		OutputStream out = client.storeFileStream(remoteName);
		if (out == null) {
			throw new IOException("Can't upload " + remoteName + ": " + client.getReplyString());
		}
		data = out;
		transfer(in, out, listener);
	}

	private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener) throws IOException {
		aborted = false;
		lastData = System.currentTimeMillis();
		Thread watchdog = startWatchdog();
		listener.started();
		byte[] buffer = new byte[16384];
		try {
			for (int n; !aborted && (n = read(in, buffer)) != -1;) {
				out.write(buffer, 0, n);
				lastData = System.currentTimeMillis();
				listener.transferred(n);
			}
			out.close();
		} catch (IOException e) {
			if (aborted) {
				listener.aborted();
				return;
			}
			listener.failed();
			throw e;
		} finally {
			watchdog.interrupt();
		}
		if (aborted) {
			listener.aborted();
			return;
		}
		if (!client.completePendingCommand()) {
			listener.failed();
			throw new IOException("Transfer failed: " + client.getReplyString());
		}
		listener.completed();
	}

	private int read(InputStream in, byte[] buffer) throws IOException {
		try {
			return in.read(buffer);
		} catch (ClosedChannelException closed) {
			// the upload's channel was closed by the listener once all bytes were counted
			return -1;
		}
	}

	private Thread startWatchdog() {
		Thread watchdog = new Thread() {
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(1000);
						if (System.currentTimeMillis() - lastData > STALL_MILLIS && context != null) {
							ZKDatabase.createDatabase(context);
							ZKDatabase.instance().setTimeoutStatus("true", testNumber);
							abortCurrentDataTransfer(true);
							return;
						}
					}
				} catch (InterruptedException e) {
					// transfer ended
				} catch (IOException e) {
					// the control connection is gone too
				}
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
		return watchdog;
	}

	/** Stops a running download or upload; callable from another thread or from the listener. */
	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException {
		aborted = true;
		Closeable open = data;
		if (open != null) {
			try {
				open.close();
			} catch (IOException e) {
				// already closed
			}
		}
		if (sendAborCommand && client.isConnected()) {
			client.abort();
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IOException {
		aborted = true;
		try {
			if (sendQuitCommand && client.isConnected()) {
				client.logout();
			}
		} catch (SocketException e) {
			// already closed
		} finally {
			client.disconnect();
		}
	}

	public boolean isConnected() {
		return client.isConnected();
	}
}
