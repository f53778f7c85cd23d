/*
 * Unpacks every entry of a zip file into a folder, streaming each entry through a 1 KB buffer.
 * resolveEntry turns each entry name into a canonical path and throws when that path would leave
 * the folder, which ends the extraction with false. Files written before a failure stay on disk.
 */
package com.evdatix.latihansoalsma.data;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	
	/**
	 * Returns true only when every entry has been written; any IOException is printed and gives
	 * false.
	 */
	public boolean extractZip(String file, String folder) {
		boolean result = false;
		

		FileInputStream fis;
		ZipInputStream zis = null;
		FileOutputStream fout = null;
		try {
			
			fis = new FileInputStream(file);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[1024];
			
			while ((ze = zis.getNextEntry()) != null) {
				
				String filename = ze.getName();
				
				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					File fmd = resolveEntry(folder, filename);
					fmd.mkdirs();
					continue;
				}
				
				File target = resolveEntry(folder, filename);
				// an entry may name a subfolder that has no entry of its own
				target.getParentFile().mkdirs();
				fout = new FileOutputStream(target);
				
				// A return of -1 from read marks the end of the current entry, not of the whole
				// archive.
				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}
				
				fout.close();
				zis.closeEntry();
			}
			
			zis.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing here covers an exception thrown mid-entry; closing a stream that the
				// loop already closed does no harm.
				if (fout != null) fout.close();
				if (zis != null) zis.close();
			} catch (IOException e) {
			}
		}
		
		return result;
	}

	/**
	 * Both paths are canonicalized, so ".." and symbolic links are resolved before the comparison.
	 * For example, "../x.txt" under "/data/q" resolves to "/data/x.txt", which does not start with
	 * "/data/q/" and is rejected. The separator is appended so that "/data/q2/a" does not pass as
	 * inside "/data/q".
	 */
	private static File resolveEntry(String folder, String filename) throws IOException {
		File base = new File(folder + File.separator).getCanonicalFile();
		File target = new File(folder + File.separator + filename).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry outside target folder: " + filename);
		}
		return target;
	}

}
