package com.nordevan.pellaro.view.dialog;

public class BottomSheetDialog {
}
