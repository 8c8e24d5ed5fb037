/*
 * Downloads the file at the given URL into sohudrama.apk on external storage, keeping the
 * connection, streams and progress counters in fields of UpdateActivity. Progress goes to the
 * activity's handler as message codes: 0 once the content length is read, 1 after each chunk is
 * written, and 2 after the copy ends without an I/O error. UpdateHandler reads fileLength and
 * downloadedLength to draw progress, and on code 2 opens the file. If the URL is malformed or the
 * connection fails, run returns before any message is sent.
 */
package com.sohu.videodaemon.ui;

import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadThread extends Thread {
	private UpdateActivity activity;
	private String url;

	DownloadThread(UpdateActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void run() {
		// Reset first so that UpdateHandler, which only draws a percent while fileLength is
		// positive, shows nothing until the server's length is known.
		activity.fileLength = 0;
		try {
			URL mURL = new URL(url);
			activity.connection = mURL.openConnection();
			// After 10000 ms without data a read throws IOException, so a stalled download ends
			// through the catch below instead of blocking.
			activity.connection.setReadTimeout(10000);
			activity.inputStream = activity.connection.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		activity.filePath = Environment.getExternalStorageDirectory() + "/" + "sohudrama.apk";
		// An apk File already held by the activity is reused; a new one is built only when the
		// field is null.
		if (activity.apk == null) {
			activity.apk = new File(activity.filePath);
		}
		if (!activity.apk.exists()) {
			try {
				activity.apk.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		activity.downloadedLength = 0;
		Message message = new Message();
		try {
			if (activity.outputStream == null)
				activity.outputStream = new FileOutputStream(activity.apk);

			byte[] buffer = new byte[1024];
			activity.fileLength = activity.connection.getContentLength();
			message.what = 0;
			activity.handler.sendMessage(message);

			// A length of -1 (none sent, e.g. chunked) reads until the stream ends.
			while (activity.fileLength < 0 || activity.downloadedLength < activity.fileLength) {
				int readCount = activity.inputStream.read(buffer);
				if (readCount >= 0) {
					// Example: for a 2500-byte file, reads of 1024, 1024 and 452 bytes bring
					// downloadedLength to 2500, and the loop stops.
					activity.downloadedLength += readCount;
					activity.outputStream.write(buffer, 0, readCount);

					// A new Message is needed for each send, because a Message already queued
					// belongs to the handler's queue.
					Message message2 = new Message();
					message2.what = 1;
					activity.handler.sendMessage(message2);
				} else {
					// stream ended, before the announced length if one was sent
					break;
				}
			}

			if (activity.outputStream != null) {
				activity.outputStream.flush();
				activity.outputStream.close();
				activity.inputStream.close();
			}

			// Sent only when no IOException reached the catch blocks; UpdateHandler then opens the
			// file and finishes the activity.
			Message message2 = new Message();
			message2.what = 2;
			activity.handler.sendMessage(message2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (activity.outputStream != null)
					activity.outputStream.close();
				activity.inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
