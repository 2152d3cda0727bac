package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

/**
 * An operation on a favourite from its detail page (type 3 = removed); it reaches the favourites list as an
 * {@link EBArchiveReceive} of the same type.
 */
public class ArchiveOperateEvent extends EBArchiveReceive {
    public ArchiveOperateEvent(ChatMsg chatMsg, int type) {
        super(chatMsg, type);
    }
}
