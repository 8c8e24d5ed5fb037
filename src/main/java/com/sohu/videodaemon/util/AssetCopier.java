/*
 * Recursively copies the wfs asset tree into the app's files folder, keeping relative paths. Files
 * that already exist are left untouched, so an updated asset does not overwrite an older copy.
 */
package com.sohu.videodaemon.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the assets under wfs/ into the files folder, leaving files already there.
 */
public final class AssetCopier {
	private Context context;

	public AssetCopier(Context context) {
		this.context = context;
	}

	public void copyWfsAssets() {
		try {
			copy("wfs");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void copy(String dir) throws IOException {
		for (String name : context.getAssets().list(dir)) {
			String path = dir + "/" + name;
			// A path counts as a directory when listing it returns entries; it is recursed into
			// rather than opened.
			if (context.getAssets().list(path).length > 0) {
				copy(path);
				continue;
			}
			File target = new File(context.getFilesDir(), path);
			// An existing target is kept, so repeat runs copy only missing files.
			if (target.exists()) {
				continue;
			}
			// Creates wfs/ and its subfolders under the files folder before writing.
			target.getParentFile().mkdirs();
			InputStream is = context.getAssets().open(path);
			OutputStream os = new FileOutputStream(target);
			// If this throws, the IOException propagates to copyWfsAssets and the remaining files
			// are not copied.
			StreamUtil.copy(is, os);
			os.close();
			is.close();
		}
	}
}
