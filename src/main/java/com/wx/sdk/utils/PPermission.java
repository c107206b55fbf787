/*
 * Requests Android runtime permissions and routes the outcome to one PermissionGrant callback held
 * by a shared singleton. requestPermission stores the callback and the permission list, then asks
 * the system only for the permissions still missing. The host Activity must forward
 * onRequestPermissionsResult and onActivityResult with PERMISSION_CODE. After a refusal, a help
 * dialog offers the app's settings page, and returning from it triggers a final recheck. Every
 * check rebuilds the one shared list of missing permissions.
 */
package com.wx.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PPermission {

    /**
     * The constructor is private, so getInstance is the only way to obtain the shared instance.
     */
    private PPermission(){}

    private static PPermission instance;
    /**
     * One request code serves both the system permission prompt and the settings page, so both
     * forwarded callbacks filter on it.
     */
    public static final int PERMISSION_CODE = 1111;
    /**
     * Callback of the latest request; each new requestPermission replaces it, and the result
     * handlers act only when it is set.
     */
    private PermissionGrant grant = null;
    //读取手机存储
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    //写手机存储
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    //读取手机设备
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    //拨打电话
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    //相机
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;

    //请求安装未知来源权限
    public static final String PERMISSION_REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";

    /**
     * Permissions of the latest request, kept so that later result callbacks can recheck them.
     */
    private String[] requestPermissions;

    /**
     * Message of the help dialog, telling the user to open the needed permissions in settings.
     */
    private static final String TIP = "您的手机系统过高，缺少必要权限。\n\n请点击\"设置\"-\"权限\"打开所需权限。";


    /**
     * Double-checked lazy creation of the single shared instance.
     */
    public static PPermission getInstance() {
        if (null == instance) {
            synchronized (PPermission.class) {
                if(null == instance){
                    instance = new PPermission();
                }
            }
        }
        return instance;
    }

    /**
     * A null activity or grant throws immediately. Any later callback goes to this grant, and the
     * permission list replaces the previous one.
     */
    public void requestPermission(Activity activity, PermissionGrant grant, String... permission) {
        if(null == activity || null == grant){
            throw new RuntimeException("Permission init error!!");
        }
        this.grant = grant;
        this.requestPermissions = permission;
        // Below Android 6.0, permissions are granted at install time, so success is reported at
        // once without checking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            grant.onPermissionGranted();
            return;
        }else {
            List<String> permissions = getPermission(activity);
            if(permissions.size() > 0){
                // The array is copied from the shared list that getPermission just filled, which
                // is the same object as permissions.
                String[] notGranted = new String[mPermissionList.size()];
                mPermissionList.toArray(notGranted);
                ActivityCompat.requestPermissions(activity, notGranted, PERMISSION_CODE);
            }else {
                grant.onPermissionGranted();
            }
        }
    }

    /**
     * Called when the user returns from the settings page. resultCode and data are ignored; the
     * permissions are checked again, and refuse is reported if any is still missing, otherwise
     * granted.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(null != grant && PERMISSION_CODE == requestCode) {
            List<String> permissions = getPermission(activity);
            if(permissions.size() > 0){
                grant.onPermissionRefuse();
            }else {
                grant.onPermissionGranted();
            }
        }
    }

    /**
     * The system's permissions and grantResults arrays are ignored; the current state is checked
     * again. If anything is still missing, the help dialog shows: "Settings" opens the app details
     * page, and "Cancel" reports refuse.
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (PERMISSION_CODE == requestCode) {
            if(null != grant && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> notGranted = getPermission(activity);
                if(notGranted.size() > 0){
                    showMessageOK(activity, TIP,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openSettingActivity(activity);
                                        }
                                    });
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    grant.onPermissionRefuse();
                                }
                            });
                }else {
                    grant.onPermissionGranted();
                }
            }
        }
    }

    /**
     * Reused buffer of missing permissions; each getPermission call clears and refills it.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Returns the shared list of permissions not yet granted. If the stored list is null, empty,
     * or holds any empty string, no check runs and the empty list means everything counts as
     * granted.
     */
    private List<String> getPermission(Activity activity){
        mPermissionList.clear();
        if(!hasEmpty(requestPermissions)){
            for (int i = 0; i < requestPermissions.length; i++) {
                if(ActivityCompat.checkSelfPermission(activity, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED){
                    mPermissionList.add(requestPermissions[i]);
                }
            }
        }
        return mPermissionList;
    }


    private ArrayList<String> getNoGrantedPermission(Activity activity){
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
            return null;
        }
        ArrayList<String> permissions = new ArrayList<>();
        for (int i = 0; i < requestPermissions.length; i++) {
            if(ActivityCompat.checkSelfPermission(activity, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED){
                permissions.add(requestPermissions[i]);
            }
        }
        return permissions;
    }

    /**
     * Opens this app's system details page and expects the result under PERMISSION_CODE, which
     * then arrives in onActivityResult.
     */
    private void openSettingActivity(Activity activity){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent,PERMISSION_CODE);
    }

    public static void showMessageOK(Activity activity,String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {
        // Because the dialog is not cancelable,
        // back or an outside tap cannot dismiss it, and one of the two callbacks always runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("帮助");
        builder.setMessage(message);
        builder.setPositiveButton("设置", okListener);
        builder.setNegativeButton("取消", cancelListener);
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Returns true for a null or zero-length array, or when any element is null or "".
     */
    private boolean hasEmpty(String... strArr) {
        if (strArr == null || strArr.length <= 0) {
            return true;
        }
        for (String s : strArr) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result of a request: granted when nothing is missing, refuse when the user cancels the help
     * dialog or leaves settings with a permission still denied.
     */
    public interface PermissionGrant {
        void onPermissionGranted();

        void onPermissionRefuse();
    }
}
