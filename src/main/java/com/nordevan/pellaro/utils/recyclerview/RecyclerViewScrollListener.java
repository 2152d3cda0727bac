package com.nordevan.pellaro.utils.recyclerview;

public class RecyclerViewScrollListener {
}
