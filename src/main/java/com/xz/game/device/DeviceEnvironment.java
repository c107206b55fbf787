/*
 * Builds a device-environment string from two independent heuristics that share the Context given
 * to the constructor. checkDeviceEnv runs five checks in order (Build fields and operator name, a
 * dial intent, a light sensor, CPU vendor text in /proc/cpuinfo, qemu device files) and returns 0
 * at the first emulator sign, 1 if all pass and 2 if anything throws. SimulatorChecker reuses
 * three of those private checks through the outer instance and combines them differently.
 */
package com.xz.game.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceEnvironment {

    private Context context;

    public DeviceEnvironment(Context context) {
        this.context = context;
    }

    /**
     * The result is "<env>_<sim>", e.g. "1_1" when both heuristics see a real device, "0_0" when
     * both see an emulator, and "2_..." when the first one throws.
     */
    public String getInfo() {
        return checkDeviceEnv() + "_" + new SimulatorChecker().isSimulator();
    }

    public int checkDeviceEnv() {
        // Throwable is caught so that a null system service or any Error yields code 2 instead of
        // reaching the caller.
        try {
            // 是否模拟器
            if (isBuildSimulator()) {
                return 0;
            }

            // 是否可以拨号
            if (!canMakeCall()) {
                return 0;
            }

            // 是否有光线感应
            if (!hasLightSensor()) {
                return 0;
            }

            // 是否是真实的cpu
            if (isNotRealCpu()) {
                return 0;
            }

            // 是否存在qemu管道
            if (hasPipes()) {
                return 0;
            }

            return 1;
        } catch (Throwable e) {
            Log.e("DeviceEnvironment", "Exception", e);
            return 2;
        }
    }

    //是否没有蓝牙
    private boolean notHasBlueTooth() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            // Device does not support Bluetooth
            return true;
        } else {
            String s = ba.getName();
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }

        return false;
    }

    //是否有光线传感器
    private Boolean hasLightSensor() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        return lightSensor != null;
    }

    //是否是模拟器
    private boolean isBuildSimulator() {
        // One matching clause is enough. The last clause uses the telephony service and its
        // operator name directly, so a null from either throws; checkDeviceEnv and
        // SimulatorChecker both turn that into 2.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("MuMu")
                || Build.MODEL.contains("virtual")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName()
                .toLowerCase()
                .equals("android");
    }

    private boolean isNotRealCpu() {
        String cpuInfo = readCpuInfo();
        // readCpuInfo already lowercased the text, so these matches ignore case. On a read failure
        // it returns "", which matches neither and counts as a real CPU.
        return cpuInfo.contains("intel") ||
                cpuInfo.contains("amd");
    }

    private String readCpuInfo() {
        String result = "";
        try {
            // Uses the full cat path through ProcessBuilder; lines are joined with no separator,
            // which does not matter for substring matching.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            process.destroy();
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return result;
    }

    private boolean hasPipes() {
        // The existence of either path alone counts as an emulator sign.
        String[] pipes = {"/dev/socket/qemud", "/dev/qemu_pipe"};
        for (String pipe : pipes) {
            File qemu_socket = new File(pipe);
            if (qemu_socket.exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean canMakeCall() {
        Intent intent = new Intent();
        // Nothing is dialed: resolveActivity only asks whether some activity can handle
        // ACTION_DIAL for a tel: URI, and the number only fills that URI.
        intent.setData(Uri.parse("tel:" + "123456"));
        intent.setAction(Intent.ACTION_DIAL);

        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Non-static so it can call the outer instance's private checks with the outer context.
     */
    public class SimulatorChecker {

        public int isSimulator() {
            try {
                boolean isSimulator = true;
                boolean isDevice = false;

                //获取设备特征
                boolean isEmulator = isBuildSimulator();
                //检测是否能拨号
                boolean canMakeCall = canMakeCall();
                //获取设备光照传感器
                boolean hasLightSensor = hasLightSensor();

                if (!isEmulator && canMakeCall) {
                    isDevice = true;
                }

                // A device otherwise judged real is flipped to simulator when its brand equals one
                // particular name, compared case-insensitively, and it has a light sensor. For
                // example, a dialable device with no emulator traits from that brand and with a
                // light sensor yields 0.
                if (isDevice && (Build.BRAND.equalsIgnoreCase("HUAWEI") && hasLightSensor)) {
                    isDevice = false;
                }
                isSimulator = !isDevice;
                // Returns 0 for a simulator and 1 for a device; any Exception thrown by the checks
                // above gives 2.
                return isSimulator ? 0 : 1;
            } catch (Exception e) {
                return 2;
            }
        }


    }
}
