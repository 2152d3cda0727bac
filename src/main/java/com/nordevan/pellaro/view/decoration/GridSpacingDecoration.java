package com.nordevan.pellaro.view.decoration;

public class GridSpacingDecoration {
}
