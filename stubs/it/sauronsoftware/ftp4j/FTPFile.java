/* Replacement for ftp4j's FTPFile: an entry of a directory listing. */
package it.sauronsoftware.ftp4j;

public class FTPFile {

	private final String name;
	private final long size;

	FTPFile(String name, long size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
