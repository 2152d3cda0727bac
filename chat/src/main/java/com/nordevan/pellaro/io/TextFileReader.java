package com.nordevan.pellaro.io;

/**
 * 在后台线程读取文本文件，读完在主线程回调（读取失败时回调空串）.
 */
public class TextFileReader {

    private TextFileReader() {
    }

    public interface ReadCallback {
        void onRead(String content);
    }

    public static void read(String path, String charset, final ReadCallback callback) {
        com.nordevan.pellaro.file.TextFileReader.readAsync(path, charset, new com.nordevan.pellaro.file.TextFileReader.ReadCallback() {
            @Override
            public void onRead(String content) {
                if (callback != null) {
                    callback.onRead(content);
                }
            }
        });
    }

    public static void readText(String path, String charset, ReadCallback callback) {
        read(path, charset, callback);
    }
}
