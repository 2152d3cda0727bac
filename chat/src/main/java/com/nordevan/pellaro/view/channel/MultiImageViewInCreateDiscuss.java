/*
 * Shows the media of a post being composed in a grid of four per row. Each tile loads its preview
 * image and sends taps on its image, delete icon or play icon to the listeners held in the base
 * class, passing the item and its index. Listeners are checked at tap time, so they may be set
 * before or after setList.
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

public class MultiImageViewInCreateDiscuss extends MultiImageView {
    private LayoutInflater inflater;

    public MultiImageViewInCreateDiscuss(Context context) {
        // Chains to the two-argument constructor, so the inflater and the four-per-row setting are
        // set up here too.
        this(context, null);
    }

    public MultiImageViewInCreateDiscuss(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // Runs before any setList, so the first layout already uses four cells per row.
        setMaxImgCountPerRow(4);
    }


    @Override
    protected View createImgView(Discuss.Img img, int position) {
        // Inflated without a parent; createItemView sets the grid or aspect-ratio layout params
        // afterward.
        View imgView = inflater.inflate(R.layout.item_create_discuss_img,null);
        final ImageView imgIv = imgView.findViewById(R.id.iv_img);
        ImageView gifFlag = imgView.findViewById(R.id.gif_icon);
        final ImageView delIv = imgView.findViewById(R.id.iv_delete_img);
        // Loads the preview at a requested size of 500x500.
        AvatarLoader.loadImage(imgIv,img.getPreUrl(), 500, 500);
        String ftype = img.getLowercaseFtype();
        // The GIF badge shows only when the file type, lowercased, equals "gif"; a null type hides
        // it.
        gifFlag.setVisibility(ftype != null && "gif".equals(ftype.toLowerCase()) ? VISIBLE :
                GONE);
        imgIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgListener != null){
                    imgListener.onImgClick(img, position, imgIv);
                }
            }
        });
        delIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imgListener != null){
                    imgListener.onImgDelete(img, position);
                }
            }
        });
        return imgView;
    }

    @Override
    protected View createAddView(final Discuss.Media media, int position) {
        // The add tile passes only the media item to the listener, not its index.
        View imgView = inflater.inflate(R.layout.item_create_discuss_add,null);
        ImageView imgIv = imgView.findViewById(R.id.iv_add_img);
        imgIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addListener != null){
                    addListener.onAddClick(media);
                }
            }
        });
        return imgView;
    }

    @Override
    protected View createMovView(final Discuss.Mov mov, int position) {
        View movView = inflater.inflate(R.layout.item_create_discuss_mov,null);
        final ImageView imgIv = movView.findViewById(R.id.iv_img);
        final ImageView delIv = movView.findViewById(R.id.iv_delete_img);
        final ImageView playIv = movView.findViewById(R.id.iv_mov_play);
        TextView durationTv = movView.findViewById(R.id.tv_mov_duration);

        // Video tiles show a preview frame and the duration formatted by DateUtils.
        AvatarLoader.loadPreviewImage(imgIv,mov.getPreUrl(), 500, 500);
        durationTv.setText(DateUtils.formatDuration(mov.getDuration()));
        imgIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(movListener != null){
                    movListener.onMovClick(mov, position, imgIv);
                }
            }
        });
        delIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(movListener != null){
                    movListener.onMovDelete(mov, position);
                }
            }
        });
        // The play icon has its own callback, separate from a tap on the preview, which calls
        // onMovClick.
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
