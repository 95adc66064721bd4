/*
 * Callbacks for the user center opening and closing, account switches and bind results, some
 * carrying the new user name.
 */
package com.belletec.sdk.core.listener;

/**
 * 用户中心状态监听器
 */
public interface OnFunnyUserCenterListener {

    void onUserCenterOpen();

    void onUserCenterClose();

    void onSandBoxSwitchAccount(String newUserName);

    void onSwitchNewAccount();

    void onSwitchOtherAccount(String newUserName);

    void onBindResult(String msg);

}
