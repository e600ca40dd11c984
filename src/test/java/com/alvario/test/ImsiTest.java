/*
 * Runs Imsi.main on a small tree under c:/imsi and checks, through captured standard output, that
 * it prints only the .txt paths, one per line, with a.txt before sub/b.txt.
 */
package com.alvario.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

import com.alvario.jahaslib.LibFile;

public class ImsiTest {
	private final PrintStream stdout = System.out;
	
	@After
	public void tearDown() {
		// Standard output is restored before cleanup. The c: folder is removed too, since it is an
		// ordinary relative folder wherever c: is not a drive.
		System.setOut(stdout);
		LibFile.rmAll("c:/imsi");
		LibFile.rmdir("c:");
	}
	
	@Test
	public void printsTxtFilesUnderImsi() {
		LibFile.mkdir("c:/imsi/sub");
		LibFile.writeTextFile("c:/imsi/a.txt", "a");
		LibFile.writeTextFile("c:/imsi/sub/b.txt", "b");
		LibFile.writeTextFile("c:/imsi/notes.md", "n");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		Imsi.main(new String[0]);
		
		String nl = System.lineSeparator();
		assertEquals("c:/imsi/a.txt" + nl + "c:/imsi/sub/b.txt" + nl, out.toString());
	}
}
