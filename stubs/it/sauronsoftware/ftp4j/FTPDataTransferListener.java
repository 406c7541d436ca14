/*
 * Replacement for ftp4j's transfer listener (ftp4j is served by no registry). The client calls it
 * on the thread that runs the transfer.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

	void started();

	/** length: the bytes of this chunk. */
	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
