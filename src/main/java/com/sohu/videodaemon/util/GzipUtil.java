/*
 * Inflates a gzip stream into os. Closing the GZIPInputStream also closes is, but os stays open.
 */
package com.sohu.videodaemon.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public final class GzipUtil {
	public static void decompress(InputStream is, OutputStream os) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(is);
		StreamUtil.copy(gis, os);
		gis.close();
	}
}
