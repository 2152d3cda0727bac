/*
 * Plain data holder that describes one emoticon package: its identifier and name, the paths of its
 * config file and image directories, its tab icon, its kind and its tab display style. The two
 * pairs of constants give the expected values for viewType and type. Both of those fields are
 * boxed Integers, so they read as null until they are set.
 */
package com.nordevan.pellaro.emotion.model;

/**
 * 表情包实体
 */

public class EmotionPackage {
    /**
     * These are the values for viewType. For example, 2 means the tab shows both an image and
     * text.
     */
    public final static int VIEW_TYPE_TEXT = 0;
    public final static int VIEW_TYPE_IMAGE = 1;
    public final static int VIEW_TYPE_TEXT_AND_IMAGE = 2;

    /**
     * These are the values for type. 0 means a built-in Emoji package and 1 means a custom one.
     */
    public final static int TYPE_EMOJI = 0;
    public final static int TYPE_CUSTOM = 1;

    // 标识符
    private String identifier;
    // 表情包名称
    private String configName;
    // tab栏图标名称
    private String titleImageName;
    // tab栏图标路径
    private String titleImageFullPath;
    // 表情包解析文件全路径
    private String configFullPath;
    // 表情包解析文件父目录
    private String configDirPath;
    // tab栏图标父目录
    private String titleImageDirPath;
    // 表情图片父目录
    private String imageDirPath;
    // 1:自定义默认表情 0:自带的Emoji表情
    private Integer type;
    // tab的显示样式（0:文字，1:图片，2:图片+文字）
    private Integer viewType;

    public String getConfigDirPath() {
        return configDirPath;
    }

    public String getConfigFullPath() {
        return configFullPath;
    }

    public String getConfigName() {
        return configName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getImageDirPath() {
        return imageDirPath;
    }

    public String getTitleImageDirPath() {
        return titleImageDirPath;
    }

    public String getTitleImageFullPath() {
        return titleImageFullPath;
    }

    public String getTitleImageName() {
        return titleImageName;
    }

    /**
     * This can return null. Comparing the result with an int constant, as in getType() ==
     * TYPE_CUSTOM, unboxes it and throws NullPointerException when type was never set.
     */
    public Integer getType() {
        return type;
    }

    /**
     * This has the same null behaviour as getType: the value stays null until setViewType is
     * called.
     */
    public Integer getViewType() {
        return viewType;
    }

    public void setConfigDirPath(String configDirPath) {
        this.configDirPath = configDirPath;
    }

    public void setConfigFullPath(String configFullPath) {
        this.configFullPath = configFullPath;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImageDirPath(String imageDirPath) {
        this.imageDirPath = imageDirPath;
    }

    public void setTitleImageDirPath(String titleImageDirPath) {
        this.titleImageDirPath = titleImageDirPath;
    }

    public void setTitleImageFullPath(String titleImageFullPath) {
        this.titleImageFullPath = titleImageFullPath;
    }

    public void setTitleImageName(String titleImageName) {
        this.titleImageName = titleImageName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }
}
