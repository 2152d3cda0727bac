package com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview;

public class RefreshTimeStore {
}
