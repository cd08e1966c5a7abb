/*
 * Gives each receiver its own Handler, so broadcasts become numbered messages that the subclass's
 * receiveMessage handles later.
 */
package cn.com.beldelix.wifi.receiver;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;

/**
 * 广播接收基类
 */
public abstract class WifiBaseBroadCast extends BroadcastReceiver {
	
	/**
	 * Bound to the looper of the thread that constructs the receiver.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			receiveMessage(msg.what, msg.obj);
		}
	};
	
	/**
	 * 处理消息接收
	 * @param msg
	 * @param obj
	 */
	public abstract void receiveMessage(int msg, Object obj);
	
	/**
	 * 发送信息
	 */
	public void sendMessage(int msg) {
		sendMessage(msg, null);
	}
	
	/**
	 * 发送信息
	 * @param msg
	 * @param obj
	 */
	public void sendMessage(int msg, Object obj) {
		// Drops any pending message with the same code first, so a burst delivers only the latest
		// one.
		mHandler.removeMessages(msg);
		mHandler.obtainMessage(msg, obj).sendToTarget();
	}
}
