/*
 * Describes one pen stroke as text fields suited to JSON: points as a flat comma-separated x,y
 * list, color as "r,g,b,a" under the RGBA key, plus pen type and width. The convert methods
 * translate between these strings and Android types, turning a color int to and from text and a
 * List<PointF> to and from points. Writing points truncates coordinates to whole numbers, so
 * reading them back yields integer-valued PointF.
 */
package com.tordenor.projectdoc.entity.drawobj;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NumberParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 画笔元素
 */
public class PenDrawingObj extends BaseDrawingObj implements Serializable {

    private static final long serialVersionUID = -4328809238614429717L;

    private String points; // 画笔元素坐标点连线
    @SerializedName("RGBA")
    private String rgba; // 画笔元素颜色值,例: 0,0,0,255
    private int type; // 画笔类型
    private float width; // 画笔元素宽度

    public PenDrawingObj() {
        super();
        // Fixes drawType to pen for every new instance, including ones Gson creates through this
        // no-argument constructor, so it is set even when the JSON lacks draw-type.
        this.drawType = "pen";
    }

    /**
     * 将画笔类型为Int的颜色值转换成规定的String格式
     *
     * @param color Int色值
     */
    public void convertColorIntToColorStr(int color) {
        // Example: 0xFF102030 becomes "16,32,48,255"; alpha goes last in the text while the int
        // keeps it in the top byte.
        StringBuilder colorStr = new StringBuilder();
        colorStr.append(Color.red(color))
                .append(",")
                .append(Color.green(color))
                .append(",")
                .append(Color.blue(color))
                .append(",")
                .append(Color.alpha(color));
        this.rgba = colorStr.toString();
    }

    /**
     * 将String类型颜色转成Int
     */
    public int convertColorStringToInt() {
        // Returns -1 for empty text or fewer than four parts, and ignores any part past the
        // fourth. The parts are reordered for Color.argb, e.g. "16,32,48,255" gives
        // argb(255,16,32,48).
        if (TextUtils.isEmpty(rgba)) {
            LogUtils.logError("PenDrawingObj", "convertColorStringToInt:color is null>error!");
            return -1;
        }
        String[] colorData = rgba.split(",");
        if (colorData == null || colorData.length < 4) {
            LogUtils.logError("PenDrawingObj", "convertColorStringToInt:color data error! colorStr=" + rgba);
            return -1;
        }

        return Color.argb(NumberParser.parseInt(colorData[3]), NumberParser
                .parseInt(colorData[0]), NumberParser.parseInt(colorData[1]),
                NumberParser.parseInt(colorData[2]));
    }

    /**
     * 将指定格式的画笔坐标点List转换成String并保存于points
     */
    public void convertPointListToStr(List<PointF> pointFList) {
        // A null or empty list sets points to "", so earlier coordinates are cleared.
        if (!ListUtils.isNotEmpty(pointFList)) {
            points = "";
            LogUtils.log("PenDrawingObj", "convertPointListToStr:pointFList is null>error!");
            return;
        }
        StringBuilder pointsStr = new StringBuilder();
        int index = 0;
        for (PointF pointF : pointFList) {
            // Null entries are skipped and index counts only written points, so no stray comma
            // appears.
            if (pointF == null) {
                LogUtils.log("PenDrawingObj", "convertPointListToStr:pointF is null>error!");
                continue;
            }
            if (index != 0) {
                pointsStr.append(",");
            }
            // The int cast truncates toward zero, e.g. (1.7, -2.9) is written as 1,-2.
            pointsStr.append((int) pointF.x).append(",").append((int) pointF.y);
            index++;
        }
        this.points = pointsStr.toString();
    }

    /**
     * 将String转换List<PointF>
     */
    public List<PointF> convertPointsStringToList(){
        if(TextUtils.isEmpty(points)){
            return null;
        }
        String[] pointsData = points.split(",");
        int length = pointsData.length;
        // A string of only commas such as "," splits into an empty array because String.split
        // drops trailing empty parts, giving null here.
        if(length == 0){
            return null;
        }
        // An odd count drops the last value, e.g. "1,2,3,4,5" yields (1,2) and (3,4).
        if(length % 2 != 0){
            length = pointsData.length - 1;
        }
        List<PointF> pointFList = new ArrayList<>();
        for(int i=0; i < length/2; i++){
            // 一组数据负责描述一个坐标点
            pointFList.add(new PointF(NumberParser.parseFloat(pointsData[i*2]),
                    NumberParser.parseFloat(pointsData[i*2+1])));
        }
        return pointFList;
    }

    public String getPoints() {
        return points;
    }

    public String getRgba() {
        return rgba;
    }

    public int getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setRgba(String rgba) {
        this.rgba = rgba;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(float width) {
        this.width = width;
    }

}
