/*
 * Extracts a zip archive into a folder, checking each entry's resolved path before writing it. One
 * 8 KB buffer is reused for every entry, and the archive is closed however the loop ends.
 */
package com.elvavik.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Unpacks every entry of the zip file below descDir, creating folders as needed.
	 */
	public static void unZipFiles(File zipFile, String descDir) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			byte[] buffer = new byte[8192];
			String canonicalDir = new File(descDir).getCanonicalPath();
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File outFile = new File(descDir, entry.getName());
				String outPath = outFile.getCanonicalPath();
				// Comparing canonical paths rejects names that climb out of descDir, such as
				// ../a.txt. The separator suffix keeps a sibling folder like /out2 from passing
				// for /out. Files extracted before the exception stay on disk.
				if (!outPath.equals(canonicalDir) && !outPath.startsWith(canonicalDir + File.separator)) {
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				outFile.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(outFile);
				try {
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
