/*
 * Receives the index of the wheel item that became selected.
 */
package com.belletec.sdk.core.view.wheelview.listener;

/**
 * 滚轮选项被选中之后的监听器
 *
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
