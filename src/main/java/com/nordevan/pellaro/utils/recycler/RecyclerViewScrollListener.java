package com.nordevan.pellaro.utils.recycler;

public class RecyclerViewScrollListener {
}
