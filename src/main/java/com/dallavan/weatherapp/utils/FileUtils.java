/*
 * Reads a whole stream into UTF-8 text, which HttpClient uses for response bodies, and writes text
 * to a file path. readText passes I/O errors on to its caller, while writeToFile reports them only
 * through its boolean result. Both close what they open in finally blocks.
 */
package com.dallavan.weatherapp.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    /**
     * The whole stream as UTF-8 text, each line ended by '\n'. Closes the stream.
     */
    public static String readText(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line endings, so "\r\n" comes back as "\n", and a last line
                // without an ending gains one.
                text.append(line).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Writes the content (UTF-8) to the path, replacing the file. Returns false on failure.
     */
    public static boolean writeToFile(Context context, String path, String content) {
        Writer writer = null;
        try {
            File file = new File(path);
            // A bare file name has no parent. The result of mkdirs is not checked; a directory
            // that cannot be made shows up as the FileOutputStream's IOException.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            // A null content writes an empty file, truncating what was there.
            writer.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
