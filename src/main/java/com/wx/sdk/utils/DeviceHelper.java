/*
 * Collects a small hardware profile (CPU name, hardware and feature flags from /proc/cpuinfo,
 * supported ABIs, radio version and two values read through WXUtilsNativeHelper) and returns it as
 * a JSON object string. The first call fills a DeviceBean, trims each value and turns null into an
 * empty string, then stores the JSON in private shared preferences. Every later call returns that
 * stored string without collecting again, so the values stay fixed while the preferences exist.
 */
package com.wx.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceHelper {

    private static final String SP_NAME = "wx_device_helper_info";
    private static final String WX_DEVICE_HELPER_INFO = "wx_device_info";

    /**
     * The collectors run in order inside one try; an exception in one step leaves that field and
     * every later one null, which flitString later turns into empty strings.
     */
    private static DeviceBean getDeviceInfo() {
        DeviceBean bean = new DeviceBean();
        try {
            bean.setsAbi(getCpuAbis());
            bean.setRadio(Build.getRadioVersion());
            getCpuInfo(bean);
            bean.setWifiInterface(WXUtilsNativeHelper.getBuildInfo64("wifi.interface"));
            bean.setAbi(flitString(WXUtilsNativeHelper.getBuildInfo64("ro.product.cpu.abi")));

        } catch (Exception e) {

        }
        return bean;
    }

    public static String getDeviceInfoJsonString(Context context) {
        // The stored value is checked first, and any non-empty one wins, so edits to the fields
        // below only affect devices without a stored profile.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String preString = sp.getString(WX_DEVICE_HELPER_INFO, "");
        if (!TextUtils.isEmpty(preString)) {
            return preString;
        }
        DeviceBean bean = getDeviceInfo();
        // HashMap keeps no key order, so the field order in the JSON text is not fixed.
        Map<String, String> params = new HashMap<>();
        params.put("cpuName", flitString(bean.getCpuName()));
        params.put("cpuHardware", flitString(bean.getCpuHardware()));
        params.put("cpuFeatures", flitString(bean.getCpuFeatures()));
        params.put("sAbi", flitString(bean.getsAbi()));
        params.put("radio", flitString(bean.getRadio()));
        params.put("wifiInterface", flitString(bean.getWifiInterface()));
        params.put("abi", flitString(bean.getAbi()));

        String result = new JSONObject(params).toString();
        // apply() writes asynchronously, but the in-memory preferences update at once, so the next
        // call already finds the cached string.
        sp.edit().putString(WX_DEVICE_HELPER_INFO, result).apply();

        return result;
    }

    /**
     * Maps null or empty to "" and trims everything else, e.g. "  arm64-v8a " becomes "arm64-v8a".
     */
    private static String flitString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        return string.trim();
    }

    /**
     * Lines are lower-cased and split once on a colon followed by whitespace, so "Hardware\t:
     * Qualcomm" gives key "hardware\t" and value "qualcomm"; keys are matched by prefix, and a
     * later matching line overwrites an earlier one, so with per-core entries the last one is
     * kept.
     */
    private static void getCpuInfo(DeviceBean bean) {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = null;
            while ((text = br.readLine()) != null) {
                String[] array = text.toLowerCase().split(":\\s+", 2);
                if (array[0].startsWith("model name")) {
                    bean.setCpuName(array[1]);
                } else if (array[0].startsWith("hardware")) {
                    bean.setCpuHardware(array[1]);
                } else if (array[0].startsWith("features")) {
                    bean.setCpuFeatures(array[1]);
                }
            }
            br.close();
        } catch (IOException e) {
        }
    }

    /**
     * Joins the ABI list with commas, e.g. {"arm64-v8a", "armeabi-v7a"} gives
     * "arm64-v8a,armeabi-v7a"; API 21 and up reads SUPPORTED_ABIS, older versions read the two
     * legacy fields.
     */
    private static String getCpuAbis() {

        String[] cpuAbi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.SUPPORTED_ABIS;
        } else {
            cpuAbi = new String[]{
                    Build.CPU_ABI, Build.CPU_ABI2
            };
        }
        StringBuilder sb = new StringBuilder();
        for (String s : cpuAbi) {
            sb.append(s).append(",");
        }
        try {
            // Drops the trailing comma; with an empty array the end index is -1, substring throws,
            // and the catch falls through to return "".
            return sb.toString().substring(0, sb.toString().length() - 1);
        } catch (Exception e) {

        }
        return "";

    }


    /**
     * Mutable holder filled by the collectors above; getDeviceInfoJsonString copies its fields
     * into the JSON, and toString plays no part in that path.
     */
    public static class DeviceBean {
        private String cpuName;
        private String cpuHardware;
        private String cpuFeatures;
        private String sAbi;
        private String radio;
        private String wifiInterface;
        private String abi;

        public String getCpuFeatures() {
            return cpuFeatures;
        }

        public void setCpuFeatures(String cpuFeatures) {
            this.cpuFeatures = cpuFeatures;
        }

        public String getCpuName() {
            return cpuName;
        }

        public void setCpuName(String cpuName) {
            this.cpuName = cpuName;
        }

        public String getCpuHardware() {
            return cpuHardware;
        }

        public void setCpuHardware(String cpuHardware) {
            this.cpuHardware = cpuHardware;
        }

        public String getsAbi() {
            return sAbi;
        }

        public void setsAbi(String sAbi) {
            this.sAbi = sAbi;
        }

        public String getRadio() {
            return radio;
        }

        public void setRadio(String radio) {
            this.radio = radio;
        }

        public String getWifiInterface() {
            return wifiInterface;
        }

        public void setWifiInterface(String wifiInterface) {
            this.wifiInterface = wifiInterface;
        }

        public String getAbi() {
            return abi;
        }

        public void setAbi(String abi) {
            this.abi = abi;
        }

        @Override
        public String toString() {
            return "DeviceBean{" +
                    "cpuName='" + cpuName + '\'' +
                    ", cpuHardware='" + cpuHardware + '\'' +
                    ", cpuFeatures='" + cpuFeatures + '\'' +
                    ", sAbi='" + sAbi + '\'' +
                    ", radio='" + radio + '\'' +
                    ", wifiInterface='" + wifiInterface + '\'' +
                    ", abi='" + abi + '\'' +
                    '}';
        }
    }
}
