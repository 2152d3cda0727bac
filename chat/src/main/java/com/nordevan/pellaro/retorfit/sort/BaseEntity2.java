package com.nordevan.pellaro.retorfit.sort;

/**
 * The same base under this package's name: see {@link com.nordevan.pellaro.retorfit.base.BaseEntity2}
 * (its IndexComparator orders by search score).
 */
public class BaseEntity2 extends com.nordevan.pellaro.retorfit.base.BaseEntity2 {

    private static final long serialVersionUID = 1L;
}
