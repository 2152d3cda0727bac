/*
 * Lays out a list of media items (image, video or add tile) inside a vertical LinearLayout, either
 * as a single item or as a grid of horizontal rows; subclasses build the view for each type.
 * setList copies the items, works out a square cell size from the static containerWidth, rebuilds
 * the layout params and then rebuilds all child views. While containerWidth is zero, only a
 * placeholder is added; the first onMeasure with a positive width stores it and replays setList. A
 * single item is sized by its aspect ratio instead of by the grid cell. Because containerWidth is
 * static, the first measured width is shared by every instance.
 */
package com.nordevan.pellaro.view.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract  class MultiImageView extends LinearLayout {
    /**
     * Static and shared across instances; set once by the first onMeasure that gets a positive
     * width and never reset here.
     */
    public static int containerWidth = 0;
    /**
     * Used as the left margin between columns and the top padding between rows.
     */
    private int spacing = ScreenUtils.dp2px(getContext(),15.0F);//图片之间的间距
    /**
     * Side length of a grid cell in pixels; stays 0 until setList runs with a known container
     * width.
     */
    private int imgSize = 0;
    protected int defaultCountPerRow = 3;
    private int imgCountPerRow = defaultCountPerRow;
    /**
     * When true, exactly four items are laid out two per row instead of imgCountPerRow.
     */
    private boolean twoColumnsForFour = false;
    private LayoutParams squareParams;
    private LayoutParams wideParams;
    private LayoutParams tallParams;
    private LayoutParams imgParams;
    private LayoutParams marginParams;
    private LayoutParams rowParams;
    /**
     * Owned list; setList copies the caller's items into it instead of keeping the caller's list.
     */
    private List<Discuss.Media> mediaList = new ArrayList<>();
    protected OnImgClickListener imgListener;
    protected OnMovClickListener movListener;
    protected OnAddClickListener addListener;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so onMeasure records a
     * width only when the parent gives a bound.
     */
    private int resolveSize(int measureSpec){
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (mode){
            case MeasureSpec.EXACTLY:
                // The parent has determined an exact size for the child.
                result = size;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                result = size;
                break;
        }
        return result;
    }

    /**
     * 创建每一个图片布局
     * */
    private View createItemView(int row, boolean isInRow){
        // The row argument is the index into mediaList. Type 1 is an image, 2 a video and 3 an add
        // tile.
        Discuss.Media media = mediaList.get(row);
        int type = media.getType();
        View result = null;
        if(type == 1){
            Discuss.Img img = (Discuss.Img)media;
            result = createImgView(img, row);
        }else if(type == 2){
            Discuss.Mov mov = (Discuss.Mov)media;
            result = createMovView(mov, row);
        }else if(type == 3){
            result = createAddView(media, row);
        }
        if(isInRow) {
            LayoutParams params;
            // With 4 per row, indices 0, 4 and 8 start a row and get no margin; every other item
            // gets the spacing as a left margin.
            if(row % imgCountPerRow != 0){
                //同一行的除第一列的view的params
                params = marginParams;
            }else{
                params = imgParams;
            }
            result.setLayoutParams(params);
        }else{
            // A lone image or video is sized by its aspect ratio, while a lone add tile keeps the
            // grid cell size.
            if(type != 3) {
                setItemLayoutParams(result, media);
            }else{
                result.setLayoutParams(imgParams);
            }
        }
        return result;
    }


    private void initLayoutParams(){
        // Fixed pixel box: square 600x600, wide 600x240, tall 240x600.
        int max = 600;
        squareParams = new LayoutParams(max, max);
        wideParams = new LayoutParams(max, 240);
        tallParams = new LayoutParams(240, max);
        imgParams = new LayoutParams(imgSize, imgSize);
        marginParams = new LayoutParams(imgSize, imgSize);
        marginParams.setMargins(spacing, 0, 0, 0);
        rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .WRAP_CONTENT);
    }

    protected abstract View createImgView(Discuss.Img img, int position);
    protected abstract View createAddView(Discuss.Media media, int position);
    protected abstract View createMovView(Discuss.Mov mov, int position);

    /**
     * 设置每一个图片的布局属性
     * */
    private void setItemLayoutParams(View itemView, Discuss.Media media){
        if(itemView == null){
            LogUtils.log("MultiImageView", "setOneImgLayoutParams view is null>error!");
            return;
        }
        // If either preview dimension is zero, the real size is read from the preview URL; if it
        // is still unknown, the square box is used.
        float width = media.getPreW();
        float height = media.getPreH();
        if(width == 0 || height == 0){
            int[] rect = BitmapUtils.getImageSize(media.getPreUrl());
            if(rect != null && rect.length >= 2){
                width = rect[0];
                height = rect[1];
            }
        }
		LayoutParams params = null;
        if(width != 0 && height != 0){
            // Example: 1200x800 gives a rate of 1.5 and 600x400; 300x900 gives about 0.33 and the
            // tall 240x600; 500x1000 gives 0.5 and 300x600.
            float w_h_rate = width / height;
            if(w_h_rate == 1){
                params = squareParams;
            }else if(w_h_rate >= 2.5){
                params = wideParams;
            }else if(w_h_rate <= 0.4){
                params = tallParams;
            }else if(w_h_rate > 0.4 && w_h_rate < 1){
                params = new LayoutParams((int)(600 * w_h_rate),
                        600);
            }else if(w_h_rate > 1 && w_h_rate < 2.5){
                params = new LayoutParams(600, (int)(600 / w_h_rate));
            }
        }else{
            params = squareParams;
        }
        if(params != null){
            itemView.setLayoutParams(params);
        }
    }

    /**
     * 布局所有组件
     * */
    private void layoutViews(){
        setOrientation(VERTICAL);
        // Each call rebuilds every child from scratch, so old rows never mix with new items.
        removeAllViews();
        // The placeholder keeps the view measurable, so onMeasure can learn the width and call
        // setList again.
        if(containerWidth == 0){
            //当容器宽度为0时，添加一个占位view
            View placeholder = new View(getContext());
            addView(placeholder);
            return;
        }
        if(mediaList == null || mediaList.size() == 0){
            return;
        }else{
            if(mediaList.size() == 1){//当图片数据只有1个时，做特殊处理
                View oneImgView = createItemView(0,false);
                addView(oneImgView);
            }else{
                int imgCount = mediaList.size();//图片总数
                int countPerRow = imgCountPerRow;//每行图片数
                //如果内容为4且一行2张，这里做特殊处理
                if(imgCount == 4 && twoColumnsForFour){
                    countPerRow = 2;
                }
                //行数
                int rowCount = imgCount / countPerRow + (imgCount % countPerRow > 0 ? 1 :
                        0);
                //最后一行图片数
                int lastRowImgCount = (imgCount % countPerRow == 0) ? countPerRow : (imgCount
                        % countPerRow);
                LinearLayout row = null;
                int curImgCountPerRow = countPerRow;
                for(int i = 0; i < rowCount; i++){//layout的所有行
                    row = new LinearLayout(getContext());
                    row.setOrientation(HORIZONTAL);
                    row.setLayoutParams(rowParams);
                    if(i != 0){
                        row.setPadding(0, spacing, 0, 0);
                    }
                    curImgCountPerRow = i == rowCount - 1 ? lastRowImgCount : countPerRow;
                    addView(row);
                    for(int j = 0; j < curImgCountPerRow; j++){
                        // The flat media index is the row number times items per row plus the
                        // column.
                        View item = createItemView(i * countPerRow + j, true);
                        row.addView(item);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Acts only while the width is unknown. A copy is passed because setList clears
        // this.mediaList before adding, so passing the field itself would empty it.
        if(containerWidth == 0){
            int width = resolveSize(widthMeasureSpec);
            if(width > 0){
                containerWidth = width;
                if(ListUtils.isNotEmpty(mediaList)){
                    List<Discuss.Media> copyList = new ArrayList<>();
                    copyList.addAll(mediaList);
                    setList(copyList);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置图片
     * @param mediaList 资源列表
     * */
    public void setList(List<Discuss.Media> mediaList){
        // On null or empty input the list is cleared and the method returns before layoutViews, so
        // existing child views are left as they are.
        this.mediaList.clear();
        if(!ListUtils.isNotEmpty(mediaList)){
            LogUtils.log("MultiImageView", "setList mMediaList is null>error!");
            return;
        }else{
            this.mediaList.addAll(mediaList);
        }
        if(containerWidth > 0) {
            // Example: width 1000, spacing 45 and 4 per row give (1000 - 45 * 3) / 4 = 216 pixels
            // per cell.
            imgSize = (containerWidth - spacing * (imgCountPerRow - 1)) / imgCountPerRow;
            initLayoutParams();
        }
        layoutViews();
    }

    /**
     * 设置图片的显示模式
     * @param imgCountPerRow 每行的图片数
     * */
    protected void setMaxImgCountPerRow(int imgCountPerRow){
        // The params are rebuilt with the current imgSize; the cell size itself is only worked out
        // again on the next setList.
        this.imgCountPerRow = imgCountPerRow;
        initLayoutParams();
    }

    /**
     * 添加类型View的点击事件
     * @param addListener 点击事件listener
     * */
    public void setOnAddTypeViewClickListener(OnAddClickListener addListener){
        this.addListener = addListener;
    }

    /**
     * 图片类型View的点击事件
     * @param imgListener 点击事件listener
     * */
    public void setOnImgTypeViewClickListener(OnImgClickListener imgListener){
       this.imgListener = imgListener;
    }

    /**
     * 视频类型View的点击事件
     * @param movListener 点击事件listener
     * */
    public void setOnMovTypeViewClickListener(OnMovClickListener movListener){
        this.movListener = movListener;
    }

    public interface OnImgClickListener{
        /**
         * 图片点击事件
         * @param img 图片数据
         * @param position 在媒体中的位置
         * @param v 图片View
         * */
        void onImgClick(Discuss.Img img, int position, View v);

        /**
         * 图片删除事件
         * @param img 图片数据
         * @param position 在媒体中的位置
         * */
        void onImgDelete(Discuss.Img img, int position);
    }

    public interface OnMovClickListener{
        /**
         * 视频点击事件
         * @param mov 视频数据
         * @param position 在媒体中的位置
         * @param v 视频View
         * */
        void onMovClick(Discuss.Mov mov, int position, View v);

        /**
         * 视频删除事件
         * @param mov 视频数据
         * @param position 在媒体中的位置
         * */
        void onMovDelete(Discuss.Mov mov, int position);

        /**
         * 视频播放事件
         * @param mov 视频数据
         * @param position 在媒体中的位置
         * */
        void onMovPlay(Discuss.Mov mov, int position);
    }

    public interface OnAddClickListener{
        /**
         * 添加点击事件
         * @param media 媒体数据
         * */
        void onAddClick(Discuss.Media media);
    }
}
