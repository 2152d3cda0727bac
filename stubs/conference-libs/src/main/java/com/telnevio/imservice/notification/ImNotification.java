// Stand-in for the IM service's base notification class com.telnevio.imservice.notification.ImNotification
// (the IM service is not part of this repository): the base of the notifications it delivers.
package com.telnevio.imservice.notification;

import java.io.Serializable;

public class ImNotification implements Serializable {

    private static final long serialVersionUID = 1L;
}
