package com.weldefen.vp.home.logged;

public class GroupItemDecoration {
}
