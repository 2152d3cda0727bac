package com.nordevan.pellaro.activity.adapter;

public class GridAdapter {
}
