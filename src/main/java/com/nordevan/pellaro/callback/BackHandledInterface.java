package com.nordevan.pellaro.callback;

public interface BackHandledInterface {
}
