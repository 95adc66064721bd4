/*
 * Notified, without arguments, whenever a picker's selected time changes.
 */
package com.belletec.sdk.core.view.pickview.listener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
