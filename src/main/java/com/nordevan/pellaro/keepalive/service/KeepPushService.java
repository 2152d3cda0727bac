package com.nordevan.pellaro.keepalive.service;

public class KeepPushService {
}
