/*
 * Describes one selectable local picture or video, with its path, selection flags, preview and
 * real sizes, size text, duration and a numeric kind code. Identity rests on the path alone:
 * equals and hashCode both read only originalPath, so two instances with the same path match in
 * collections whatever their other fields hold. The type code drives ofImage and ofVideo, the path
 * drives ofGif, and duration is checked against MAX_DURATION. Being Serializable lets an instance
 * travel in a Bundle, as the single-pick screen does.
 */
package com.photoselector.model;

import com.nordevan.pellaro.utils.AvatarLoader;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    /**
     * 图片路径
     */
    private String originalPath;
    /**
     * 是否选中
     */
    private boolean isChecked;
    /**
     *  预览图片的宽高
     */
    private int preWidth;
    /**
     * preWidth and preHeight are only stored and returned here; nothing in this class derives them
     * from width and height.
     */
    private int preHeight;
    /**
     * 是否是选择的原图
     */
    private boolean isOriginalChecked;
    /**
     * 图片大小 formatFileSize
     */
    private String formatFileSize;
    /**
     * 类型
     */
    private String pictureType;
    /**
     * 文件时长
     */
    private long duration;
    /**
     * 视频首帧路径
     */
    private String videoPreFilePath;
    /**
     * 类型  1 图片  3 视频
     */
    private int type;

    /**
     * Real media dimensions, set by the full constructor or the setters, kept apart from the
     * preview size.
     */
    private int width;
    private int height;

    /**
     * Upper bound used by moreThanDuration; it is in the same unit as duration, which this class
     * never converts.
     */
    public static final long MAX_DURATION = 300000;

    public LocalMedia() {
        super();
    }

    /**
     * construction function
     *
     * @param originalPath 图片路径
     * @param duration     视频时长
     * @param type         类型
     * @param pictureType  图片类型
     * @param width        宽
     * @param height       高
     */
    public LocalMedia(String originalPath, long duration, int type, String pictureType, int width, int height) {
        // Selection flags and preview size keep their defaults (false, 0) here; only the media
        // facts are filled in.
        this.originalPath = originalPath;
        this.duration = duration;
        this.type = type;
        this.pictureType = pictureType;
        this.width = width;
        this.height = height;
    }

    /**
     * construction function
     *
     * @param originalPath 路径
     */
    public LocalMedia(String originalPath) {
        // Only the path is set, so type stays 0 and both ofImage and ofVideo return false until
        // setType or setTypeImg runs.
        this.originalPath = originalPath;
    }

    /**
     * construction function
     *
     * @param originalPath 路径
     * @param isChecked    是否选中
     */
    public LocalMedia(String originalPath, boolean isChecked) {
        this.originalPath = originalPath;
        this.isChecked = isChecked;
    }

    /**
     * get the serializable uid
     * @return long uid
     */
    public static long getSerialVersionUID() {
        // The constant is declared further down; a method body may read a static field regardless
        // of where it appears in the class.
        return serialVersionUID;
    }

    /**
     * Fixed stream version id, so serialized instances keep matching while this value stays
     * unchanged.
     */
    private static final long serialVersionUID = -1672579924904084000L;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof LocalMedia)) {
            return false;
        }
        // Only originalPath is compared: two null paths count as equal, while a null and a
        // non-null path do not.
        LocalMedia other = (LocalMedia) o;
        if (originalPath == null) {
            if (other.originalPath != null) {
                return false;
            }
        } else if (!originalPath.equals(other.originalPath)) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否超过最大时长
     */
    public boolean moreThanDuration() {
        // The test is strictly greater: a duration of exactly 300000 returns false, 300001 returns
        // true.
        return duration > MAX_DURATION;
    }

    /**
     * 是否gif图片
     */
    public boolean ofGif() {
        return AvatarLoader.isGif(originalPath);
    }

    /**
     * 是否图片
     */
    public boolean ofImage() {
        // Type codes other than 1 and 3 make both this method and ofVideo return false.
        return type == 1;
    }

    /**
     * 是否视频
     */
    public boolean ofVideo() {
        return type == 3;
    }

    /**
     * 时长
     */
    public long getDuration() {
        return duration;
    }

    public String getFormatFileSize() {
        return formatFileSize;
    }

    /**
     * 高
     */
    public int getHeight() {
        return height;
    }

    /**
     * 图片路径
     */
    public String getOriginalPath() {
        return originalPath;
    }

    /**
     * 图片类型
     */
    public String getPictureType() {
        return pictureType;
    }

    /**
     * 缩略图的预览的高
     */
    public int getPreHeight() {
        return preHeight;
    }

    /**
     * 缩略图的预览的宽
     */
    public int getPreWidth() {
        return preWidth;
    }

    /**
     * 类型： 1 图片，3 视频
     */
    public int getType() {
        return type;
    }

    /**
     * 视频文件的首帧路径
     */
    public String getVideoPreFilePath() {
        return videoPreFilePath;
    }

    /**
     * 宽
     **/
    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built from the path only, to stay consistent with equals; a null path hashes to 31 (31 *
        // 1 + 0).
        result = prime * result + (originalPath == null ? 0 : originalPath.hashCode());
        return result;
    }

    /**
     * 是否选中
     **/
    public boolean isChecked() {
        return isChecked;
    }

    /**
     *  发送原图就选中
     */
    public boolean isOriginalChecked() {
        return isOriginalChecked;
    }

    public void setChecked(boolean isChecked) {
        // Each change is written to standard output before it is stored.
        System.out.println("checked " + isChecked + " for " + originalPath);
        this.isChecked = isChecked;
    }

    /**
     * 视频时长
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFormatFileSize(String formatFileSize) {
        this.formatFileSize = formatFileSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOriginalChecked(boolean isOriginalChecked) {
        this.isOriginalChecked = isOriginalChecked;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    /**
     * 设置缩略图的预览高
     */
    public void setPreHeight(int preHeight) {
        this.preHeight = preHeight;
    }

    public void setPreWidth(int preWidth) {
        this.preWidth = preWidth;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same as setType(1), which makes ofImage return true.
     */
    public void setTypeImg(){
        this.type = 1;
    }
    public void setVideoPreFilePath(String videoPreFilePath) {
        this.videoPreFilePath = videoPreFilePath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
