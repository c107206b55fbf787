/*
 * Abstract launch screen that shows a full-screen layout in the subclass's background color and,
 * when present, the drawable wx_splash_img, then starts WXCommPlatform.onLauncher. When onLauncher
 * reports success, a switch flag is fetched. The activity class named by the GMAIN setting (flag
 * true) or TMAIN (flag false) is then started with fade animations, and the splash finishes. A
 * failed start-up or flag request only shows a toast and leaves the splash open. Subclasses supply
 * the background color and splash time.
 */
package com.wx.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wx.platform.callback.WXCommonListener;
import com.wx.platform.callback.WXInitListener;
import com.wx.platform.control.WXControlCenter;
import com.wx.platform.model.WXSetting;
import com.wx.platform.net.ReportApi;

public abstract class WXSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSplashView();
    }

    private void initSplashView() {
        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(getBackgroundColor());

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(imageView, imageParams);


        setContentView(rootLayout, rootParams);

        // getIdentifier returns 0 when no such drawable exists, which leaves the image view empty.
        int imgId = this.getResources().getIdentifier("wx_splash_img",
                "drawable", this.getPackageName());
        if (imgId != 0) {
            imageView.setImageResource(imgId);
        }


        // This activity becomes WXCommPlatform's stored activity, which the config fetch and its
        // error dialog use.
        WXCommPlatform.getInstance().onLauncher(this, new WXInitListener() {
            @Override
            public void onInitSuccess() {
                fetchLaunchTarget();
            }

            @Override
            public void onInitFailure(String msg) {
                Toast.makeText(WXSplashActivity.this,"初始化失败,请重新启动", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public abstract int getBackgroundColor();
    public abstract int getSplashTime();

    private void fetchLaunchTarget() {
        ReportApi.getSwitchFlag(new WXCommonListener() {
            @Override
            public void onSuccess(Object data) {
                boolean flag = (boolean) data;
                routeLaunch(flag);
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(WXSplashActivity.this,"初始化失败,请重新启动", Toast.LENGTH_SHORT).show();
            }

            public void routeLaunch(final Boolean flag) {
                WXSetting wxSetting = WXControlCenter.getInstance().getWxSetting();
                String GMainName = wxSetting.getString("GMAIN");
                String TMainName = wxSetting.getString("TMAIN");

                if(flag) {
                    startTargetActivity(GMainName);
                } else {
                    startTargetActivity(TMainName);
                }
            }
        });
    }

    /**
     * className must be a fully qualified name for Class.forName; any exception, such as an
     * unknown or null name, is printed and the splash stays open.
     */
    private void startTargetActivity(String className) {
        try {
            Class<?> mainActivityClass = Class.forName(className);
            int resIdEnter = this.getResources().getIdentifier("p_fade_in", "anim", this.getPackageName());
            int resIdExit = this.getResources().getIdentifier("p_fade_out", "anim", this.getPackageName());

            Intent intent = new Intent(WXSplashActivity.this, mainActivityClass);
            startActivity(intent);
            // A missing anim resource gives id 0, which Android treats as no animation for that
            // side.
            overridePendingTransition(resIdEnter,resIdExit);
            WXSplashActivity.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both result hooks pass through WXCommPlatform, which hands them to PermissionHelper and
     * WXControlCenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WXCommPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WXCommPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
