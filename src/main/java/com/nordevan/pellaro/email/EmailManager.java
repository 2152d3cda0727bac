package com.nordevan.pellaro.email;

public class EmailManager {
}
