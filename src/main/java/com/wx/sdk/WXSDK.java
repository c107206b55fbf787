/*
 * Public facade for the SDK: every method forwards to the SdkManager singleton, which holds the
 * listeners, flags and session state, so this class keeps nothing but its own lazily built
 * instance. Host code registers listeners here, calls entry points such as initSDK, login, pay and
 * logout, and passes its activity lifecycle, permission results and activity results through the
 * matching hooks. onDestroy tears down the manager and drops the facade instance, so the next
 * getInstance builds a new one.
 */
package com.wx.sdk;

import android.app.Activity;
import android.content.Intent;

import com.wx.sdk.callback.PAuthenticationCallListener;
import com.wx.sdk.callback.PBindCallListener;
import com.wx.sdk.callback.PCreateUserListener;
import com.wx.sdk.callback.PExitListener;
import com.wx.sdk.callback.PInitListener;
import com.wx.sdk.callback.PLoginListener;
import com.wx.sdk.callback.PLogoutListener;
import com.wx.sdk.callback.PPayListener;
import com.wx.sdk.callback.PQueryBindingPhoneStatusListener;
import com.wx.sdk.callback.PThirdListener;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.InitInfo;
import com.wx.sdk.model.PayInfo;
import com.wx.sdk.model.RoleData;

import java.util.Map;

public class WXSDK {

    /**
     * Created on the first getInstance call and cleared by onDestroy.
     */
    private static WXSDK instance;

    private WXSDK(){

    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static WXSDK getInstance(){
        if (instance == null) {
            synchronized (WXSDK.class) {
                if (instance == null) {
                    instance = new WXSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Like the other listener setters, this only hands the listener to SdkManager, and the facade
     * keeps no reference of its own.
     */
    public void setInitListener(PInitListener initListener){
        SdkManager.getInstance().setInitListener(initListener);
    }

    public void setLoginListener(PLoginListener loginListener){
        SdkManager.getInstance().setLoginListener(loginListener);
    }

    public void setThirdListener(PThirdListener thirdListener){
        SdkManager.getInstance().setThirdListener(thirdListener);
    }

    public void setLogoutListener(PLogoutListener logoutListener){
        SdkManager.getInstance().setLogoutListener(logoutListener);
    }

    public void setPayListener(PPayListener payListener){
            SdkManager.getInstance().setPayListener(payListener);
    }

    public void setCreateUserListener(PCreateUserListener createUserListener){
        SdkManager.getInstance().setCreateUserListener(createUserListener);
    }

    public void setExitListener(PExitListener exitListener){
        SdkManager.getInstance().setExitListener(exitListener);
    }

    public void initSDK(Activity activity, InitInfo initInfo)
    {
        SdkManager.getInstance().initSDK(activity, initInfo);
    }

    public void login(){
        SdkManager.getInstance().login();
    }

    /**
     * Calls ensureSwitchesLoaded on the manager rather than login.
     */
    public void autoLogin(){
        SdkManager.getInstance().ensureSwitchesLoaded();
    }

    public void pay(PayInfo payInfo){
        SdkManager.getInstance().pay(payInfo);
    }

    public void checkGGOrder(Map<String, String> paramsMap)
    {
        SdkManager.getInstance().checkOrder(paramsMap);
    }

    public void exit(){
        SdkManager.getInstance().exit();
    }

    /**
     * After the manager's logout returns, success is reported to the logout listener held by
     * SdkManager without checking any result; with no listener set, nothing is called.
     */
    public void logout(){
        SdkManager.getInstance().logout();
        PLogoutListener logoutListener = SdkManager.getLogoutListener();
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess("success");
        }
    }

    public void showFloatTool()
    {
        SdkManager.getInstance().showFloatTool();
    }

    public void closeFloatTool()
    {
        SdkManager.getInstance().closeFloatTool();
    }

    public void bindingMobile(PBindCallListener listener)
    {
        SdkManager.getInstance().showOneKeyBindingRebate(listener);
    }

    public void queryBindingStatus(PQueryBindingPhoneStatusListener listener)
    {
        SdkManager.getInstance().queryBindingPhoneStatus(listener);
    }

    /**
     * Clears the static needIdCardAuth flag and starts certification with an empty uid and id
     * card; BaseDialog.onAuthenticated instead sets the flag to true and passes the user's own
     * values.
     */
    public void authenticate(PAuthenticationCallListener listener)
    {
        SdkManager.needIdCardAuth = false;
        SdkManager.getInstance().certification("", "", listener);
    }

    public void loadUrl(String url){
        SdkManager.getInstance().openUrl(url);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        SdkManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        SdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onResume(){
        SdkManager.getInstance().onResume();
    }

    public void onPause(){
        SdkManager.getInstance().onPause();
    }

    /**
     * The manager is torn down first, then the instance is cleared so that getInstance returns a
     * fresh facade.
     */
    public void onDestroy(){
        SdkManager.getInstance().onDestroy();
        instance=null;
    }

    public void createUser(String s, String s2)
    {
        SdkManager.getInstance().createUser(s, s2);
    }

    public void createUserByChannelID(String uid, String gameID, String channelID){
        SdkManager.getInstance().createUserNoSession(uid, gameID, channelID);
    }

    public void getInfant(String itp, String gameID){
        SdkManager.getInstance().queryInfant(itp, gameID);
    }

    public void submitRoleData(RoleData roleData)
    {
        SdkManager.getInstance().setRoleData(roleData);
    }

    /**
     * The value goes into the manager's isLoginBlocked field; the next two setters likewise write
     * keepTimingInBackground and captchaEnabled.
     */
    public void setCloudGaming(boolean isCloudGaming){
        SdkManager.getInstance().isLoginBlocked = isCloudGaming;
    }

    public void setContinueInfant(boolean isContinueInfant) {
        SdkManager.getInstance().keepTimingInBackground = isContinueInfant;
    }

    public void setCaptchaStatus(boolean captchaStatus) {
        SdkManager.getInstance().captchaEnabled = captchaStatus;
    }

    /**
     * Stored in the static SdkManager.sdkTag, not on the manager instance.
     */
    public void setFirstPtitle(String sdkTag){
        SdkManager.sdkTag = sdkTag;
    }

}
