/*
 * Animates a conference screen's bars between three values of state: 2 shows everything, 1 hides
 * the title bar and lowers the bottom bar by the operate bar's height, and 0 hides both bars.
 * clickScreen and clickShowHideButton each pick the next state and collect the matching get...Anim
 * lists into one 300 ms AnimatorSet through playAnimations. Each click also turns the show-hide
 * button and fades the participant panel. The animating flag is set before each set starts and
 * cleared by the end listeners, and canAnimate refuses clicks while it is set.
 */
package com.telnevio.weldefen.main.conference.handler;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 全屏切换管理
 */
public class FullScreenHandler {
    private final String TAG = "FullScreenHandler";
    private BaseActivity activity;
    private View titleBar;
    private View bottomBar;
    private View operateBar;
    private View container;
    private View participantRecycler;
    private View showHideButton;
    private View participantPanel;
    /**
     * Package-private because ShowAnimEndListener and HideAnimEndListener, in their own files,
     * reset it when a set ends.
     */
    boolean animating;
    /**
     * While false, canAnimate makes both click methods return without animating or changing state.
     */
    private boolean enabled;

    public FullScreenHandler(BaseActivity activity, View titleBar, View bottomBar,
                             View container, View participantRecycler, View operateBar,
                             View showHideButton, View participantPanel) {
        animating = false;
        state = 2;
        enabled = true;

        this.activity = activity;
        this.titleBar = titleBar;
        this.bottomBar = bottomBar;
        this.container = container;
        this.participantRecycler = participantRecycler;
        this.operateBar = operateBar;
        this.showHideButton = showHideButton;
        this.participantPanel = participantPanel;
    }

    /**
     * Gathers the animators from all given lists and adds them with one playTogether call, so they
     * run in parallel when the set starts. Lists that CollectionUtil.isListNotEmpty rejects and
     * null animators are skipped.
     */
    private void playAnimations(AnimatorSet set, List<ObjectAnimator>... list) {
        if (set == null) {
            Logger.error(TAG, "addAnim() set is null>error!");
            return;
        }
        if (list == null) {
            Logger.error(TAG, "addAnim() list is null>error!");
        }

        List<Animator> animList = new ArrayList<Animator>();
        for (List<ObjectAnimator> objAnimList : list) {
            if (!CollectionUtil.isListNotEmpty(objAnimList)) continue;
            for (ObjectAnimator obj : objAnimList) {
                if (obj == null) continue;
                animList.add(obj);
            }
        }

        set.playTogether(animList);
    }

    /**
     * Start, cancel and repeat callbacks do nothing, leaving onAnimationEnd to subclasses. Because
     * this is an inner class, each subclass needs a FullScreenHandler as its enclosing instance.
     */
    abstract class NoOpAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private boolean canAnimate() {
        if (!enabled) {
            Logger.error(TAG, "checkIfDoAnimation cant do animation");
            return false;
        }

        if (animating) {
            Logger.error(TAG, "checkIfDoAnimation is animate ing>error!");
            return false;
        }

        return true;
    }

    /**
     * Slides the bottom bar up from a translationY equal to the container's height to 0; with a
     * 1080 px container the bar starts 1080 px below its rest place.
     */
    private List<ObjectAnimator> getBottomBarEnterAnim() {
        if (bottomBar == null) {
            Logger.error(TAG, "getBottomBarEnterAnim() mBottomBar is null>error!");
            return null;
        }

        List<ObjectAnimator> anims = new ArrayList<ObjectAnimator>();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY",
                container.getHeight(), 0);
        anims.add(objectAnimator);
        return anims;
    }

    private List<ObjectAnimator> getBottomBarLeftAnim() {
        if (bottomBar == null) {
            Logger.error(TAG, "getBottomBarLeftAnim() mBottomBar is null>error!");
            return null;
        }

        List<ObjectAnimator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(bottomBar, "translationY", 0, container.getHeight()));
        return anims;
    }

    /**
     * Raises the bottom bar by the operate bar's height, which undoes getOperateBarLeftAnim when
     * leaving state 1.
     */
    private List<ObjectAnimator> getParticipantViewEnterAnim() {
        if (operateBar == null) {
            Logger.error(TAG, "getParticipantViewEnterAnim() mOperateBar is null>error!");
            return null;
        }

        if (bottomBar == null) {
            Logger.error(TAG, "getParticipantViewEnterAnim() mBottomBar is null>error!");
            return null;
        }

        List<ObjectAnimator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(bottomBar, "translationY", operateBar.getHeight(), 0));
        return anims;
    }

    /**
     * Lowers the bottom bar from 0 by the operate bar's height, e.g. to translationY 120 for a 120
     * px operate bar; this is the 2 to 1 change.
     */
    private List<ObjectAnimator> getOperateBarLeftAnim() {
        if (operateBar == null) {
            Logger.error(TAG, "getOperateBarLeftAnim() mOperateBar is null>error!");
            return null;
        }

        if (bottomBar == null) {
            Logger.error(TAG, "getOperateBarLeftAnim() mBottomBar is null>error!");
            return null;
        }

        List<ObjectAnimator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(bottomBar, "translationY", 0, operateBar.getHeight()));
        return anims;
    }

    /**
     * With only an end value given, the animation starts from the bar's current translationY,
     * which is the operate bar's height in state 1, and ends at the container's height.
     */
    private List<ObjectAnimator> getParticipantViewLeftAnim() {
        if (participantRecycler == null) {
            Logger.error(TAG, "getParticipantViewLeftAnim() mParticipantRecyclerview is null>error!");
            return null;
        }

        if (bottomBar == null) {
            Logger.error(TAG, "getParticipantViewLeftAnim() mBottomBar is null>error!");
            return null;
        }

        List<ObjectAnimator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(bottomBar, "translationY", container.getHeight()));
        return anims;
    }

    /**
     * Played by both click methods whenever state leaves 2; the panel fades from transparent to
     * opaque.
     */
    private List<ObjectAnimator> getParticipantPanelEnterAnim() {
        List<ObjectAnimator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(participantPanel, "alpha", 0, 1));
        return anims;
    }

    private List<ObjectAnimator> getParticipantPanelLeftAnim() {
        List<ObjectAnimator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(participantPanel, "alpha", 1, 0));
        return anims;
    }

    private List<ObjectAnimator> getShowHideToBottomAnim() {
        if (showHideButton == null) {
            Logger.error(TAG, "getShowHideParticipantViewToBottomAnim() mShowHideParticipantView is null>error!");
            return null;
        }

        List<ObjectAnimator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(showHideButton, "rotation", 180, 0));
        return anims;
    }

    /**
     * Played when a show-hide click reaches state 0; getShowHideToBottomAnim turns the button
     * back.
     */
    private List<ObjectAnimator> getShowHideToTopAnim() {
        if (showHideButton == null) {
            Logger.error(TAG, "getShowHideParticipantViewToTopAnim() mShowHideParticipantView is null>error!");
            return null;
        }

        List<ObjectAnimator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(showHideButton, "rotation", 0, 180));
        return anims;
    }

    /**
     * Fades the title bar in while sliding it down from one bar height above, e.g. from -56 to 0
     * for a 56 px bar.
     */
    private List<ObjectAnimator> getTitleBarEnterAnim() {
        if (titleBar == null) {
            Logger.error(TAG, "getTitleBarEnterAnim() mTitleBar is null>error!");
            return null;
        }

        List<ObjectAnimator> anims = new ArrayList<>();
        ObjectAnimator a = ObjectAnimator.ofFloat(titleBar, "alpha", 0, 1);
        ObjectAnimator b = ObjectAnimator.ofFloat(titleBar, "translationY", -titleBar.getHeight(),
                0);
        anims.add(a);
        anims.add(b);
        return anims;
    }

    private List<ObjectAnimator> getTitleBarLeftAnim() {
        List<ObjectAnimator> anims = new ArrayList<>();
        ObjectAnimator a = ObjectAnimator.ofFloat(titleBar, "alpha", 1, 0);
        ObjectAnimator b = ObjectAnimator.ofFloat(titleBar, "translationY", 0,
                -titleBar.getHeight());
        anims.add(a);
        anims.add(b);
        return anims;
    }

    // 全屏状态：0--全部隐藏；1--部分显示；2--显示全部
    private int state = 2;

    /**
     * Moves 0 or 1 to 2 and moves 2 to 1; this method never reaches state 0.
     */
    public void clickScreen() {
        if (!this.canAnimate()) {
            Logger.warn(TAG, "clickScreen checkIfDoAnimation is false>warn!");
            return;
        }

        // Set before start, so a click that arrives before the set's onAnimationEnd is refused by
        // canAnimate.
        animating = true;

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        // Kept so the panel fade below can tell whether this click crossed state 2.
        int oldState = state;

        if (state == 0) {
            playAnimations(set,
                    getTitleBarEnterAnim(),
                    getBottomBarEnterAnim()
            );
            state = 2;
        } else if (state == 1) {
            // From state 1 only the operate bar's height has to be undone, not the container
            // height used when leaving 0.
            playAnimations(set,
                    getTitleBarEnterAnim(),
                    getParticipantViewEnterAnim()
            );
            state = 2;
        } else if (state == 2) {
            playAnimations(set,
                    getTitleBarLeftAnim(),
                    getOperateBarLeftAnim()
            );
            state = 1;
        }

        // getRotation still reads the value from before this set starts. Since clickScreen never
        // ends in state 0, a button left at 180 by a show-hide click is turned back to 0 here.
        if (showHideButton.getRotation() == 180) {
            playAnimations(set, getShowHideToBottomAnim());
        }

        // The panel fades in when a click leaves state 2 and fades out when a click returns to it;
        // a 1 to 2 click fades it out.
        if (oldState != 2 && state == 2) {
            playAnimations(set, getParticipantPanelLeftAnim());
        } else if (oldState == 2 && state != 2) {
            playAnimations(set, getParticipantPanelEnterAnim());
        }

        set.addListener(new ShowAnimEndListener(FullScreenHandler.this));
        set.start();
    }

    /**
     * Only affects later clicks; a set that is already running keeps going.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Moves 1 or 2 to 0 and moves 0 to 2. Unlike clickScreen, it hides the whole bottom bar and
     * turns the button to 180 on entering 0.
     */
    public void clickShowHideButton() {
        if (!canAnimate()) {
            Logger.warn(TAG, "clickShowHideParticipantButton checkIfDoAnimation is false>warn!");
            return;
        }

        animating = true;

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        int oldState = state;

        // Records that this set already turns the button to 180, so the reverse turn below is not
        // added as well.
        boolean rotate = false;

        if (state == 0) {
            playAnimations(set,
                    getTitleBarEnterAnim(),
                    getBottomBarEnterAnim()
            );
            state = 2;
        } else if (state == 1) {
            // The title bar is already hidden in state 1, so only the bottom bar moves on from its
            // partial offset.
            playAnimations(set,
                    getParticipantViewLeftAnim()
            );
            if (showHideButton.getRotation() == 0) {
                playAnimations(set, getShowHideToTopAnim());
                rotate = true;
            }
            state = 0;
        } else if (state == 2) {
            playAnimations(set,
                    getTitleBarLeftAnim(),
                    getBottomBarLeftAnim()
            );
            if (showHideButton.getRotation() == 0) {
                playAnimations(set, getShowHideToTopAnim());
                rotate = true;
            }
            state = 0;
        }

        // When the button is at 180 and no turn to 180 was added, as when leaving 0 for 2, it
        // turns back to 0 along with the returning bars.
        if (!rotate && showHideButton.getRotation() == 180) {
            playAnimations(set, getShowHideToBottomAnim());
        }

        // Same panel rule as in clickScreen: 2 to 0 fades the panel in, 0 to 2 fades it out, and 1
        // to 0 leaves it as it is.
        if (oldState != 2 && state == 2) {
            playAnimations(set, getParticipantPanelLeftAnim());
        } else if (oldState == 2 && state != 2) {
            playAnimations(set, getParticipantPanelEnterAnim());
        }

        set.addListener(new HideAnimEndListener(FullScreenHandler.this));
        set.start();
    }

    /**
     * True only in state 0; state 1 counts as neither hidden nor shown.
     */
    public boolean isHidden() {
        return state == 0;
    }

    public boolean isShown() {
        return state == 2;
    }

}
