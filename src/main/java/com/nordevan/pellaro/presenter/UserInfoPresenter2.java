package com.nordevan.pellaro.presenter;

public class UserInfoPresenter2 {
}
