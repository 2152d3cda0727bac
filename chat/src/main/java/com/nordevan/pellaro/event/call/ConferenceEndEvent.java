package com.nordevan.pellaro.event.call;

/**
 * The group meeting this user was in has ended.
 */
public class ConferenceEndEvent {
}
