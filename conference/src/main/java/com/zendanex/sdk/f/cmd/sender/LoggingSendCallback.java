/*
 * Default SendCallback that MessageSender.send attaches to every send. It writes each success or
 * failure, with the message text, to the Android debug log and takes no further action.
 */
package com.zendanex.sdk.f.cmd.sender;

import android.util.Log;

/**
 * Callback to report the success/failure of the send operation.
 */
class LoggingSendCallback implements MessageSender.SendCallback {
    
	final MessageSender sender;
	
	LoggingSendCallback(MessageSender sender) {
		this.sender = sender;
	}

	@Override
	public void onSendFailed(String outgoingMessage) {
		Log.d("CmdMessageSender", " sendMsg sendFailed -------> msg="+outgoingMessage );
	}
	

	@Override
	public void onSendSuccess(String outgoingMessage) {
		Log.d("CmdMessageSender", " sendMsg sendSuccess -------> msg="+outgoingMessage );
	}

}
