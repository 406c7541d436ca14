/*
 * Wraps the output stream handed to writeTo, so every byte the multipart body writes also advances
 * a running count passed to the listener.
 */
package com.zk.metrics.test;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A multipart entity that reports the running total of bytes written, on the writing thread. */
public class CustomMultiPartEntity extends MultipartEntity {

	public static interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// Starts at 0 on each writeTo call, so a repeated write counts again from zero.
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Forwards the whole array at once; FilterOutputStream's own array write would go
				// through write(int) byte by byte. Example: a 4096-byte write reports once, with
				// the total raised by 4096.
				out.write(b, off, len);
				transferred += len;
				// Reported after the write returns, so the total never exceeds what reached the
				// stream.
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
