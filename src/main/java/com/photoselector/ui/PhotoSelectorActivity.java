package com.photoselector.ui;

public class PhotoSelectorActivity {
}
