package com.pellaro.commonlib.image.viewer;

public class PhotoViewerBuilder {
}
