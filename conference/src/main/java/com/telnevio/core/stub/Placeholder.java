package com.telnevio.core.stub;

/**
 * 空类，占位作用
 */
public class Placeholder {

}
