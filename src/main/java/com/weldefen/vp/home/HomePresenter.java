package com.weldefen.vp.home;

public class HomePresenter {
}
