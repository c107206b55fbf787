/*
 * Adapts the game's generic SDK calls (init, login, logout, pay, exit, data report, info fill) to
 * the WXCommPlatform API and routes the platform's callbacks back to the game through
 * GameSDKBridge. Init completion needs two things: the platform's init callback sets
 * sdkOnInitSuccess, and tryInitFinish reports success only once GameSDKBridge.game.Init is also
 * true, which is why it is called from both onInitSuccess and init(). Each platform call gets a
 * fresh inner listener; these are non-static so they can call back into this instance, for example
 * logout re-running login and exit falling back to the superclass exit. Pay and role-data calls
 * are posted to the UI thread, while login, logout and exit are called on the caller's thread.
 */
package com.xz.game;

import android.util.Log;

import com.wx.platform.WXCommPlatform;
import com.wx.platform.callback.WXAccountListener;
import com.wx.platform.callback.WXExitListener;
import com.wx.platform.callback.WXInitListener;
import com.wx.platform.callback.WXLoginListener;
import com.wx.platform.callback.WXLogoutListener;
import com.wx.platform.callback.WXPayListener;
import com.wx.platform.model.SubmitData;
import com.wx.platform.model.WXPayInfo;
import com.wx.platform.model.WXUser;
import com.wx.platform.utils.WXHelper;
import com.wx.sdk.utils.DeviceHelper;

import java.math.BigDecimal;

import org.json.JSONObject;

public class P8HWSDK extends GameSDK implements WXInitListener {

    /**
     * Set only by onInitSuccess and never cleared in this class, so once true it stays true for
     * the life of the instance.
     */
    private boolean sdkOnInitSuccess = false;

    /**
     * tryInitFinish is also called from init(), so it does not matter whether this callback or the
     * game-side init comes first; whichever runs second finds both conditions true.
     */
    @Override
    public void onInitSuccess() {
        if (GameSDKBridge.LOG_OPEN) Log.d("xingz", "onInitSuccess");
        sdkOnInitSuccess = true;
        tryInitFinish();
    }

    @Override
    public void onInitFailure(String resultMsg) {
        if (GameSDKBridge.LOG_OPEN) Log.e("xingz", "onInitFailure" + resultMsg);
        // Failure shows a toast and tells the game, whose initFinish carries success "0" and the
        // message.
        GameSDKBridge.toast.Text(resultMsg);
        newInitFinishResult(true).error(resultMsg).send();
    }

    /**
     * 获取配置信息
     *
     * @param key        对应的key
     * @param defaultVal 默认值
     */
    public static String getValue(String key, String defaultVal) {
        return WXHelper.getInstance().getString(key, defaultVal);
    }

    @Override
    public String getValue(String key) {
        return getValue(key, "");
    }

    /**
     * 只有当SDK初始化成功同时，Activity初始化成功，再回调父级onInit接口
     */
    public void tryInitFinish() {
        // When either condition is false nothing happens and no failure is reported, so success
        // depends on a later call to this method.
        if (sdkOnInitSuccess && GameSDKBridge.game.Init) {
            super.onInitFinished(true);
        }
    }

    @Override
    public void init() {
        // Registers the receiver of platform-driven account logout and time-over events, then
        // retries init completion in case the platform's init callback already arrived.
        WXCommPlatform.getInstance().addAccountListener(new P8AccountListener());
        tryInitFinish();// 尝试完成本地SDK初始化完成
    }

    /**
     * 登陆
     *
     * @param loginInfo loginInfo
     */
    @Override
    public void login(JSONObject loginInfo) {
        if (GameSDKBridge.LOG_OPEN) Log.d("xingz", "LoginGame.LoginGame.LoginGame");
        // The loginInfo argument is never read, which is what allows P8LogoutListener to call
        // login(null).
        WXCommPlatform.getInstance().login(GameSDKBridge.context, new P8LoginListener());
    }

    @Override
    public void logout(JSONObject json) {
        boolean isShowLoginView = true;
        try {
            // The login view is suppressed only when "only" exists and its string form is "1", so
            // both the number 1 and the string "1" match. A null json throws inside the try, which
            // is swallowed, leaving the default true.
            isShowLoginView = !(json.has("only") && "1".equals(String.valueOf(json.get("only"))));
        } catch (Exception ignore) {
        }
        WXCommPlatform.getInstance().logout(GameSDKBridge.context, new P8LogoutListener(isShowLoginView));
    }

    /**
     * @param payinfo json
     * @throws Exception Exception
     */
    @Override
    public void pay(JSONObject payinfo) throws Exception {
        // getString throws JSONException for any missing required key, which leaves pay before any
        // platform call; sdkMoney uses optString, so an absent key reads as "".
        String cpOrderId = payinfo.getString("orderId");
        String nPrice = payinfo.getString("moneyNum");
        String sdkMoney = payinfo.optString("sdkMoney");
        String actorId = payinfo.getString("roleid");
        String actorName = payinfo.getString("rolename");
        String levels = payinfo.getString("level");
        String productId = payinfo.getString("productId");
        String productName = payinfo.getString("productName");
        String serverName = payinfo.getString("serverName");
        String partition = payinfo.getString("serverId");
        String cpData = payinfo.getString("extraInfo");
        final WXPayInfo info = new WXPayInfo();
        info.setRatio(10);
        info.setOrderId(cpOrderId);// 订单号
        info.setRoleId(actorId);// 角色ID
        info.setRoleName(actorName);// 角色名
        info.setRoleLevel(levels);// 角色等级
        info.setServerId(partition);// 区分区ID
        info.setProductName(productName);// 商品名
        info.setProductDesc(productName);// 商品描述
        info.setServerName(serverName);// 服务区名
        info.setGoodsCount(1);// 购买数量
        info.setProductId(productId);// 商品ID
        //优先使用sdkMoney价格，没有时再按人民币金额计算
        if ("".equals(sdkMoney)) {
            // moneyNum is scaled by 100, e.g. "6.48" becomes 648; intValue drops anything beyond
            // two decimals, so "6.485" also gives 648. A non-numeric value throws
            // NumberFormatException out of pay.
            info.setPrice(new BigDecimal(nPrice).multiply(BigDecimal.valueOf(100)).intValue());    //RMB
        } else {
            // Used as-is with no scaling; a non-integer sdkMoney such as "6.5" throws
            // NumberFormatException out of pay.
            info.setPrice(Integer.parseInt(sdkMoney)); //元宝价格
        }
        //额外数据
        info.setExtraInfo(cpData);
        if (GameSDKBridge.LOG_OPEN) Log.d("xingz", "WXPayInfo: " + info);
        // pay returns at once; the platform call runs later on the UI thread and its outcome
        // reaches the game only through P8PayListener.
        GameSDKBridge.runOnUiThread(() -> WXCommPlatform.getInstance().pay(GameSDKBridge.context, info, new P8PayListener()));
    }

    /**
     * 退出
     */
    @Override
    public void exit(final String title, final String message, final String okText, final String cancelText) {
        WXCommPlatform.getInstance().exit(GameSDKBridge.context, new P8ExitListener(title, message, okText, cancelText));
    }

    /**
     * 数据上报,类型(1:创建角色, 2:进入游戏, 3:升级)
     *
     * @param datainfo datainfo
     * @throws Exception Exception
     */
    @Override
    public void dataReport(JSONObject datainfo) throws Exception {
        String acId = datainfo.getString("RoleId");
        String acName = datainfo.getString("RoleName");
        String levels = datainfo.getString("RoleLevel");
        String vip = datainfo.getString("Vip");
        String partition = datainfo.getString("ServerID");
        String partitionName = datainfo.getString("ServerName");
        String createTime = datainfo.getString("CreateTime");
        // The value is discarded, but a missing "diamond" key still throws JSONException and
        // aborts the report.
        datainfo.getString("diamond");
        int dwDataType = datainfo.getInt("type");
        SubmitData data = new SubmitData();
        data.setRoleId(acId);
        data.setRoleName(acName);
        // A level or VIP of 0 is reported as "1". parseInt throws for non-numeric text, aborting
        // the report before anything is submitted.
        data.setRoleLevel(Integer.parseInt(levels) == 0 ? "1" : levels);
        data.setZoneId(partition);
        data.setZoneName(partitionName);
        data.setVip(Integer.parseInt(vip) == 0 ? "1" : vip);
        data.setCreateRoleTime(createTime);
        // Maps the game's 1-based type codes to the platform's 0-based ones, e.g. type 2 (enter
        // game) becomes 1. Any other type leaves the type id unset, and the data is still
        // submitted.
        switch (dwDataType) {
            case 1:
                data.setTypeId(0);
                break;
            case 2:
                data.setTypeId(1);
                break;
            case 3:
                data.setTypeId(2);
                break;
        }
        GameSDKBridge.runOnUiThread(() -> WXCommPlatform.getInstance().submitRoleData(GameSDKBridge.context, data));
    }

    @Override
    public void fillInfo(GameSDKBridge.GameResult result) {
        // game_package_name is copied from whatever the "game" section already holds under
        // app_package_name, so that key must be filled before this runs.
        GameSDKBridge.GameResult gameInfo = result.sub("game");

        gameInfo.put("aid", getP8Aid());
        gameInfo.put("game_package_name", gameInfo.get("app_package_name"));
        GameSDKBridge.GameResult appInfo = result.sub("app");
        appInfo.put("site", getP8Site());
        appInfo.put("key", getP8Key());
        appInfo.put("source", "p8hw");
        appInfo.put("sdk", "p8hw_android");
        appInfo.put("p8_device", DeviceHelper.getDeviceInfoJsonString(GameSDKBridge.context));
    }

    public String getP8Aid() {
        return WXHelper.getInstance().getAid();
    }

    /**
     * Site and key have an empty default, so a missing configuration entry yields "" rather than
     * null.
     */
    public String getP8Site() {
        return getValue("play800_site", "");
    }

    public String getP8Key() {
        return getValue("play800_key", "");
    }

    /**
     * Success forwards uid, name, session id, data and channel id to the game on the UI thread.
     * Failure only logs and shows a toast; the game gets no failure callback.
     */
    public class P8LoginListener implements WXLoginListener {

        @Override
        public void onLoginSuccess(final WXUser user) {
            if (GameSDKBridge.LOG_OPEN)
                Log.d("xingz", "登录成功:@uid:" + user.getUid() + ",@sessionId:" + user.getSessionId() + ",@data:" + user.getData());
            GameSDKBridge.runOnUiThread(() ->
                    GameSDKBridge.game.toGameLoginSuccessCallback(user.getUid(), user.getName(), user.getSessionId(), user.getData(), user.getChannelId()));
        }

        @Override
        public void onLoginFailure(final String resultMsg) {
            // Logged regardless of GameSDKBridge.LOG_OPEN, unlike the success path.
            Log.e("xingz", "onLoginFailure: " + resultMsg);
            GameSDKBridge.toast.Text(resultMsg);
        }
    }

    /**
     * Carries the decision made in logout: when isShowLoginView is true, login is started again
     * after both success and failure, so the user returns to the login flow either way.
     */
    public class P8LogoutListener implements WXLogoutListener {

        private boolean isShowLoginView = true;

        P8LogoutListener(boolean isShowLoginView) {
            this.isShowLoginView = isShowLoginView;
        }

        @Override
        public void onLogoutSuccess() {
            if (GameSDKBridge.LOG_OPEN) Log.d("xingz", "onLogoutSuccess");
            if (isShowLoginView) login(null);
        }

        @Override
        public void onLogoutFailure(String resultMsg) {
            Log.e("xingz", "onLogoutFailure: " + resultMsg);
            GameSDKBridge.toast.Text(resultMsg);
            if (isShowLoginView) login(null);
        }
    }

    /**
     * Both outcomes pass the platform trade number to the game, directly on the callback's thread;
     * failure also shows the message as a toast.
     */
    public class P8PayListener implements WXPayListener {

        @Override
        public void onPaySuccess(String trade_no) {
            Log.i("xingz", "支付成功");
            GameSDKBridge.game.toGamePaySuccess(trade_no);
        }

        @Override
        public void onPayFailure(String resultMsg, String trade_no) {
            Log.e("xingz", "支付失败:" + resultMsg);
            GameSDKBridge.toast.Text(resultMsg);
            GameSDKBridge.game.toGamePayFailure(trade_no);
        }
    }

    /**
     * Keeps the dialog texts given to exit() so that, when the platform hands exit back to the
     * game, the superclass exit gets the same arguments.
     */
    public class P8ExitListener implements WXExitListener {

        final String title;
        final String message;
        final String okText;
        final String cancelText;

        public P8ExitListener(String title, String message, String okText, String cancelText) {
            this.title = title;
            this.message = message;
            this.okText = okText;
            this.cancelText = cancelText;
        }

        @Override
        public void onExitSuccess() {
            Log.i("xingz", "onExitSuccess");
        }

        @Override
        public void onGameExit() {
            // P8HWSDK.super reaches GameSDK's exit; calling plain exit() would enter this class's
            // override, start the platform exit again and could loop.
            P8HWSDK.super.exit(title, message, okText, cancelText);
        }

        @Override
        public void onExitFailure(String resultMsg) {
            Log.e("xingz", "onExitFailure: " + resultMsg);
            GameSDKBridge.toast.Text("onExitFailure: " + resultMsg);
        }

    }

    /**
     * Both events end in toGameAccountLogout; onAccountLogout posts it to the UI thread, while
     * onTimeOver calls it on the callback's thread.
     */
    public class P8AccountListener implements WXAccountListener {

        /**
         * 账号退出
         */
        @Override
        public void onAccountLogout() {
            if (GameSDKBridge.LOG_OPEN) Log.i("xingz", "SDK.onAccountLogout");
            GameSDKBridge.runOnUiThread(() -> GameSDKBridge.game.toGameAccountLogout());
        }

        @Override
        public void onTimeOver() {
            Log.i("xingz", "SDK.onTimeOver");
            GameSDKBridge.game.toGameAccountLogout();
        }
    }

}
