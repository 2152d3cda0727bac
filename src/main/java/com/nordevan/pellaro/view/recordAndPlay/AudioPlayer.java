package com.nordevan.pellaro.view.recordAndPlay;

public class AudioPlayer {
}
