/*
 * Compound view for one conference participant tile, pairing a video renderer with an avatar and a
 * dimming mask that callers switch between. showSurfaceView attaches the participant's video track
 * by code and hides avatar and mask, while clearSurfaceView wipes the last frame and shows them
 * again. The other setters change the name, mute icon, selection mark, loading spinner and lag
 * badge independently of each other. getSurfaceViewRendererWrapper hands out the renderer for
 * direct control.
 */
package com.telnevio.weldefen.main.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.core.utils.ImageLoader;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;

import org.zendanex.droid.lib.PeerConnectionUtils;

public class InConfMainParticipantLayout extends RelativeLayout {
    private Context context;

    private ImageView avatarView;
    private SurfaceViewRendererWrapper renderer;
    private View maskView;

    private TextView nameView;
    private ImageView muteIcon;
    private ImageView selectIcon;

    private ImageView loadingIcon;
    /**
     * Built once in initViews; setLoading reconfigures it and then starts or cancels it.
     */
    private ObjectAnimator loadingAnimator;

    private FrameLayout lagLevelLayout;
    private ImageView lagLevelIcon;

    public InConfMainParticipantLayout(Context context) {
        this(context, null);
    }

    public InConfMainParticipantLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InConfMainParticipantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated into this view itself, so every findViewById below looks up children of this
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_in_conf_main_participant, this);
        avatarView = view.findViewById(R.id.iv_head);
        maskView = view.findViewById(R.id.view_mask);
        nameView = view.findViewById(R.id.tv_participant_name);
        muteIcon = view.findViewById(R.id.iv_mute);
        selectIcon = view.findViewById(R.id.iv_participant_select);
        loadingIcon = view.findViewById(R.id.iv_loading);
        renderer = view.findViewById(R.id.video_renderer);
        lagLevelLayout = view.findViewById(R.id.fl_lag_level);
        lagLevelIcon = view.findViewById(R.id.iv_lag_level);

        // Rotates the loading icon one full turn; duration, interpolator and repeat count are
        // applied each time loading starts.
        loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f);

        // Stacks the renderer's surface above the window content so video frames are drawn over
        // the other views of the tile.
        renderer.setZOrderOnTop(true);
        renderer.setZOrderMediaOverlay(true);
        // Binds the renderer to the shared EGL context from PeerConnectionUtils with no renderer
        // event callback; this happens before any track can be attached.
        renderer.init(PeerConnectionUtils.getEglContext(), null);
    }

    /**
     * Avatar and mask always change together, so the mask is never shown without the avatar.
     */
    private void setAvatarVisible(boolean visible) {
        avatarView.setVisibility(visible ? VISIBLE : GONE);
        maskView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Drops the frame currently shown and reveals the avatar; the attached track stays in place
     * and userId is only logged.
     */
    public void clearSurfaceView(String userId) {
        Logger.debug("InConfMainParticipantLayout", "showSurfaceViewRender userId=" + userId);
        renderer.clearImage();
        setAvatarVisible(true);
    }

    public void showSurfaceView(String userId) {
        Logger.debug("InConfMainParticipantLayout", "showSurfaceViewRender userId=" + userId);
        // A null or empty userId is rejected before the renderer is touched, leaving the current
        // display as it is.
        if (TextUtils.isEmpty(userId)) {
            Logger.error("InConfMainParticipantLayout", "showSurfaceViewRender userId is null>error!");
            return;
        }
        // attachTrack resolves the track for this code and skips the attach if that track is
        // already the one shown.
        renderer.attachTrack(userId);
        setAvatarVisible(false);
    }

    public SurfaceViewRendererWrapper getSurfaceViewRendererWrapper() {
        return renderer;
    }

    public void setHead(String headUrl) {
        Logger.debug("InConfMainParticipantLayout", "setHead headUrl=" + headUrl);
        // Both drawable arguments are the same default head image.
        ImageLoader.loadWithPlaceholder(avatarView, headUrl, 0, 0, getResources().getDrawable(R.drawable.ic_account_default_head),getResources().getDrawable(R.drawable.ic_account_default_head));
    }

    /**
     * Maps lagLevel to the badge: 0 and 2 both show ic_lag_level_2, 1 shows ic_lag_level_1, and
     * any other value, such as -1 or 3, hides it.
     */
    public void setLagLevel(String itemCode, int lagLevel) {
        Logger.debug("InConfMainParticipantLayout", "setLagLevel() itemCode=" + itemCode + ",lagLevel=" + lagLevel);
        // The local user's own tile never shows a lag badge, whatever lagLevel is.
        if (AccountMemory.getInstance().isCurrentCode(itemCode)) {
            lagLevelLayout.setVisibility(GONE);
            return;
        } else {
            if (lagLevel == 0) {
                lagLevelLayout.setVisibility(VISIBLE);
                lagLevelIcon.setImageResource(R.drawable.ic_lag_level_2);
            } else if (lagLevel == 1) {
                lagLevelLayout.setVisibility(VISIBLE);
                lagLevelIcon.setImageResource(R.drawable.ic_lag_level_1);
            } else if (lagLevel == 2) {
                lagLevelLayout.setVisibility(VISIBLE);
                lagLevelIcon.setImageResource(R.drawable.ic_lag_level_2);
            } else {
                lagLevelLayout.setVisibility(GONE);
            }
        }
    }

    public void setLoading(boolean isLoading) {
        Logger.debug("InConfMainParticipantLayout", "setLoading ->" + isLoading);
        if (isLoading) {
            loadingIcon.setVisibility(VISIBLE);
            // One full rotation per 1000 ms at constant speed, repeating until setLoading(false)
            // cancels it.
            loadingAnimator.setDuration(1000);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            loadingAnimator.start();
        } else {
            loadingIcon.setVisibility(GONE);
            // Cancelling stops the rotation where it is; the icon has already been hidden.
            loadingAnimator.cancel();
        }
    }
    /**
     * Hides the mute icon; setMuteOpen shows it again.
     */
    public void setMuteClose() {
        muteIcon.setVisibility(GONE);
    }

    public void setMuteOpen() {
        muteIcon.setVisibility(VISIBLE);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setSelect(boolean selected) {
        selectIcon.setVisibility(selected ? VISIBLE : GONE);
    }
}
