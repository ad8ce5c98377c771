package com.privotec.mobile.core.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The stream helpers of commons-io, plus the extraction of a zip file.
 */
public class IOUtils extends org.apache.commons.io.IOUtils {

	/**
	 * Extracts every entry of the zip under destDir, folders included.
	 */
	public static void copyFromZip(File zip, File destDir) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved against destDir, so nested names land in matching
				// subfolders.
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are made first because a file entry may come before its
					// folder entry, or have none.
					target.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					try {
						copy(in, out);
					} finally {
						// Both streams are closed even when the copy fails; the zip itself is
						// closed by the outer finally.
						closeQuietly(in);
						closeQuietly(out);
					}
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
