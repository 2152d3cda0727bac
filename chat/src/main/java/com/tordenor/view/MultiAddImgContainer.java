/*
 * Preview tile that inflates a layout with an image and a badge. bindData loads the preview image
 * of a document's last page and shows the document's page count, returning whether the data could
 * be bound. Clicks on the inner container are passed to whatever ContainerClickListener is set at
 * that moment.
 */
package com.tordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CustomRoundAngleImageView;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.ProjectDocDetail;

import java.util.List;

/**
 * 多拍面板图片容器
 */
public class MultiAddImgContainer extends FrameLayout {
    private FrameLayout imageContainer;
    private CustomRoundAngleImageView imageView;
    private TextView badgeView;
    /**
     * Null until set, and clicks are ignored while it is null.
     */
    private ContainerClickListener containerClickListener;

    private Context context;

    public MultiAddImgContainer(Context context) {
        this(context, null);
    }

    public MultiAddImgContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiAddImgContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View rootView =
            LayoutInflater.from(context).inflate(R.layout.view_multi_img_container, this, true);
        this.imageContainer = rootView.findViewById(R.id.layout_img_container);
        this.imageView = rootView.findViewById(R.id.iv_img);
        this.badgeView = rootView.findViewById(R.id.tv_badge);
        // The listener field is read on each click, so setOnContainerClickListener takes effect
        // even when called after init.
        imageContainer.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (containerClickListener != null) {
                    containerClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * 填充预览图
     */
    public boolean bindData(ProjectDocDetail projectDocDetail) {
        // A null detail, an empty page list or a null last page leaves the image and badge
        // unchanged and returns false.
        if (null == projectDocDetail) {
            LogUtils.debug("MultiAddImgContainer", "setData projectDocDetail is null>error!");
            return false;
        }
        List<Page> pageList = projectDocDetail.getPageList();
        if (!ListUtils.isNotEmpty(pageList)) {
            LogUtils.debug("MultiAddImgContainer", "setData pageList is null>error!");
            return false;
        }
        // The newest page, which is the last one in the list, supplies the preview. Earlier pages
        // are not inspected, even if the last one is null.
        Page page = pageList.get(pageList.size() - 1);
        if (page != null) {
            String previewImgPath = page.getPreviewFilePath();
            LogUtils.debug("MultiAddImgContainer", "setData previewImgPath=" + previewImgPath);
            // The default image is passed to the loader as the fallback drawable.
            AvatarLoader.loadImage(context, imageView, previewImgPath,
                R.drawable.icon_rich_preview_default_image);
            // The badge shows getPageCount(), which is not necessarily the size of pageList.
            badgeView.setText(projectDocDetail.getPageCount() + "");
            return true;
        }
        LogUtils.debug("MultiAddImgContainer", "setData page is null>error!");
        return false;
    }

    /**
     * Passing null disables click forwarding.
     */
    public void setOnContainerClickListener(ContainerClickListener listener) {
        this.containerClickListener = listener;
    }

    /**
     * Receives the clicked inner container view, not this tile.
     */
    public interface ContainerClickListener {
        void onClick(View v);
    }
}
