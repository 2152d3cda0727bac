package com.nordevan.pellaro.view.functionmenuview.bean;

public class FunctionMenuItem {
}
