package com.tordenor.event;

/** Go back to the scanner: the result screens on top of it close. */
public class BackToScanEvent {
}
