package com.nordevan.pellaro.utils.scroll;

public class RecyclerViewScrollListener {
}
