package com.nordevan.pellaro.fileupload;

/**
 * A message whose files go through the block upload: its upload id and the source type.
 */
public interface ChatMessage {
    String getUploadId();

    String getUploadSourceType();
}
