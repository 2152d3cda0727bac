package com.nordevan.pellaro.event;

/**
 * Posted when the app goes to the background (true) or comes back to the foreground (false).
 */
public class EventSwitchActivityTask {

    public boolean switchBackground;

    public EventSwitchActivityTask(boolean switchBackground) {
        this.switchBackground = switchBackground;
    }

    public boolean isSwitchBackground() {
        return switchBackground;
    }

    public boolean isSave() {
        return switchBackground;
    }

    public boolean isSwitched() {
        return switchBackground;
    }

}
