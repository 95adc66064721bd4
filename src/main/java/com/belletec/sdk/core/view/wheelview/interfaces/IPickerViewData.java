package com.belletec.sdk.core.view.wheelview.interfaces;

/**
 * 显示的选项内容
 *
 */
public interface IPickerViewData {
    /**
     * 用来展示数据
     */
    String getPickerViewText();
}
