/*
 * Holds the media types used for outgoing request bodies; forFile lower-cases a file name, tests
 * its ending against fixed groups of extensions in order and falls back to a generic binary type.
 */
package com.nordevan.pellaro.retorfit.api;

import okhttp3.MediaType;

/**
 * Media types of the request bodies the app sends.
 */
public class MediaTypes {

    public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");
    public static final MediaType IMAGE_PNG = MediaType.parse("image/png");
    public static final MediaType ZIP = MediaType.parse("application/zip");
    /**
     * Wildcard subtypes let a single constant cover several audio or video extensions without
     * naming the exact format.
     */
    public static final MediaType AUDIO = MediaType.parse("audio/*");
    public static final MediaType VIDEO = MediaType.parse("video/*");

    /** The media type of a file, from its name's extension. */
    public static MediaType forFile(String name) {
        // A null name becomes empty and matches no suffix; lower-casing makes "PHOTO.JPG" match
        // ".jpg".
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return IMAGE_JPEG;
        } else if (n.endsWith(".png")) {
            return IMAGE_PNG;
        } else if (n.endsWith(".zip")) {
            return ZIP;
        } else if (n.endsWith(".amr") || n.endsWith(".aac") || n.endsWith(".mp3") || n.endsWith(".wav") || n.endsWith(".m4a")) {
            return AUDIO;
        } else if (n.endsWith(".mp4") || n.endsWith(".3gp")) {
            return VIDEO;
        }
        // Any other ending, e.g. "report.pdf" or no extension, lands here.
        return OCTET_STREAM;
    }
}
