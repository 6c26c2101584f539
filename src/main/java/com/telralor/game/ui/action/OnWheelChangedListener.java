/*
 * Callback that receives the wheel plus the previous and new current item indices.
 */
package com.telralor.game.ui.action;

/**
 * 滚轮当前项变化(滚动或 setCurrentItem)时回调
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
