package com.wx.platform.control;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.wx.platform.model.SubmitData;
import com.wx.platform.model.WXSetting;
import com.wx.platform.net.ReportApi;
import com.wx.platform.plugin.BaiduActionPlugin;
import com.wx.platform.plugin.GdtActionPlugin;
import com.wx.platform.plugin.KuaishouActionPlugin;
import com.wx.platform.plugin.MiitActionPlugin;
import com.wx.platform.plugin.PushPlugin;
import com.wx.platform.plugin.QilinPlugin;
import com.wx.platform.plugin.TouTiaoPlugin;
import com.wx.platform.plugin.UcPlugin;

/**
 * Hands WXControlCenter's launch, lifecycle, role and pay hooks on to the attribution plugins and
 * to the data reports. A plugin runs only when its id in the settings is set and not "0"; the
 * push and device-id plugins need no id.
 */
public class ControlManager {

    /**
     * Created lazily under the class lock, one per process.
     */
    private static ControlManager instance;

    /**
     * Read by TouTiaoPlugin.getSsId; true once the toutiao plugin was started.
     */
    public boolean toutiaoEnabled = false;

    private ControlManager() {
    }

    public static synchronized ControlManager getInstance() {
        if (instance == null) {
            instance = new ControlManager();
        }
        return instance;
    }

    /**
     * For example, null, "" or "0" means off, and "12345" means on. The setting is read on each
     * call, so hooks follow the settings as they are at that moment.
     */
    private static boolean on(String idKey) {
        String id = WXControlCenter.getInstance().getWxSetting().getString(idKey);
        return !TextUtils.isEmpty(id) && !"0".equals(id);
    }

    /**
     * Runs after the privacy agreement, before the channel is initialised: the plugins start here.
     */
    public void onLaunchApp(Activity activity) {
        WXSetting setting = WXControlCenter.getInstance().getWxSetting();
        Application application = activity.getApplication();
        // The app label, passed as the app name to toutiao and kuaishou.
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String channel = setting.getString("channel");
        // Device id and push start unconditionally, ahead of the id-gated plugins.
        MiitActionPlugin.getInstance().initDeviceId(application);
        PushPlugin.getInstance().init(application, channel);
        if (on("toutiao_appId")) {
            TouTiaoPlugin.getInstance().initApplication(application, setting.getString("toutiao_appId"), appName);
            toutiaoEnabled = true;
        }
        if (on("gdt_userId")) {
            // Only gdt_userId gates this plugin. gdt_appKey goes in as read, possibly null. The
            // baidu and iqiyi keys are handled the same way.
            GdtActionPlugin.getInstance().initApplication(application, setting.getString("gdt_userId"), setting.getString("gdt_appKey"));
        }
        if (on("baidu_appId")) {
            BaiduActionPlugin.getInstance().initApplication(application, setting.getString("baidu_appId"), setting.getString("baidu_appKey"));
        }
        if (on("kuaishou_appId")) {
            KuaishouActionPlugin.getInstance().init(application, setting.getString("kuaishou_appId"), appName, channel);
        }
        if (on("iqiyi_appId")) {
            QilinPlugin.getInstance().init(application, setting.getString("iqiyi_appId"), setting.getString("iqiyi_appKey"));
        }
        if (on("uc_appId")) {
            UcPlugin.getInstance().init(application, setting.getString("uc_appId"), channel);
            // UC reports its launch right after init.
            UcPlugin.getInstance().launch();
        }
    }

    /**
     * Runs once the channel is initialised. The activation report goes here rather than in
     * onLaunchApp, because it needs WXControlCenter.currentActivity, which init has just set, and
     * the server addresses, which launchAndInit loads only after onLaunchApp.
     */
    public void onInit() {
        ReportApi.reportActivate();
    }

    public void onCreate(Activity activity) {
        // Push is the only plugin fed onCreate, and it needs no id.
        PushPlugin.getInstance().onCreate(activity);
    }

    public void onResume(Activity activity) {
        if (on("toutiao_appId")) {
            TouTiaoPlugin.getInstance().onResume(activity);
        }
        if (on("gdt_userId")) {
            // gdt gets no activity here.
            GdtActionPlugin.getInstance().onResume();
        }
        if (on("kuaishou_appId")) {
            KuaishouActionPlugin.getInstance().onResume(activity);
        }
        if (on("iqiyi_appId")) {
            QilinPlugin.getInstance().onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        // Only toutiao and kuaishou take onPause.
        if (on("toutiao_appId")) {
            TouTiaoPlugin.getInstance().onPause(activity);
        }
        if (on("kuaishou_appId")) {
            KuaishouActionPlugin.getInstance().onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        // Only iqiyi takes onDestroy.
        if (on("iqiyi_appId")) {
            QilinPlugin.getInstance().onDestroy(activity);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only baidu takes permission results.
        if (on("baidu_appId")) {
            BaiduActionPlugin.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * typeId as P8HWSDK sets it: 0 create role, 1 enter game, 2 level up.
     */
    public void onSubmitRoleData(Activity activity, SubmitData data) {
        // Any other typeId, including SubmitData's default of -1, reports nothing and calls no
        // plugin.
        switch (data.getTypeId()) {
            case 0:
                // The server report runs first, then the plugin events.
                ReportApi.reportCreateRole(data);
                if (on("kuaishou_appId")) {
                    KuaishouActionPlugin.getInstance().onGameCreateRole(data.getRoleName());
                }
                if (on("iqiyi_appId")) {
                    QilinPlugin.getInstance().onGameCreateRole(data.getRoleId());
                }
                if (on("baidu_appId")) {
                    BaiduActionPlugin.getInstance().onRole();
                }
                if (on("uc_appId")) {
                    UcPlugin.getInstance().roleEvent();
                }
                break;
            case 1:
                // Entering the game is reported to the server only. No plugin hears of it.
                ReportApi.reportEnterGame(data);
                break;
            // Level-up goes to the plugins only, with the level as text, and sends no server
            // report.
            case 2:
                if (on("kuaishou_appId")) {
                    KuaishouActionPlugin.getInstance().onGameUpgradeRole(data.getRoleLevel());
                }
                if (on("iqiyi_appId")) {
                    QilinPlugin.getInstance().onGameUpgradeRole(data.getRoleLevel());
                }
                if (on("baidu_appId")) {
                    BaiduActionPlugin.getInstance().onUpgrade();
                }
                if (on("uc_appId")) {
                    UcPlugin.getInstance().upgradeEvent();
                }
                break;
        }
    }

    /**
     * price is the server's data.price of an uploaded paid order; it is the one value this hook
     * has, so every plugin's pay event gets it.
     */
    public void handlePayResult(String price) {
        // Every plugin gets the same string unchanged, in whatever unit the server sent.
        if (on("toutiao_appId")) {
            TouTiaoPlugin.getInstance().setPurchase(price);
        }
        if (on("gdt_userId")) {
            GdtActionPlugin.getInstance().onPurchase(price);
        }
        if (on("baidu_appId")) {
            BaiduActionPlugin.getInstance().onPay(price);
        }
        if (on("kuaishou_appId")) {
            KuaishouActionPlugin.getInstance().onPay(price);
        }
        if (on("iqiyi_appId")) {
            QilinPlugin.getInstance().onPay(price);
        }
        if (on("uc_appId")) {
            UcPlugin.getInstance().payEvent(price);
        }
    }
}
