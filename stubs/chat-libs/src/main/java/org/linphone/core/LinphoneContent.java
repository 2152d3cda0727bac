// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

public interface LinphoneContent {
    String getType();

    String getSubtype();

    int getSize();

    String getName();
}
