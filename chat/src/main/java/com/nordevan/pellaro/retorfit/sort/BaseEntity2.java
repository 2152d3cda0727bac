package com.nordevan.pellaro.retorfit.sort;

public class BaseEntity2 extends com.nordevan.pellaro.retorfit.base.BaseEntity2 {

    private static final long serialVersionUID = 1L;
}
