package com.nordevan.pellaro.view.inputlimit;

public interface DealPasteListener {
}
