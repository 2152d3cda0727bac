package com.nordevan.pellaro.view.calendargroup;

public class GroupRecyclerView {
}
