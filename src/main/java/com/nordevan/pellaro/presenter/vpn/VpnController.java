package com.nordevan.pellaro.presenter.vpn;

public class VpnController {
}
