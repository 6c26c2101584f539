package com.telralor.game.master;

/**
 * NetworkRequest calls onItem only while isValid() returns true.
 */
public interface ItemCallback {
	/**
	 * @param data 发送者
	 * @param message 结果信息
	 * @param bSucc 是否成功
	 */
	public void onItem(Object data, String message, boolean bSucc);
	public boolean isValid();
}
