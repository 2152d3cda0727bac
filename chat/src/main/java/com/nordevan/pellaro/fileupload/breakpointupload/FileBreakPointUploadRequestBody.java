/*
 * Streams one inclusive byte range of a file as an octet-stream OkHttp request body. contentLength
 * caps the range at one chunk, and writeTo seeks to the start, copies the data in reads of at most
 * 2048 bytes up to that length, and reports progress to a ProgressListener after each write.
 */
package com.nordevan.pellaro.fileupload.breakpointupload;

import com.nordevan.pellaro.retorfit.api.MediaTypes;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

/**
 * 封装请求Body信息，和文件的相关信息
 */
public class FileBreakPointUploadRequestBody extends RequestBody {
    private static final String TAG = "FileRequestBody";
    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final ProgressListener listener;
    private int mChunk_size;
    private String mFileId;
    private long start;
    private long end;

    public FileBreakPointUploadRequestBody(int chunk_size, String fileId, File file, long start, long end, ProgressListener listener) {
        super();
        this.mChunk_size = chunk_size;
        this.mFileId = fileId;
        this.file = file;
        this.start = start;
        this.end = end;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // The length is end - start + 1 when the range is shorter than a chunk, otherwise the
        // chunk size. With chunk 4, start 8 and end 9 it gives 2; with start 4 and end 7 it gives
        // 4.
        return start + this.mChunk_size > end ? end-start+1 : this.mChunk_size;
    }

    @Override
    public MediaType contentType() {
        return MediaTypes.OCTET_STREAM;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A write into an in-memory okio Buffer is treated as a logging pass and sends nothing;
        // the file is read only for other sinks.
        if (sink instanceof Buffer) {
            LogUtils.d(TAG, "FileBreakPointUploadRequestBody:writeTo:write to log!");
            return;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            randomAccessFile.seek(start);

            byte[] buffer = new byte[SEGMENT_SIZE];
            int len;

            long fileCurrentPosition = start;
            long limit = start + contentLength();
            // Reading stops at end of file or once contentLength() bytes are written. The listener
            // gets the absolute offset after each write.
            while (fileCurrentPosition < limit
                    && (len = randomAccessFile.read(buffer, 0, (int) Math.min(SEGMENT_SIZE, limit - fileCurrentPosition))) != -1) {
                fileCurrentPosition += len;
                sink.write(buffer, 0, len);
                // Flushing after each segment pushes that piece on before the listener reports its
                // offset.
                sink.flush();
                listener.transferred(fileCurrentPosition);
            }
        } finally {
            // Closed in finally so the file handle is released even when a write fails partway
            // through a block.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    public interface ProgressListener {
        void transferred(long num);

        void uploadBreak();
    }
}
