/*
 * Adds no members to BasePresenterContract; it only gives this feature its own contract type.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.network;

import com.telnevio.core.base.BasePresenterContract;

public interface SelfNetQualityPresenterContract extends BasePresenterContract {

}
