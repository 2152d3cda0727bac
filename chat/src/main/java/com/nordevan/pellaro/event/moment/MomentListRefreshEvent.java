package com.nordevan.pellaro.event.moment;

/**
 * The topic list refresh signal posted from the topic search; the same event as
 * {@link com.nordevan.pellaro.event.channel.MomentListRefreshEvent}, so the topic list receives it.
 */
public class MomentListRefreshEvent extends com.nordevan.pellaro.event.channel.MomentListRefreshEvent {
    public MomentListRefreshEvent(int type) {
        super(type);
    }
}
