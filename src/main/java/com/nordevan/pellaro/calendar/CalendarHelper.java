package com.nordevan.pellaro.calendar;

public class CalendarHelper {
}
