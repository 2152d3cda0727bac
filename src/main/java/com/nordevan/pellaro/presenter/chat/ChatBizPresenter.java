package com.nordevan.pellaro.presenter.chat;

public class ChatBizPresenter {
}
