package com.nordevan.pellaro.event;

/**
 * Posted by CallService when the call failed or ended, before it hangs up.
 */
public class CallFailEvent {
}
