package com.nordevan.pellaro.event.autostart;

/**
 * Shows or hides the red badge of the auto-start guide.
 */
public class EBAutoStartBadgeEvent {

    public boolean show;

    public EBAutoStartBadgeEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isShowBadge() {
        return show;
    }

    public boolean isVisible() {
        return show;
    }

}
