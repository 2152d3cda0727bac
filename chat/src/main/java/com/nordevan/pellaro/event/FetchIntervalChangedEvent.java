package com.nordevan.pellaro.event;

/** The mail fetch interval was changed. */
public class FetchIntervalChangedEvent {
}
