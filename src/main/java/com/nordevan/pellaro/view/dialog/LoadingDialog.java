package com.nordevan.pellaro.view.dialog;

public class LoadingDialog {
}
