package com.nordevan.pellaro.presenter;

public class AdminCheckPresenter {
}
