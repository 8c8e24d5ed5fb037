package com.sohu.videodaemon.stat;

import java.io.File;

/**
 * Re-sends a saved URL. It is not saved again, and its file is deleted once it is sent.
 */
public final class FileDeleteTask extends StatRequest {
	private final String url;
	private final String filePath;

	public FileDeleteTask(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}

	@Override
	public String buildUrl() {
		return url;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void onSent() {
		new File(filePath).delete();
	}
}
