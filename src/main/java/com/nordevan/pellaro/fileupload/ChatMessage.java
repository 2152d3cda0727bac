package com.nordevan.pellaro.fileupload;

public class ChatMessage {
}
