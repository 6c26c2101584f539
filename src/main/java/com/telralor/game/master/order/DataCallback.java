package com.telralor.game.master.order;

/**
 * BaseList 加载结果的接收方
 */
public interface DataCallback {
    /**
     * @param sender    加载的列表
     * @param fromCache true: 没有新数据可取, 列表保持原样(不必提示)
     * @param errMsg    失败时的提示, 成功时为空
     */
    void onDataLoaded(Object sender, boolean fromCache, String errMsg);

    /** 接收方仍在等待结果时才回调 */
    default boolean isRequestPending() {
        // The default keeps every receiver subscribed. Override it to return false once results
        // should no longer be delivered.
        return true;
    }
}
