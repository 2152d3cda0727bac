package com.nordevan.pellaro.listener;

public interface BackHandledInterface {
}
