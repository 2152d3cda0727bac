package com.telnevio.weldefen.main.logic.converter;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.GoConfPageParams;
import com.telnevio.weldefen.main.handler.ConferenceHandler;

/**
 * Rebuilds the meeting page params from a (re)joined conference, keeping what the page itself
 * decided before (how it was entered and which tab it shows).
 */
public class ConfParamsConverter {

    public static GoConfPageParams buildGoConfPageParams(ConferencePojo conferencePojo, GoConfPageParams oldParams) {
        int jumpByAction = oldParams != null ? oldParams.getJumpByAction() : GoConfPageParams.JUMP_BY_ACTION_JOIN;
        GoConfPageParams params = ConferenceHandler.buildGoConfPageParams(conferencePojo, jumpByAction);
        if (params == null) {
            Logger.error("ConfParamsConverter", "buildGoConfPageParams conferencePojo is null>error!");
            return oldParams;
        }
        if (oldParams != null) {
            params.setGotoTabIndex(oldParams.getGotoTabIndex());
        }
        return params;
    }
}
