package com.sohu.videodaemon.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamUtil {
	/** Copies what is left of is into os; closes neither. */
	static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		while ((count = is.read(buffer)) > 0) {
			os.write(buffer, 0, count);
		}
	}
}
