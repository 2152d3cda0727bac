/*
 * Offers two names for the same asynchronous read inherited from the parent reader; both pass
 * their arguments unchanged to readAsync.
 */
package com.nordevan.pellaro.io;

public class TextFileReader extends com.nordevan.pellaro.file.TextFileReader {

    private TextFileReader() {
    }

    public static void read(String path, String charset, ReadCallback callback) {
        readAsync(path, charset, callback);
    }

    public static void readText(String path, String charset, ReadCallback callback) {
        readAsync(path, charset, callback);
    }
}
