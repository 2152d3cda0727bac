package com.nordevan.pellaro.event.autostart;

public class EBShowAutoStartGuideEvent {
}
