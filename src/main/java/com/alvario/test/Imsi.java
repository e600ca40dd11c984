/*
 * Prints, one per line, the names LibFile.getAllFilesByExtension returns for the extension txt
 * under two directory paths, in turn.
 */
package com.alvario.test;

import com.alvario.jahaslib.LibFile;

public class Imsi {
    public static void main(String[] args) {
        String[] arr = LibFile.getAllFilesByExtension("c:/imsi", "txt");
        for (String fileName : arr) {
            System.out.println(fileName);
        }
        
        // Reuses arr for the second path; a null result would make the loop throw
        // NullPointerException.
        arr = LibFile.getAllFilesByExtension("c:/imksi", "txt");
        for (String fileName : arr) {
            System.out.println(fileName);
        }
        
        
    }
}
