/*
 * Static helpers for reading and writing properties files, whole text files, trimmed line arrays
 * and "key = value" map files, plus listing, walking, copying, moving and deleting files and
 * directories, size formatting, gunzip and zipping a directory tree. Most methods catch exceptions
 * and signal failure through false, "", an empty array or null rather than throwing. The map-file
 * methods build on readTextFileArr and writeTextFile in the platform default charset. The
 * recursive tree methods combine getFiles and getSubdirs, join paths with '/', and catch the
 * NullPointerException that getFiles raises for a path it cannot list. writeZipFile collects
 * entries with the File-based getAllFiles and writes each regular file through addFileToZip.
 */
package com.alvario.jahaslib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unused")
public class LibFile {
	/**
	 * Returns null, not an empty Properties, when the file cannot be opened or parsed;
	 * readProperty depends on that null to return "". The finally block closes the stream when
	 * load throws.
	 */
	public static Properties readProperties(String filename) {
		Properties props = new Properties();
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(new File(filename));
			props.load(fis);
			fis.close();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (Exception e) {
			}
		}		
		
		return props;
	}
	
	/**
	 * A missing key makes get return null, which is handed to Lib.null2str; the cast means a
	 * non-String value would throw ClassCastException.
	 */
	public static String readProperty(String filename, String key) {
		Properties props = readProperties(filename);
		if (props == null) return "";
		
		String val = (String)props.get(key);
		
		return Lib.null2str(val);
	}
	
	/**
	 * The true flag opens in append mode, creating the file if absent; any failure, including an
	 * unknown charset name, returns false, and try-with-resources flushes the writer before true
	 * is returned.
	 */
	public static boolean appendTextFile(String filename, String text, String charset) {
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, true), charset))) {
			out.write(text);
		}
		catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	public static boolean appendTextFile(String filename, String text) {
		return appendTextFile(filename, text, Charset.defaultCharset().toString());
	}
	
	/**
	 * Without the append flag FileOutputStream truncates any existing content before writing.
	 */
	public static boolean writeTextFile(String filename, String text, String charset) {
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), charset))) {
			out.write(text);
		}
		catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	public static boolean writeTextFile(String filename, String text) {
		return writeTextFile(filename, text, Charset.defaultCharset().toString());
	}
	
	/**
	 * Makes a single read call into a char buffer sized by the file's byte length and builds the
	 * string from the chars that call delivered; an empty file gives a zero-length buffer, read
	 * returns 0 and the result is "", and any exception also yields "".
	 */
	public static String readTextFile(String filename, String charset) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), charset))) {
			char[] buf = new char [(int) new File(filename).length()];
			
			int len = in.read(buf, 0, buf.length);
			
			return new String(buf, 0, len);
		}
		catch (Exception e) {
		}

		return "";
	}
	
	public static String readTextFile(String filename) {
		return readTextFile(filename, Charset.defaultCharset().toString());
	}
	
	/**
	 * Each line is trimmed; a missing file yields an empty array, and an error part way through
	 * keeps the lines read so far.
	 */
	public static String[] readTextFileArr(String filename, String charset) {
		List<String> list = new ArrayList<>();
		String line = null;
		
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), charset))) {
			while ((line = in.readLine()) != null) {
				list.add(line.trim());
			}
		} catch (Exception e) {
		}

		return list.toArray(new String[0]);
	}
	
	public static String[] readTextFileArr(String filename) {
		return readTextFileArr(filename, Charset.defaultCharset().toString());
	}
	
	/**
	 * Returns the value from the first line whose key equals key. Example: "port = 8080" splits on
	 * \s*=\s* into ["port","8080"] and gives "8080"; "port =" trims to "port =" and splits into
	 * ["port"] because trailing empty strings are dropped, giving ""; "a = b = c" has three parts
	 * and also gives "".
	 */
	public static String readMapFileVal(String filename, String key) {
		String[] arr  = readTextFileArr(filename);
		String[] parts = null;
		
		for (String line : arr) {
			line = line.trim();
			
			// skip lines without '='
			if (line.indexOf('=') == -1) continue;
			
			parts = line.split("\\s*=\\s*");
			if (parts.length <= 0) continue;
				
			if (parts[0].equals(key)) {
				if (parts.length == 2) {
					return parts[1];
				}
				else {
					return "";
				}
			}
		}
		
		return "";
	}
	
	/**
	 * A later line with the same key overwrites an earlier one through HashMap.put, and lines
	 * splitting into three or more parts are dropped.
	 */
	public static Map<String,String> readMapFile(String filename) {
		Map<String,String> map = new HashMap<>();
		String[] arr  = readTextFileArr(filename);
		
		for (String line : arr) {
			line = line.trim();
			
			// skip lines without '='
			if (line.indexOf('=') == -1) continue;
			String[] parts = line.split("\\s*=\\s*");
			
			if (parts.length == 1) {
				map.put(parts[0], "");
			}
			else if (parts.length == 2) {
				map.put(parts[0], parts[1]);
			}
		}
		
		return map;
	}
	
	/**
	 * Lines follow the iteration order of the given map; the final trim removes the last newline,
	 * and the file is rewritten with the default charset.
	 */
	public static boolean writeMapFile(String filename, Map<String,String> map) {
		StringBuilder sb = new StringBuilder();
		
		for (String key : map.keySet()) {
			String val = Lib.null2str(map.get(key));
			sb.append(String.format("%s = %s\n", key, val)); 
		}
		
		return writeTextFile(filename, sb.toString().trim());
	}
	
	/**
	 * Rewrites the whole file, replacing every line whose key part equals key, not just the first
	 * as readMapFileVal reads. A line without '=' splits into the whole line, so a bare line equal
	 * to key is replaced too; with no match the pair is appended, and a missing file ends up
	 * holding only that pair.
	 */
	public static boolean writeMapFileVal(String filename, String key, String val) {
		StringBuilder sb = new StringBuilder();
		String[] arr  = readTextFileArr(filename);
		String[] parts = null;
		
		boolean replaceFlag = false;
		
		for (String line : arr) {
			line = line.trim();
			parts = line.split("\\s*=\\s*");

			if (parts.length > 0 && parts[0].equals(key)) {
				line = String.format("%s = %s", key, val);
				replaceFlag = true;
			}
			
			sb.append(line);
			sb.append('\n');
		}
		
		if (!replaceFlag) {
			sb.append(String.format("%s = %s", key, val));
		}
		
		return writeTextFile(filename, sb.toString().trim());
	}
	
	/**
	 * Returns bare entry names, not paths; a non-directory or unlistable path gives an empty
	 * array.
	 */
	public static String[] getSubdirs(String dirname) {
		File f = new File(dirname);
		if (!f.isDirectory()) return new String[] {};
		
		String[] files = f.list();
		if (files == null) return new String[] {};
		
		List<String> resFiles = new ArrayList<String>();
		
		String filename = "";
		
		File temp = null;
		for (String file : files) {
			filename = dirname + '/' + file;
			temp = new File(filename);
			if (temp.isDirectory()) {
				resFiles.add(file);
			}
		}
		
		String[] strArr = new String[resFiles.size()];
		resFiles.toArray(strArr);
		
		return strArr;
	}
	
	/**
	 * The backslash separator is used only when the entry name itself contains a backslash;
	 * otherwise '/' joins dir and name.
	 */
	public static String[] getSubdirsWithPath(String dir) {
		String[] arr = getSubdirs(dir);
		for (int i=0; i<arr.length; i++) {
			if (arr[i].indexOf('\\') > -1) {
				arr[i] = dir + '\\' + arr[i];
			}
			else {
				arr[i] = dir + '/' + arr[i];
			}
		}
		
		return arr;
	}
	
	/**
	 * Unlike getFiles, this checks for a directory first and returns dir + '/' + name rather than
	 * bare names.
	 */
	public static String[] getFilesWithPath(String dir) {
		File f = new File(dir);
		if (!f.isDirectory()) return new String[] {};
		
		String[] files = f.list();
		if (files == null) return new String[] {};
		
		List<String> resFiles = new ArrayList<String>();
		
		String filename = "";
		
		File temp = null;
		for (String file : files) {
			filename = dir + '/' + file;
			temp = new File(filename);
			if (temp.isFile()) {
				resFiles.add(filename);
			}
		}
		
		String[] strArr = new String[resFiles.size()];
		resFiles.toArray(strArr);
		
		return strArr;
	}
	
	/**
	 * A return inside try still runs the finally block, so the stream is closed on success and on
	 * failure; exceptions are printed to standard output.
	 */
	public static boolean writeProperties(String filename, Properties props) {
		OutputStream out = null;
		
		try {
			File f = new File(filename);
            out = new FileOutputStream(f);
            
            props.store(out, null);
            
            return true;
		} catch (Exception e) {
			System.out.println(e);
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}		
	}
	
	public static long getFileSize(String filename) {
		File f = new File(filename);
		return f.length();
	}
	
	/**
	 * Example: 1536 gives 1.5 and ".00" formats it as "1.50KB"; 3145728 gives "3.00MB"; 500 gives
	 * "500" with no unit.
	 */
	public static String fmtFileSize(long fileSize) {
		String res = "";
		
		if (fileSize >= 1024 * 1024) {		// 1KB * 1KB
			double d = fileSize / (1024.0 * 1024.0);
			DecimalFormat fmt = new DecimalFormat(".00");
			return fmt.format(d) + "MB";
		}
		else if (fileSize >= 1024){
			double d = fileSize / 1024.0;
			DecimalFormat fmt = new DecimalFormat(".00");
			return fmt.format(d) + "KB";
		}
		else {
			res = String.valueOf(fileSize);
		}
		
		return res;
	}
	
	public static boolean isFile(String filename) {
		File f = new File(filename);
		
		return f.isFile();
	}
	
	public static boolean isDir(String dirname) {
		File f = new File(dirname);
		
		return f.isDirectory();
	}
	
	public static String getParentPath(String path) {
		File f = new File(path);
		
		return f.getParent();
	}
	
	public static String getFilename(String path) {
		File f = new File(path);
		
		return f.getName();
	}
	
	/**
	 * The last '.' anywhere in the path counts, even one in a directory name; a path without '.'
	 * makes pos -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String getFilenameWithoutExtension(String path) {
		int pos = path.lastIndexOf(".");
		
		return path.substring(0, pos);
	}
	
	/**
	 * With no '.', pos + 1 is 0 and the whole path is returned.
	 */
	public static String getFileExtension(String path) {
		int pos = path.lastIndexOf(".");
		
		return path.substring(pos + 1);
	}
	
	public static String getAbsolutePath(String path) {
		File f = new File(path);
		
		return f.getAbsolutePath();
	}	
	
	/**
	 * Reads only the final bufLen bytes, decodes them with the "ms949" charset, trims and returns
	 * the last line. Example: a tail of "a\r\nb\r\n" trims to "a\r\nb" and gives "b". A file
	 * shorter than bufLen makes the seek offset negative, which throws and returns "".
	 */
	public static String getLastLine(String filename, int bufLen) {
		RandomAccessFile raf = null;

		byte[] buf;

		try {
			raf = new RandomAccessFile(filename, "r");
			raf.seek(raf.length() - bufLen);
			buf = new byte[bufLen];
			raf.readFully(buf);
			raf.close();

			String temp = new String(buf, "ms949").trim();
			
			String[] arr = temp.split("\r?\n");

			return arr[arr.length - 1];
		}
		catch(Exception e) {
		}
		finally {
			try {
				if (raf != null) raf.close();
			}
			catch(Exception e) {
			}
		}

		return "";
	}
	
	/**
	 * Refuses when the source is missing or the destination exists, then copies in 1024-byte
	 * chunks; a directory source passes the exists check but fails to open, returning false.
	 */
	public static boolean cp(String srcFile, String dstFile) {
		File in = new File(srcFile);
		File out = new File(dstFile);
		
		if (!in.exists()) return false;
		if (out.exists()) return false;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			fis = new FileInputStream(in);
			fos = new FileOutputStream(out);
			
			byte[] buf = new byte[1024];
			int i = 0;
			
			while((i=fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
		}
		catch (Exception e) {
			return false;
		}
		finally {
			try {
				if (fis != null) fis.close();
				if (fos != null) fos.close();			
			}
			catch (Exception e) {
			}
		}
		
		return true;
	}
	
	/**
	 * With overwriteFlag true an existing destination is truncated by FileOutputStream and
	 * rewritten.
	 */
	public static boolean cp(String srcFile, String dstFile, boolean overwriteFlag) {
		File in = new File(srcFile);
		File out = new File(dstFile);
		
		if (!in.exists()) return false;
		if (!overwriteFlag && out.exists()) return false;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			fis = new FileInputStream(in);
			fos = new FileOutputStream(out);
			
			byte[] buf = new byte[1024];
			int i = 0;
			
			while((i=fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
		}
		catch (Exception e) {
			return false;
		}
		finally {
			try {
				if (fis != null) fis.close();
				if (fos != null) fos.close();			
			}
			catch (Exception e) {
			}
		}
		
		return true;
	}
	
	/**
	 * mkdirs also creates missing parents and returns false when the directory already exists.
	 */
	public static boolean mkdir(String dirname) {
		File f = new File(dirname);
		return f.mkdirs();
	}
	
	public static boolean mv(String srcFile, String dstFile) {
		File f = new File(srcFile);
		return f.renameTo(new File(dstFile));
	}
	
	public static boolean unlink(String filename) {
		File f = new File(filename);
		return f.delete();
	}
	
	/**
	 * File.delete removes only an empty directory; rmAll handles non-empty trees.
	 */
	public static boolean rmdir(String dirname) {
		File f = new File(dirname);
		return f.delete();
	}
	
	/**
	 * File.list returns null when dirpath is not a listable directory.
	 */
	public static String[] getDirContents(String dirpath) {
		File f = new File(dirpath);
		return f.list();
	}
	
	/**
	 * There is no directory check, so a path that cannot be listed makes files null and the
	 * for-each throws NullPointerException, which the recursive callers catch.
	 */
	public static String[] getFiles(String dirpath) {
		File f = new File(dirpath);
		
		String[] files = f.list();
		ArrayList<String> resFiles = new ArrayList<String>();
		
		String filename = "";
		
		File temp = null;
		for (String file : files) {
			filename = dirpath + '/' + file;
			temp = new File(filename);
			if (temp.isFile()) {
				resFiles.add(file);
			}
		}
		
		String[] strArr = new String[resFiles.size()];
		resFiles.toArray(strArr);
		
		return strArr;
	}
	
	/**
	 * Depth-first: this directory's files are added before descending into each subdirectory.
	 */
	public static void _getAllFiles(String dirpath, ArrayList<String> resFiles) {
		String[] files = getFiles(dirpath);

		for (String file : files) {
			resFiles.add(dirpath + '/' + file);
		}
		
		// process subdir
		String[] subdirs = getSubdirs(dirpath);
		
		for (String subdir : subdirs) {
			_getAllFiles(dirpath + '/' + subdir, resFiles);
		}
	}
	
	/**
	 * A NullPointerException at any depth discards everything collected and returns an empty
	 * array.
	 */
	public static String[] getAllFiles(String dirpath) {
		ArrayList<String> files = new ArrayList<String>();
		
		try {
			_getAllFiles(dirpath, files);
		}
		catch (NullPointerException npe) {
			return new String[] {};
		}
		
		String[] strArr = new String[files.size()];
		files.toArray(strArr);
		
		return strArr;
	}
	
	/**
	 * Matching is case-sensitive on "." + extension. Example: extension "txt" matches "a.txt" but
	 * not "a.TXT".
	 */
	public static void _getAllFilesByExtension(String dirpath, String extension, ArrayList<String> resFiles) {
		String[] files = getFiles(dirpath);
		String temp = "." + extension;

		for (String file : files) {
			if (file.endsWith(temp)) {
				resFiles.add(dirpath + '/' + file);
			}
		}
		
		// process subdir
		String[] subdirs = getSubdirs(dirpath);
		
		for (String subdir : subdirs) {
			_getAllFilesByExtension(dirpath + '/' + subdir, extension, resFiles);
		}
	}
	
	public static String[] getAllFilesByExtension(String dirpath, String extension) {
		ArrayList<String> files = new ArrayList<String>();
		
		try {
			_getAllFilesByExtension(dirpath, extension, files);
		}
		catch (NullPointerException npe) {
			return new String[] {};
		}
		
		String[] strArr = new String[files.size()];
		files.toArray(strArr);
		
		return strArr;
	}
	
	/**
	 * dstPath must already exist. Because cp refuses an existing target and mkdir fails on an
	 * existing directory, any collision returns false, and copying stops at the first failure,
	 * leaving what was already copied.
	 */
	public static boolean cpAll(String srcPath, String dstPath) {
		String srcFile = "";
		String tgtFile = "";
		
		String srcDir = "";
		String tgtDir = "";
		
		String[] files = null;
		String[] subdirs = null;
		
		// get files
		try {
			files = LibFile.getFiles(srcPath);
		}
		catch (NullPointerException npe) {
			return false;
		}

		// copy all files
		for (String file : files) {
			srcFile = srcPath + '/' + file;
			tgtFile = dstPath + '/' + file;
			
			if (!LibFile.cp(srcFile, tgtFile)) {
				return false;
			}
		}
		
		// initialize for subdir
		subdirs = LibFile.getSubdirs(srcPath);
		for (String subdir : subdirs) {
			srcDir = srcPath + '/' + subdir;
			tgtDir = dstPath + '/' + subdir;
			
			// create subdir
			if (!new File(tgtDir).mkdir()) {
				return false;
			}
			
			if (!cpAll(srcDir, tgtDir)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Files go first, then each subdirectory recursively, and finally dirpath itself, which
	 * File.delete can only remove once it is empty.
	 */
	public static boolean rmAll(String dirpath) {
		String[] files = null;
		String[] subdirs = null;
		
		// get files
		try {
			files = LibFile.getFiles(dirpath);
		}
		catch (NullPointerException npe) {
			return false;
		}
		
		// delete all files
		String fn = "";
		for (String file : files) {
			fn = dirpath + '/' + file;
			if (!new File(fn).delete()) {
				return false;
			}
		}
		
		// delete subdir
		subdirs = LibFile.getSubdirs(dirpath);
		for (String subdir : subdirs) {
			fn = dirpath + '/' + subdir;
			if (!rmAll(fn)) {
				return false;
			}
		}
		
		// delete this
		return new File(dirpath).delete();		
	}
	
	/**
	 * process gunzip
	 * 
	 * @param	srcFile		gzip filename
	 * @param	dstFile		unzip result filename
	 * @return	false when reading or writing fails; dstFile may then hold partial output
	 */
	public static boolean gunzip(String srcFile, String dstFile) {
		InputStream in = null;
		OutputStream out = null;
		
		try {
			in = new BufferedInputStream(new GZIPInputStream(new FileInputStream(srcFile)));
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			
			byte[] buf = new byte[1024];
			int len = 0;
			
			// read returns -1 at end of stream, ending the loop; flush pushes buffered bytes out
			// before close.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
		}
		catch (Exception ex) {
			return false;
		}
		finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (Exception ex) {
			}
		}
		
		return true;
	}
	
	/**
	 * Adds directories as well as files, in pre-order; listFiles returns null for a path it cannot
	 * list, which makes the loop throw NullPointerException.
	 */
	public static void getAllFiles(File dir, List<File> fileList) {
		File[] files = dir.listFiles();
		
		for (File file : files) {
			fileList.add(file);
			if (file.isDirectory()) getAllFiles(file, fileList);
		}
    }

    /**
     * Errors are only printed and nothing is returned; only regular files are added, so empty
     * directories produce no entries.
     */
    public static void writeZipFile(String dirname, String zfname){
		try {
			File dir = new File(dirname);			
			if (!dir.isDirectory()) return;
			
			List<File> fileList = new ArrayList<>();
			getAllFiles(dir, fileList);
			
			// Try-with-resources closes zos before fos, which finishes the archive before the file
			// stream closes.
			try (FileOutputStream fos = new FileOutputStream(zfname);
					ZipOutputStream zos = new ZipOutputStream(fos)) {
				for (File file : fileList) {
					if (!file.isDirectory()) {
						addFileToZip(dir, file, zos);
					}
				}
			}
        }
        catch (Exception e) {
        	System.out.println(e);
        }
    }

	public static void addFileToZip(File dir, File file, ZipOutputStream zos) throws FileNotFoundException, IOException {
		FileInputStream fis = new FileInputStream(file);
		// Strips the canonical directory path and its separator. Example: dir /data/in and file
		// /data/in/sub/a.txt give the entry "sub/a.txt"; the platform's separator is kept in the
		// name.
		String entryName = file.getCanonicalPath().substring(dir.getCanonicalPath().length() + 1, file.getCanonicalPath().length());

		ZipEntry zipEntry = new ZipEntry(entryName);
		
		try {
			zos.putNextEntry(zipEntry);
			
			byte[] bytes = new byte[1024];
			int length;
			
			// read returns -1 at end of file; a 0 result writes nothing and continues.
			while((length = fis.read(bytes)) >= 0){
			    zos.write(bytes, 0, length);
			}
			
			zos.closeEntry();
		}
		finally {
			fis.close();
		}
	}
}
