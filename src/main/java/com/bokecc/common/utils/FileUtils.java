/*
 * Reads text files and writes byte arrays to files, optionally gzip-compressed or appended. Both
 * methods are static synchronized, so they lock on the class and never run at the same time.
 * writeFile reports failure only through FileWriteException codes: 1 when the target cannot be
 * written, 3 when free space is too small, and 2 for any other exception.
 */
package com.bokecc.common.utils;

import com.bokecc.common.exception.FileWriteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;

public class FileUtils {

	/**
	 * Appends "\n" after every line, so a file without a final newline still gains one; a
	 * directory yields an empty string.
	 */
	public synchronized static String readFile(File fileName) throws FileNotFoundException, IOException {
		String res = "";
		if (!fileName.isDirectory()) {
			FileInputStream fis = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			try {
				while ((line = br.readLine()) != null) {
					res += line + "\n";
				}
			} finally {
				fis.close();
			}
		}
		return res;
	}

	/* 写入文件：gzip 为 true 时压缩写入，isBwrite 为 true 时追加写入 */
	public synchronized static void writeFile(byte[] bytes, String dir, String file, boolean gzip, boolean isBwrite) throws FileWriteException {

		FileOutputStream out = null;
		GZIPOutputStream gout = null;
		try {
			File createfile = new File(dir);
			if (!createfile.exists())
				createfile.mkdirs();
			// Free space must be strictly larger than the data, so 4,096 free bytes with 4,096
			// bytes to write gives code 3.
			if (DeviceUtils.getAvailableSpace(dir) > bytes.length) {
				// dir and file are joined with no separator, so dir must end with one, as in
				// "/a/b/" + "x.log".
				File fl = new File(dir + file);
				if (isBwrite) {
					if (!fl.exists())
						fl.createNewFile();
				} else {
					if (fl.exists())
						fl.delete();
					fl.createNewFile();
				}

				if (fl.exists() && fl.canWrite()) {
					out = new FileOutputStream(fl, isBwrite);
					if (!gzip) {
						out.write(bytes);
						out.flush();
					} else {
						gout = new GZIPOutputStream(out);
						gout.write(bytes);
						// Writes the gzip trailer here, so that a failure to write it is code 2.
						gout.finish();
					}
				} else
					throw new FileWriteException(1);
			} else
				throw new FileWriteException(3);
		} catch (FileWriteException e) {
			throw e;
		} catch (Exception e) {
			throw new FileWriteException(2);
		} finally {
			try {
				// gout is closed first, so that it closes out too.
				if (gout != null)
					gout.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
