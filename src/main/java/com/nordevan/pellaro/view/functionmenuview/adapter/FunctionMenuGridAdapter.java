package com.nordevan.pellaro.view.functionmenuview.adapter;

public class FunctionMenuGridAdapter {
}
