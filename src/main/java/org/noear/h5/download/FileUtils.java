/*
 * Reads a whole text file into one string, returning a fallback value when reading fails.
 */
package org.noear.h5.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class FileUtils {
    private static String readAll(BufferedReader reader) throws IOException {
        final StringBuffer stringBuffer = new StringBuffer();

        String line = null;
        while ((line = reader.readLine()) != null) {
            // readLine strips line endings and none are added back, so "a\nb" reads as "ab".
            stringBuffer.append(line);
        }

        return stringBuffer.toString();
    }

    /**
     * Returns def on any IOException, including a missing file. The reader is closed by
     * try-with-resources either way.
     */
    public static String readFile(File file,String def){
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return readAll(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return def;
    }

}
