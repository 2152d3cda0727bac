/*
 * Reuses the library's group header decoration under this package, adding nothing.
 */
package com.weldefen.vp.home.logged;

public class GroupItemDecoration extends com.nordevan.pellaro.view.calendargroup.GroupItemDecoration {
}
