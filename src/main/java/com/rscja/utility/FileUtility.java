package com.rscja.utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtility {

    /** Writes the text to the file (appending when asked); false when the file can't be written. */
    public static boolean WriteFile(File file, String text, boolean append) {
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
