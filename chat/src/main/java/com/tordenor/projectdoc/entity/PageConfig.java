/*
 * Stores the per-page edit settings (crop points and crop type, border, size, filter, brightness,
 * rotation) together with the owning project id, a minimum version, a creation value and the list
 * of drawing elements. Fields with @SerializedName are written to JSON under hyphenated keys such
 * as project-id and crop-type. Rotation is held as a step index 0 to 3 and converted to and from
 * clockwise degrees by getRotateToAngle and setAngleToRotate. Page.clone relies on clone here to
 * give each page copy its own drawing list.
 */
package com.tordenor.projectdoc.entity;

import android.graphics.Point;

import com.tordenor.projectdoc.entity.drawobj.BaseDrawingObj;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单页内容配置
 */
public class PageConfig implements Serializable, Cloneable {
    private static final long serialVersionUID = -3910485978302779308L;

    // 裁切类型
    public static final String CROP_TYPE_AUTO = "auto";
    public static final String CROP_TYPE_MANUAL = "manual";
    public static final String CROP_TYPE_NONE = "none";

    // 角度
    public static final int ROTATE_CONSTANT_0_ANGLE = 0;
    public static final int ROTATE_CONSTANT_90_ANGLE = 90;
    public static final int ROTATE_CONSTANT_180_ANGLE = 180;
    public static final int ROTATE_CONSTANT_270_ANGLE = 270;

    // 旋转
    public static final int ROTATE_CONSTANT_0_ROTATE = 0;
    public static final int ROTATE_CONSTANT_90_ROTATE = 1;
    public static final int ROTATE_CONSTANT_180_ROTATE = 2;
    public static final int ROTATE_CONSTANT_270_ROTATE = 3;

    /**
     * transient, so Java serialization leaves it out and a deserialized config has pointList null;
     * clone also hands the same list to the copy.
     */
    private transient List<Point> pointList;           //裁切区域，上一个配置
    private String border;              //边框样式
    private String size;                //尺寸
    private String filter;              //单页的滤镜类型
    private float bright;               //亮度
    private int rotate;                 //旋转角度
    @SerializedName("project-id")
    private String projectId;           //所属项目ID
    @SerializedName("min-ver")
    private String minVer;
    @SerializedName("p-create")
    private long pCreate;
    @SerializedName("drawings")
    private List<BaseDrawingObj> drawingObj;       //画笔
    @SerializedName("crop-type")
    private String cropType;            // 裁切类型

    // ---------- PUBLIC FUNCTION ----------
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Shallow copy first; then drawingObj is replaced with a new list holding the same
        // BaseDrawingObj instances, so adding or removing drawings on the copy leaves this
        // config's list alone, while editing a drawing object affects both.
        PageConfig pageConfig = (PageConfig) super.clone();
        if(drawingObj != null){
            pageConfig.drawingObj = new ArrayList<>();
            pageConfig.drawingObj.addAll(drawingObj);
        }
        return pageConfig;
    }

    // ---------- GETTER & SETTER ----------

    public String getBorder() {
        return border;
    }

    public float getBright() {
        return bright;
    }

    public String getFilter() {
        return filter;
    }

    public String getMinVer() {
        return minVer;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * 获取顺时针旋转的角度
     */
    public int getRotateToAngle() {
        // Maps a step to clockwise degrees: 0→0, 1→270, 2→180, 3→90. Any other stored value, such
        // as 90 written through setRotate, is returned unchanged.
        int angle = rotate;
        switch (rotate) {
            case ROTATE_CONSTANT_0_ROTATE:
                angle = ROTATE_CONSTANT_0_ANGLE;
                break;
            case ROTATE_CONSTANT_90_ROTATE:
                angle = ROTATE_CONSTANT_270_ANGLE;
                break;
            case ROTATE_CONSTANT_180_ROTATE:
                angle = ROTATE_CONSTANT_180_ANGLE;
                break;
            case ROTATE_CONSTANT_270_ROTATE:
                angle = ROTATE_CONSTANT_90_ANGLE;
                break;
            default:
                break;
        }
        return angle;
    }

    /**
     * 设置顺时针旋转的角度
     */
    public void setAngleToRotate(int angle) {
        // Inverse of getRotateToAngle: 0→0, 90→3, 180→2, 270→1, so setAngleToRotate(90) followed
        // by getRotateToAngle() gives 90 again. An angle outside these four, e.g. 45, is stored as
        // is in rotate.
        int rotate = angle;
        switch (angle) {
            case ROTATE_CONSTANT_0_ANGLE:
                rotate = ROTATE_CONSTANT_0_ROTATE;
                break;
            case ROTATE_CONSTANT_90_ANGLE:
                rotate = ROTATE_CONSTANT_270_ROTATE;
                break;
            case ROTATE_CONSTANT_180_ANGLE:
                rotate = ROTATE_CONSTANT_180_ROTATE;
                break;
            case ROTATE_CONSTANT_270_ANGLE: // 顺时针旋转270度等于逆时针旋转90
                rotate = ROTATE_CONSTANT_90_ROTATE;
                break;
            default:
                break;
        }
        this.rotate = rotate;
    }

    public String getProjectId() {
        return projectId;
    }

    public long getpCreate() {
        return pCreate;
    }

    public String getSize() {
        return size;
    }

    public List<Point> getPointList() {
        return pointList;
    }

    public List<BaseDrawingObj> getDrawingObj() {
        return drawingObj;
    }

    public void setDrawingObj(List<BaseDrawingObj> drawingObj) {
        this.drawingObj = drawingObj;
    }

    public void setPointList(List<Point> pointList) {
        this.pointList = pointList;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setBright(float bright) {
        this.bright = bright;
    }

    /**
     * Takes a step index, not degrees; setAngleToRotate is the degree-based setter.
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setMinVer(String minVer) {
        this.minVer = minVer;
    }

    public void setpCreate(long pCreate) {
        this.pCreate = pCreate;
    }

    public String getCropType() {
        return cropType;
    }

    public void setCropType(String cropType) {
        this.cropType = cropType;
    }

    @Override
    public String toString() {
        // Leaves out pointList and cropType.
        return "PageConfig{" +
                "border='" + border + '\'' +
                ", size='" + size + '\'' +
                ", filter='" + filter + '\'' +
                ", bright=" + bright +
                ", rotate=" + rotate +
                ", projectId='" + projectId + '\'' +
                ", minVer='" + minVer + '\'' +
                ", pCreate=" + pCreate +
                ", drawingObj=" + drawingObj +
                '}';
    }
}
