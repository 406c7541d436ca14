/* Replacement for ftp4j's FTPFile: an entry of a directory listing. */
package it.sauronsoftware.ftp4j;

/**
 * Carries only a size, unlike ftp4j's FTPFile, which also gives the entry's name, type and
 * modification date.
 */
public class FTPFile {

	private final long size;

	FTPFile(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}
}
