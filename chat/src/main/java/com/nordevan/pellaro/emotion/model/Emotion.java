/*
 * Plain data holder for one emoticon: its image name and path, text value, local resource id, kind
 * and owning package identifier. The only logic is getReplacedImagePath, which runs the stored
 * path through EmotionImagePathUtil each time it is called.
 */
package com.nordevan.pellaro.emotion.model;

import com.nordevan.pellaro.utils.EmotionImagePathUtil;

/**
 * 表情实体
 */
public class Emotion {
    /**
     * These are the values meant for type. The int field defaults to 0, so an emoticon counts as
     * EMOTION_NORMAL until setType says otherwise.
     */
    public final static int EMOTION_NORMAL = 0;
    public final static int EMOTION_MANAGER = 1;

    // 表情图片名称
    private String imageName;
    // 表情图片地址
    private String imagePath;
    // 表情文字
    private String valueString;
    // 本地表情图片
    private int imageResId;
    // 表情类型 0普通 1表情管理
    private int type;
    // 所属表情包
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * 获取表情图片路径
     *
     * @return 表情图片路径
     */
    public String getImagePath() {
        return imagePath;
    }

    public int getImageResId() {
        return imageResId;
    }

    /**
     * 获取转换后的图片路径
     * @return 转换后的图片路径
     *
     */
    public String getReplacedImagePath() {
        // The result is computed again on every call and is not cached, and imagePath itself stays
        // unchanged.
        return EmotionImagePathUtil.replaceImagePath(imagePath);
    }

    public int getType() {
        return type;
    }

    public String getValueString() {
        return valueString;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }
}
