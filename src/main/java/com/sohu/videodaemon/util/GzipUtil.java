package com.sohu.videodaemon.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public final class GzipUtil {
	public static void decompress(InputStream is, OutputStream os) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(is);
		byte[] buffer = new byte[1024];
		int count;
		while ((count = gis.read(buffer)) > 0) {
			os.write(buffer, 0, count);
		}
		gis.close();
	}
}
