/*
 * Tests LibFile's static helpers against real files in a JUnit temporary folder, which is created
 * fresh for each test and deleted after it. setUp keeps that folder's path in dir. Every test
 * builds its paths by appending '/' and a name to dir, often through makeTree, which adds a small
 * tree of three files. The assertions fix the behaviour callers rely on. Missing inputs give empty
 * strings, empty arrays, null or false instead of exceptions. Copies refuse to overwrite existing
 * targets unless told to.
 */
package com.alvario.jahaslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Root of the current test's temporary folder; setUp reassigns it before every test because
	 * the rule makes a new folder each time.
	 */
	private String dir;
	
	@Before
	public void setUp() {
		dir = tmp.getRoot().getPath();
	}
	
	/**
	 * Sorts in place and returns the same array, so listings can be compared with
	 * assertArrayEquals whatever order they come back in.
	 */
	private String[] sorted(String[] arr) {
		Arrays.sort(arr);
		return arr;
	}
	
	// Makes dir/a.txt, dir/s/b.txt and dir/s/c.md under the temporary folder.
	private String makeTree(String name) {
		String root = dir + '/' + name;
		// A single call must create both root and root/s, since neither exists yet and the writes
		// below depend on them.
		LibFile.mkdir(root + "/s");
		LibFile.writeTextFile(root + "/a.txt", "A");
		LibFile.writeTextFile(root + "/s/b.txt", "B");
		LibFile.writeTextFile(root + "/s/c.md", "C");
		return root;
	}
	
	@Test
	public void propertiesFile() {
		String f = dir + "/p.properties";
		Properties props = new Properties();
		props.setProperty("name", "jahas");
		
		assertTrue(LibFile.writeProperties(f, props));
		assertEquals("jahas", LibFile.readProperties(f).getProperty("name"));
		assertEquals("jahas", LibFile.readProperty(f, "name"));
		// An absent key reads as the empty string, not null.
		assertEquals("", LibFile.readProperty(f, "none"));
	}
	
	@Test
	public void textFile() {
		String f = dir + "/t.txt";
		// Non-ASCII characters make the round trip fail if writing and reading disagree on the
		// charset.
		String text = "h\u00e9llo \ud55c\uae00";
		
		assertTrue(LibFile.writeTextFile(f, text, "UTF-8"));
		assertEquals(text, LibFile.readTextFile(f, "UTF-8"));
		assertTrue(LibFile.appendTextFile(f, "!", "UTF-8"));
		assertEquals(text + "!", LibFile.readTextFile(f, "UTF-8"));
		
		// The overloads without a charset are checked only with plain ASCII.
		assertTrue(LibFile.writeTextFile(f, "abc"));
		assertTrue(LibFile.appendTextFile(f, "def"));
		assertEquals("abcdef", LibFile.readTextFile(f));
	}
	
	@Test
	public void textFileAsLines() {
		String f = dir + "/t.txt";
		LibFile.writeTextFile(f, "  one \ntwo\n");
		
		// Each line is trimmed, and the final newline adds no empty last element.
		assertArrayEquals(new String[] {"one", "two"}, LibFile.readTextFileArr(f));
	}
	
	@Test
	public void mapFile() {
		String f = dir + "/m.txt";
		Map<String,String> map = new HashMap<>();
		map.put("a", "1");
		map.put("b", null);
		LibFile.writeMapFile(f, map);
		
		// A null value is written but reads back as the empty string, so the expected map changes
		// b to "" before the comparison.
		map.put("b", "");
		assertEquals(map, LibFile.readMapFile(f));
		assertEquals("1", LibFile.readMapFileVal(f, "a"));
		
		// writeMapFileVal replaces an existing key and adds a new one, and the other entries are
		// left as they were.
		LibFile.writeMapFileVal(f, "a", "2");
		LibFile.writeMapFileVal(f, "c", "3");
		map.put("a", "2");
		map.put("c", "3");
		assertEquals(map, LibFile.readMapFile(f));
	}
	
	@Test
	public void mapFileLineRules() {
		String f = dir + "/m.txt";
		LibFile.writeTextFile(f, "k=first\nno equals sign\nx = a=b\n  k =  second  \n");
		
		// readMapFileVal stops at the first matching line, so k gives "first" even though a later
		// line sets it again.
		assertEquals("first", LibFile.readMapFileVal(f, "k"));
		// A line with two '=' signs counts as no entry, and the map size below confirms it is
		// skipped.
		assertEquals("", LibFile.readMapFileVal(f, "x"));
		Map<String,String> map = LibFile.readMapFile(f);
		// readMapFile lets the later duplicate win and trims both key and value, which turns "  k
		// =  second  " into k=second.
		assertEquals("second", map.get("k"));
		assertEquals(1, map.size());
	}
	
	@Test
	public void folderListing() {
		String root = makeTree("r");
		
		// Only direct children are listed, so b.txt and c.md inside s are absent; the WithPath
		// forms prefix root and '/'.
		assertArrayEquals(new String[] {"a.txt"}, LibFile.getFiles(root));
		assertArrayEquals(new String[] {root + "/a.txt"}, LibFile.getFilesWithPath(root));
		assertArrayEquals(new String[] {"s"}, LibFile.getSubdirs(root));
		assertArrayEquals(new String[] {root + "/s"}, LibFile.getSubdirsWithPath(root));
		// getDirContents returns files and folders together.
		assertArrayEquals(new String[] {"a.txt", "s"}, sorted(LibFile.getDirContents(root)));
	}
	
	@Test
	public void recursiveListing() {
		String root = makeTree("r");
		
		// The String form recurses and returns full paths of files only, not folders.
		assertArrayEquals(new String[] {root + "/a.txt", root + "/s/b.txt", root + "/s/c.md"}, sorted(LibFile.getAllFiles(root)));
		// The extension is given without a dot, and c.md is filtered out.
		assertArrayEquals(new String[] {root + "/a.txt", root + "/s/b.txt"}, sorted(LibFile.getAllFilesByExtension(root, "txt")));
		
		List<File> list = new ArrayList<>();
		// This overload adds to the caller's list and includes folders as well: three files plus s
		// makes four.
		LibFile.getAllFiles(new File(root), list);
		assertEquals(4, list.size());
		assertTrue(list.contains(new File(root, "s")));
		assertTrue(list.contains(new File(root, "s/c.md")));
	}
	
	@Test
	public void pathFacts() {
		String f = dir + "/big.tar.gz";
		// 1536 copies of 'x', which is 1.5 times 1024.
		LibFile.writeTextFile(f, new String(new char[1536]).replace('\0', 'x'));
		
		assertEquals(1536, LibFile.getFileSize(f));
		// Sizes are divided by 1024 and shown with two decimals: 1536/1024 = 1.50KB and
		// 1048576/1024/1024 = 1.00MB, while 1023 stays a bare number with no unit.
		assertEquals("1.50KB", LibFile.fmtFileSize(1536));
		assertEquals("1.00MB", LibFile.fmtFileSize(1048576));
		assertEquals("1023", LibFile.fmtFileSize(1023));
		assertTrue(LibFile.isFile(f));
		assertFalse(LibFile.isDir(f));
		assertTrue(LibFile.isDir(dir));
		assertEquals(dir, LibFile.getParentPath(f));
		assertEquals("big.tar.gz", LibFile.getFilename(f));
		// Only the last extension is removed and the parent path is kept, so big.tar.gz becomes
		// dir/big.tar and its extension is gz.
		assertEquals(dir + "/big.tar", LibFile.getFilenameWithoutExtension(f));
		assertEquals("gz", LibFile.getFileExtension(f));
		assertEquals(new File("x/y").getAbsolutePath(), LibFile.getAbsolutePath("x/y"));
	}
	
	@Test
	public void lastLine() {
		String lf = dir + "/lf.txt";
		String crlf = dir + "/crlf.txt";
		LibFile.writeTextFile(lf, "first\nsecond\nlast line\n");
		LibFile.writeTextFile(crlf, "first\r\nsecond\r\nlast line\r\n");
		
		assertEquals("last line", LibFile.getLastLine(lf, 15));
		// LF and CRLF files give the same result, so the trailing line break, carriage return
		// included, is dropped.
		assertEquals("last line", LibFile.getLastLine(crlf, 15));
	}
	
	@Test
	public void singleFileOperations() {
		String a = dir + "/a.txt";
		String b = dir + "/b.txt";
		String c = dir + "/c.txt";
		LibFile.writeTextFile(a, "one");
		
		// The two-argument cp succeeds here only because b does not exist yet.
		assertTrue(LibFile.cp(a, b));
		assertEquals("one", LibFile.readTextFile(b));
		LibFile.writeTextFile(a, "two");
		// Passing true lets cp overwrite b, which now holds "two".
		assertTrue(LibFile.cp(a, b, true));
		assertEquals("two", LibFile.readTextFile(b));
		
		assertTrue(LibFile.mv(b, c));
		assertFalse(LibFile.isFile(b));
		assertEquals("two", LibFile.readTextFile(c));
		assertTrue(LibFile.unlink(c));
		assertFalse(LibFile.isFile(c));
		
		// mkdir also creates the missing parent x.
		assertTrue(LibFile.mkdir(dir + "/x/y"));
		assertTrue(LibFile.rmdir(dir + "/x/y"));
		assertFalse(LibFile.isDir(dir + "/x/y"));
	}
	
	@Test
	public void folderTrees() {
		String src = makeTree("src");
		String dst = dir + "/dst";
		// dst must exist first, and the tree's contents are copied into it directly, as the path
		// dst/s/b.txt shows.
		LibFile.mkdir(dst);
		
		assertTrue(LibFile.cpAll(src, dst));
		assertEquals("B", LibFile.readTextFile(dst + "/s/b.txt"));
		// The three files are a.txt, s/b.txt and s/c.md.
		assertEquals(3, LibFile.getAllFiles(dst).length);
		
		// rmAll removes dst itself, not just its contents.
		assertTrue(LibFile.rmAll(dst));
		assertFalse(LibFile.isDir(dst));
	}
	
	@Test
	public void gunzip() throws Exception {
		String gz = dir + "/t.gz";
		String text = "gzip \uac00\ub098\ub2e4\n";
		// The archive is made with the JDK's own GZIPOutputStream, so it does not depend on
		// LibFile.
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write(text.getBytes("UTF-8"));
		}
		
		assertTrue(LibFile.gunzip(gz, dir + "/t.txt"));
		assertEquals(text, LibFile.readTextFile(dir + "/t.txt", "UTF-8"));
		
		// Plain text in place of gzip data must make gunzip return false instead of throwing.
		LibFile.writeTextFile(gz, "not gzip");
		assertFalse(LibFile.gunzip(gz, dir + "/bad.txt"));
	}
	
	@Test
	public void zipFolder() throws Exception {
		String root = makeTree("r");
		String zip = dir + "/r.zip";
		
		// The folder comes first and the archive second; entry names are relative to the folder,
		// use '/', and folders get no entries of their own.
		LibFile.writeZipFile(root, zip);
		try (ZipFile zf = new ZipFile(zip)) {
			List<String> names = new ArrayList<>();
			zf.stream().forEach(e -> names.add(e.getName()));
			names.sort(null);
			assertEquals(Arrays.asList("a.txt", "s/b.txt", "s/c.md"), names);
			assertEquals("B", new String(zf.getInputStream(zf.getEntry("s/b.txt")).readAllBytes()));
		}
	}
	
	@Test
	public void missingFileOrFolder() {
		String none = dir + "/none";
		// Every path below is missing, and each call must return an empty value or false instead
		// of throwing; only readProperties returns null.
		String[] empty = new String[] {};
		
		assertNull(LibFile.readProperties(none));
		assertEquals("", LibFile.readProperty(none, "k"));
		assertEquals("", LibFile.readTextFile(none));
		assertArrayEquals(empty, LibFile.readTextFileArr(none));
		assertEquals("", LibFile.readMapFileVal(none, "k"));
		assertArrayEquals(empty, LibFile.getSubdirs(none));
		assertArrayEquals(empty, LibFile.getFilesWithPath(none));
		assertArrayEquals(empty, LibFile.getAllFiles(none));
		assertArrayEquals(empty, LibFile.getAllFilesByExtension(none, "txt"));
		assertEquals("", LibFile.getLastLine(none, 5));
		assertFalse(LibFile.cp(none, dir + "/x"));
		assertFalse(LibFile.cpAll(none, dir));
		assertFalse(LibFile.rmAll(none));
		
		LibFile.writeTextFile(dir + "/short.txt", "abc");
		// A file shorter than the given length gives the empty string instead of its content:
		// "abc" is 3 characters against 10.
		assertEquals("", LibFile.getLastLine(dir + "/short.txt", 10));
	}
	
	@Test
	public void existingTargetsAreRefused() {
		String a = dir + "/a.txt";
		String b = dir + "/b.txt";
		LibFile.writeTextFile(a, "new");
		LibFile.writeTextFile(b, "old");
		
		assertFalse(LibFile.cp(a, b));
		// With no flag and with false alike, cp returns false and leaves b's old content in place.
		assertFalse(LibFile.cp(a, b, false));
		assertEquals("old", LibFile.readTextFile(b));
		
		String src = makeTree("src");
		String dst = dir + "/dst";
		LibFile.mkdir(dst);
		assertTrue(LibFile.cpAll(src, dst));
		// A second cpAll returns false once dst already holds the copied files.
		assertFalse(LibFile.cpAll(src, dst));
	}
}
