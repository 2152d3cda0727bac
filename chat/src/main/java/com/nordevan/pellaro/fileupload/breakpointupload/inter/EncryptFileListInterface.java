/*
 * Contract for turning a ChatMessage into a list of EncryptManager.EncryptedFile entries;
 * implementations decide how the files are encrypted.
 */
package com.nordevan.pellaro.fileupload.breakpointupload.inter;

import com.nordevan.pellaro.fileupload.ChatMessage;
import com.nordevan.pellaro.manager.EncryptManager;

import java.util.List;

public interface EncryptFileListInterface {

    List<EncryptManager.EncryptedFile> encryptFileList(ChatMessage chatMessage);
}
