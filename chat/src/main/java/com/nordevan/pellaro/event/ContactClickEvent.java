package com.nordevan.pellaro.event;

/**
 * Posted by the picker's contact lists when a contact is picked in single-select mode; the picker commits the selection.
 */
public class ContactClickEvent {

    public ContactClickEvent() {
    }
}
