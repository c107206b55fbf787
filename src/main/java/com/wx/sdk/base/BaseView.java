/*
 * Callbacks through which presenters report login, authentication and message results; BaseDialog
 * implements all six.
 */
package com.wx.sdk.base;

import com.wx.sdk.model.ServerData;
import com.wx.sdk.model.UserInfo;

public interface BaseView{

    void onAuthenticated(UserInfo userInfo);

    void showMessage(String message);

    void onLoginSuccess(ServerData serverData);

    void handleLoginSuccess(ServerData serverData);

    void onLoginWithMessage(ServerData serverData, String message);

    void updateServerData(ServerData serverData);
}
