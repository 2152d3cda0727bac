package com.nordevan.pellaro.event;

/**
 * A message arrived in a group whose meeting runs: the meeting marks it has unread messages.
 */
public class ConferenceGroupAddUnreadMsgCountEvent {
}
