/*
 * Reads a text file into a StringBuilder, appending the system line separator after each line, the
 * last one included. Any exception while opening or reading is printed and null is returned.
 */
package com.ralverex.helpers;

import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class StringHelper
{
    @Nullable
    public static StringBuilder readFileToString(File file)
    {
        StringBuilder stringBuilder = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader =  new BufferedReader(new FileReader(file));
            String text = null;
            stringBuilder = new StringBuilder();
            String lineSeparator = System.getProperty("line.separator");
            if (lineSeparator == null)
            {
                lineSeparator = "/n";
            }
            // readLine drops the line endings, so a separator is added back after each line; an
            // empty file gives an empty builder, not null.
            while ((text = bufferedReader.readLine()) != null) {
                stringBuilder.append(text);
                stringBuilder.append(lineSeparator);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            // Runs on every path, including the null return from the catch, so the reader is
            // closed whenever it was opened.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder;
    }
}
