/*
 * Fills MultiImageView's layout for the post list by turning each image or video entry into an
 * item view. The base class calls createImgView or createMovView from createItemView with the
 * entry's index in its media list, then sets the item's size itself, so these methods only
 * inflate, load the preview and wire clicks. Clicks go to the imgListener and movListener held by
 * the base class, and only click and play events are reported, never delete.
 */
package com.nordevan.pellaro.view.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.DateUtils;

/**
 * Read-only grid for the post list: three per row, with delete buttons hidden.
 */
public class MultiImageViewInDiscussList extends MultiImageView {
    /**
     * Set in the constructor after super. That is in time because item views are built only from
     * setList or onMeasure.
     */
    private LayoutInflater inflater;

    public MultiImageViewInDiscussList(Context context) {
        this(context, null);
    }

    public MultiImageViewInDiscussList(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // This is the same count as the base default of 3. The call also rebuilds the base layout
        // params with the current imgSize.
        setMaxImgCountPerRow(3);
    }

    @Override
    protected View createImgView(Discuss.Img img, int position) {
        View imgView = inflater.inflate(R.layout.item_discuss_list_img,null);
        final ImageView imgIv = imgView.findViewById(R.id.iv_img);
        ImageView gifFlag = imgView.findViewById(R.id.gif_icon);
        ImageView delIv = imgView.findViewById(R.id.iv_delete_img);
        // Width and height 0 are passed to loadPreviewImage instead of the fixed 500x500 the
        // compose grid uses.
        AvatarLoader.loadPreviewImage(imgIv, img.getPreUrl(), 0, 0);
        // The item layout has a delete button; here it is hidden and given no listener.
        delIv.setVisibility(GONE);
        String ftype = img.getLowercaseFtype();
        // This uses the same flag rule as the compose grid: a type of gif in any letter case shows
        // the flag.
        if(ftype != null && "gif".equals(ftype.toLowerCase())){
            gifFlag.setVisibility(VISIBLE);
        }else{
            gifFlag.setVisibility(GONE);
        }
        imgIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgListener != null){
                    // position is the entry's index in the current media list. For example, the
                    // fifth item reports 4.
                    imgListener.onImgClick(img, position, imgIv);
                }
            }
        });
        return imgView;
    }

    @Override
    protected View createAddView(Discuss.Media media, int position) {
        return null;
    }

    @Override
    protected View createMovView(final Discuss.Mov mov, int position) {
        // Reuses the compose screen's video item. Its delete button is hidden below and gets no
        // listener.
        View movView = inflater.inflate(R.layout.item_create_discuss_mov,null);
        final ImageView imgIv = movView.findViewById(R.id.iv_img);
        final ImageView delIv = movView.findViewById(R.id.iv_delete_img);
        final ImageView playIv = movView.findViewById(R.id.iv_mov_play);
        TextView durationTv = movView.findViewById(R.id.tv_mov_duration);

        AvatarLoader.loadPreviewImage(imgIv,mov.getPreUrl(), 0, 0);
        durationTv.setText(DateUtils.formatDuration(mov.getDuration()));
        delIv.setVisibility(GONE);
        imgIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(movListener != null){
                    movListener.onMovClick(mov, position, imgIv);
                }
            }
        });
        // Play is reported apart from a click on the preview. Both are ignored while no video
        // listener is set.
        playIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(movListener != null){
                    movListener.onMovPlay(mov, position);
                }
            }
        });
        return movView;
    }
}
