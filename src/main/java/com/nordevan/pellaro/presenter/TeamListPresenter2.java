package com.nordevan.pellaro.presenter;

public class TeamListPresenter2 {
}
