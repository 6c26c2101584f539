package com.telralor.game.master.order;

/**
 * 子页面完成操作或数据有变化时通知打开它的页面(回到该页面时刷新)
 */
public interface OnCloseListener {
    /** 接收方仍然有效时才通知 */
    boolean isActive();

    /** @param cls 发出通知的页面 */
    void onClose(Class<?> cls);
}
