/*
 * Entry in an image list whose type, nominally IMG or ADD, tells which constructor filled it. The
 * int constructor sets a resource id and the String constructor sets a file path, leaving the
 * other field 0 or null.
 */
package com.nordevan.pellaro.model;

public class ComplainImg {

    public static final int IMG = 0;
    public static final int ADD = 1;

    private int type;
    private int imgResId;
    private String path;

    public ComplainImg(int type, int
            imgResId) {
        this.type = type;
        this.imgResId = imgResId;
    }

    public ComplainImg(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setImgResId(int
                                    imgResId) {
        this.imgResId = imgResId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

}
