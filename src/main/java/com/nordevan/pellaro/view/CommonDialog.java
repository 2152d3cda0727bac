package com.nordevan.pellaro.view;

public class CommonDialog {
}
