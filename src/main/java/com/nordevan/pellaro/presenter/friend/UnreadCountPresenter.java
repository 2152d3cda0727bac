package com.nordevan.pellaro.presenter.friend;

public class UnreadCountPresenter {
}
