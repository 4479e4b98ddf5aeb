/*
 * Stand-in for the jp.myem.lib framework's ImageCache (outside code): clears the files that
 * downloaded images were cached in.
 */
package jp.myem.lib.img;

import java.io.File;

public final class ImageCache {

	private ImageCache() {}

	/** Deletes every file below dir; dir itself stays. */
	public static void deleteAll(File dir) {
		File[] files = (dir == null) ? null : dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) deleteAll(f);
			f.delete();
		}
	}
}
