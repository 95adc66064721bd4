package com.belletec.sdk.core.view.wheelview.adapter;

/**
 * 滚轮数据支持
 *
 */
public interface WheelAdapter<T> {
    /**
     * 获取指定下标的数据
     *
     * @param index 下标
     * @return 指定下标的数据
     */
    T getItem(int index);

    /**
     * 获取数据总数
     *
     * @return 数据总数
     */
    int getItemsCount();

    /**
     * 获取下标
     *
     * @param o 需要获取的数据
     * @return 下标
     */
    int indexOf(T o);
}
