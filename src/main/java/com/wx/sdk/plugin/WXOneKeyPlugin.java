/*
 * Bridges the SDK to an optional one-key login module by calling methods of com.wx.onekey.WXOnekey
 * through reflection, so this class has no compile-time link to that module. A lazily created
 * singleton exposes four wrappers; each builds a parameter-type array and a matching argument
 * array, creates a fresh object of the target class with its no-argument constructor, and hands
 * both to WXReflectUtil.invoke. Exceptions are caught and logged rather than thrown to the caller,
 * so a missing module only leaves a log line.
 */
package com.wx.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.wx.platform.callback.WXOnekeyCallback;
import com.wx.sdk.utils.WXReflectUtil;

public class WXOneKeyPlugin {

    /**
     * These names must match method names on the target class exactly, since nothing checks them
     * at compile time.
     */
    private static final String METHOD_init = "init";
    private static final String METHOD_getPhoneInfo = "getPhoneInfo";
    private static final String METHOD_showOnekeyLoginUi = "showOnekeyLoginUi";
    private static final String METHOD_finishAuthUI = "finishAuthUI";
    /**
     * Resolved with Class.forName on every call; if the class is absent, each wrapper ends in its
     * catch block.
     */
    private static final String class_name = "com.wx.onekey.WXOnekey";

    private static final String TAG = "wx_onekey_plugin";

    private static WXOneKeyPlugin instance;
    private WXOneKeyPlugin(){

    }

    /**
     * Double-checked locking creates the single instance on first use; later calls return it
     * without taking the lock.
     */
    public static WXOneKeyPlugin getInstance() {
        if(instance==null){
            synchronized (WXOneKeyPlugin.class){
                if(instance==null) {
                    instance = new WXOneKeyPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * 一键登录模块初始化
     * @param context 上下文
     * @param eaid 分发id
     * @param gid  运营平台生成的唯一标识游戏的游戏id
     */
    public void init(Context context,String eaid,String gid){
        try {
            // Types must list the target method's parameters in declared order; they and the
            // argument array below are matched position by position.
            Class[] params = new Class[]{
                    Context.class,
                    String.class, String.class
            };
            Object objects[] = {context, eaid, gid};
            // This local shadows the static singleton field; it is a new target-class object made
            // for this call only, so state the target keeps on the object does not carry over to
            // the next wrapper call.
            Object instance = Class.forName(class_name).newInstance();

            WXReflectUtil.invoke(class_name,instance,METHOD_init, params, objects);
        } catch (Exception e) {
            Log.e(TAG,"init... 异常 ===> "+ e.getMessage());
        }
    }

    /**
     * 获取用户手机号和运营商
     */
    public void getPhoneInfo(){
        try {
            // Empty arrays select the target's no-argument overload.
            Class[] params = new Class[]{
            };
            Object objects[] = {};
            Object instance = Class.forName(class_name).newInstance();

            WXReflectUtil.invoke(class_name,instance,METHOD_getPhoneInfo, params, objects);
        } catch (Exception e) {
            Log.e(TAG,"getPhoneInfo... 异常 ===> "+ e.getMessage());
        }
    }


    /**
     * 调起一键登录界面
     * isFullScreen:是否全屏
     * @param context
     * @param onKeyCallback
     */
    public void showOnekeyLoginUi(Context context,WXOnekeyCallback onKeyCallback, boolean isFullScreen,
                                  String logoImg, String title, String subTitle,
                                  String loginText, String ppTitle, String ppUrl,
                                  boolean isShowChangeBtn,boolean isShowCheckBox,boolean isCheckBoxDefaultChecked,
                                  String webViewTitleColor,boolean webViewBack){
        try {
            // Fourteen entries, with boolean.class for the primitive flags; the matching boolean
            // arguments below are boxed in the Object array and must sit at the same positions.
            Class[] params = new Class[]{
                    Context.class,WXOnekeyCallback.class,boolean.class,String.class,String.class,String.class,
                    String.class,String.class,String.class,boolean.class,boolean.class,boolean.class,
                    String.class,boolean.class
            };
            Object objects[] = {context,onKeyCallback,isFullScreen, logoImg,title,subTitle,
                    loginText,ppTitle,ppUrl,isShowChangeBtn,isShowCheckBox,isCheckBoxDefaultChecked,
                    webViewTitleColor,webViewBack};
            Object instance = Class.forName(class_name).newInstance();

            WXReflectUtil.invoke(class_name,instance,METHOD_showOnekeyLoginUi, params, objects);
        } catch (Exception e) {
            // Unlike the other wrappers, this one also reports the failure to the caller's
            // callback with code -1, so a login screen that never opened still produces a result.
            onKeyCallback.onFail(-1,"一键登录异常");
            Log.e(TAG,"showOnekeyLoginUi... 异常 ===> "+ e.getMessage());
        }
    }

    /**
     * 关闭一键登录页面
     */
    public void finishAuthUI(){
        try {
            Class[] params = new Class[]{
            };
            Object objects[] = {};
            Object instance = Class.forName(class_name).newInstance();

            WXReflectUtil.invoke(class_name,instance,METHOD_finishAuthUI, params, objects);
        } catch (Exception e) {
            Log.e(TAG,"finishAuthUI... 异常 ===> "+ e.getMessage());
        }
    }
}
