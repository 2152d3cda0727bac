package com.nordevan.pellaro.model.font;

public class FontSampleData {
}
