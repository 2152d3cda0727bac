/*
 * Holds a discussion post being composed for upload: its text, the chosen local files, the
 * anonymity flag, and the encrypted files and media entries built up during upload. As a
 * ChatMessage it supplies an upload id and the source type "channel". The id is created on the
 * first getUploadId call and reused until cleanId clears it, so one upload attempt keeps one id.
 * The add methods recreate a list if a setter had left it null.
 */
package com.nordevan.pellaro.channel.entity;

import android.text.TextUtils;

import com.nordevan.pellaro.fileupload.ChatMessage;
import com.nordevan.pellaro.manager.EncryptManager;
import com.nordevan.pellaro.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateDiscussContent implements ChatMessage, Serializable {
    private static final long serialVersionUID = -3897705395347898200L;
    /**
     * 讨论的文本信息
     */
    private String content;
    /**
     * 文件列表
     */
    private List<FileInfo> fileInfoList;
    /**
     * 是否匿名
     */
    private int isAnonymous;
    //生成的唯一上传id
    private String id;
    /**
     * Starts empty and grows by one EncryptedFile per add call. removeLastPathAndKey drops the
     * newest entry.
     */
    List<EncryptManager.EncryptedFile> filePathAndKeyList = new ArrayList<>();
    //多媒体数据
    List<Discuss.Media> mediaList = new ArrayList<>();

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getFileInfoList.
     */
    public CreateDiscussContent(String content, List<FileInfo> fileInfoList, int isAnonymous) {
        this.content = content;
        this.fileInfoList = fileInfoList;
        this.isAnonymous = isAnonymous;
    }

    /**
     * The null check is needed because setFilePathAndKeyList may have stored null.
     */
    public void addFilePathAndKey(EncryptManager.EncryptedFile encryptedFile) {
        if (filePathAndKeyList == null) {
            filePathAndKeyList = new ArrayList<>();
        }
        filePathAndKeyList.add(encryptedFile);
    }

    /**
     * fileList must not be null, because ArrayList.addAll throws NullPointerException on a null
     * collection.
     */
    public void addFilePathAndKeyList(List<EncryptManager.EncryptedFile> fileList) {
        if (filePathAndKeyList == null) {
            filePathAndKeyList = new ArrayList<>();
        }
        filePathAndKeyList.addAll(fileList);
    }

    public void addMedia(Discuss.Media media) {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        mediaList.add(media);
    }

    /**
     * 清空上传id，下次获取时重新生成
     */
    public void cleanId() {
        // The next getUploadId call then builds a new id, so a later upload gets a fresh one.
        this.id = null;
    }

    public String getContent() {
        return content;
    }

    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }

    public List<EncryptManager.EncryptedFile> getFilePathAndKeyList() {
        return filePathAndKeyList;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public List<Discuss.Media> getMediaList() {
        return mediaList;
    }

    @Override
    public synchronized String getUploadId() {
        if (TextUtils.isEmpty(id)) {
            id = "channel_" + System.currentTimeMillis();
        }
        return id;
    }

    @Override
    public String getUploadSourceType() {
        // A constant, the same word used as the prefix of the upload id.
        return "channel";
    }

    public boolean isHasFile() {
        // True only for a non-null list with at least one entry; an empty list counts as no files.
        return fileInfoList != null && fileInfoList.size() > 0;
    }

    public void removeLastPathAndKey() {
        // Returns early when ListUtils reports the list null or empty, which avoids remove(-1)
        // throwing IndexOutOfBoundsException.
        if (!ListUtils.isNotEmpty(filePathAndKeyList)) {
            return;
        }
        filePathAndKeyList.remove(filePathAndKeyList.size() - 1);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileInfoList(List<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    public void setFilePathAndKeyList(List<EncryptManager.EncryptedFile> filePathAndKeys) {
        this.filePathAndKeyList = filePathAndKeys;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setMediaList(List<Discuss.Media> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * One local file chosen for the post, a plain bean with no JSON annotations. duration and
     * preImgPath stay zero or null unless set.
     */
    public static class FileInfo implements Serializable {
        private static final long serialVersionUID = -7240123384973261573L;
        /**
         * 当前文件的地址
         */
        private String fileUrl;
        /**
         * 文件类型
         */
        private int type;
        /**
         * 视频时长
         */
        private int duration;
        /**
         * 视频缩略图地址
         */
        private String preImgPath;
        /**
         * 图片是否原图
         */
        private boolean isOrigin;

        public int getDuration() {
            return duration;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getPreImgPath() {
            return preImgPath;
        }

        public int getType() {
            return type;
        }

        public boolean isOrigin() {
            return isOrigin;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setOrigin(boolean origin) {
            isOrigin = origin;
        }

        public void setPreImgPath(String preImgPath) {
            this.preImgPath = preImgPath;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
