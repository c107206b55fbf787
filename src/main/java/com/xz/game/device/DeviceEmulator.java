/*
 * Judges whether the app runs in an emulator. isEmulator tries seven system-property checks in
 * turn, each reading a value by reflection on android.os.SystemProperties, and returns true as
 * soon as one confirms an emulator. If none does, it counts weak signals such as few sensors, few
 * third-party apps and missing camera, flash, Bluetooth or light sensor, and reports an emulator
 * when more than three are present. check turns this into an int code; nothing is kept between
 * calls, and the shell-based checks run external commands synchronously, so a call can block.
 */
package com.xz.game.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class DeviceEmulator {

    /**
     * Returns 1 for a real device, 0 for an emulator and 2 when a check throws. A null context
     * makes isEmulator return false, so check returns 1.
     */
    public int check(Context context) {
        try {
            boolean isEmulator = isEmulator(context);
            return !isEmulator ? 1 : 0;
        } catch (Exception e) {
            Log.e("Device", "DeviceEmulator check error", e);
        }

        return 2;
    }

    public boolean isEmulator(Context context) {
        if (context == null) {
            Log.e("Device", "check(), context is null!");
            // A null context is reported as a real device, not as an error.
            return false;
        }

        // Only RESULT_CONFIRM_EMULATOR ends the test early; a missing property gives
        // RESULT_MAYBE_EMULATOR, which is logged and otherwise ignored, adding nothing to the
        // count below.
        if (handleCheckResult(checkFeaturesByHardware(), CheckType.HARDWARE_NAME)) {
            return true;
        }

        if (handleCheckResult(checkFeaturesByFlavor(), CheckType.FLAVOR)) {
            return true;
        }

        if (handleCheckResult(checkFeaturesByModel(), CheckType.DEVICE_MODULE)) {
            return true;
        }

        if (handleCheckResult(checkFeaturesByManufacturer(), CheckType.MANUFACTURER)) {
            return true;
        }

        if (handleCheckResult(checkFeaturesByBoard(), CheckType.BOARD)) {
            return true;
        }

        if (handleCheckResult(checkFeaturesByPlatform(), CheckType.PLATFORM)) {
            return true;
        }

        if (handleCheckResult(checkFeaturesByBaseBand(), CheckType.BASE_BAND)) {
            return true;
        }

        // Each weak signal below adds one, and at least four are needed, e.g. 6 sensors, 3
        // third-party apps, no flash and no camera score 4 and report an emulator, while a device
        // with only three of these passes.
        int count = 0;
        if (getSensorNumber(context) <= 7) {
            count++;
        }

        // check user apps
        if (getUserAppNumber() <= 5) {
            count++;
        }

        if (!supportCameraFlash(context)) {
            count++;
        }

        if (!supportCamera(context)) {
            count++;
        }

        if (!supportBluetooth(context)) {
            count++;
        }

        if (!hasLightSensor(context)) {
            count++;
        }

        // check cgroup

        EmulatorCheckResult cgroupResult = checkFeaturesByCgroup();
        if (cgroupResult.result == Result.RESULT_CONFIRM_EMULATOR) {
            count++;
        }

        return count > 3;
    }

    private boolean handleCheckResult(EmulatorCheckResult result, CheckType type) {
        // Every check's result and raw value is logged at info level, whether or not it decides
        // the outcome.
        Log.i("Device", type + ": " + result);
        return result.result == Result.RESULT_CONFIRM_EMULATOR;
    }

    private EmulatorCheckResult checkFeaturesByCgroup() {
        String cat = exec("cat /proc/self/cgroup");
        if (cat == null) {
            return new EmulatorCheckResult(Result.RESULT_MAYBE_EMULATOR, null);
        }

        return new EmulatorCheckResult(Result.RESULT_UNKNOWN, cat);
    }

    private boolean hasLightSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        return lightSensor != null;
    }

    private boolean supportBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    private boolean supportCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private boolean supportCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private int getUserAppNumber() {
        // The -3 flag limits the listing to third-party packages, one "package:"-prefixed line
        // each, so system apps are not counted.
        String exec = exec("pm list package -3");
        String[] split = exec.split("package:");
        // The output starts with "package:", so the first element is empty and not an app. exec
        // returns "" rather than null on failure, which gives 0 and counts toward the signal.
        return split.length - 1;
    }

    private int getSensorNumber(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Counts sensors of every type; 7 or fewer adds a point in isEmulator.
        return sensorManager.getSensorList(Sensor.TYPE_ALL).size();
    }

    private EmulatorCheckResult checkFeaturesByBaseBand() {
        String baseBandVer = getProperty("gsm.version.baseband");
        if (baseBandVer == null) {
            return new EmulatorCheckResult(Result.RESULT_MAYBE_EMULATOR, null);
        }

        Result result = Result.RESULT_UNKNOWN;
        // A baseband string containing this version text is confirmed as an emulator; any other
        // value stays RESULT_UNKNOWN.
        if (baseBandVer.contains("1.0.0.0")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        }

        return new EmulatorCheckResult(result, baseBandVer);
    }

    private EmulatorCheckResult checkFeaturesByPlatform() {
        String platform = getProperty("ro.board.platform");
        if (platform == null) {
            return new EmulatorCheckResult(Result.RESULT_MAYBE_EMULATOR, null);
        }

        Result result = Result.RESULT_UNKNOWN;
        if (platform.toLowerCase().contains("android")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        }

        return new EmulatorCheckResult(result, platform);
    }

    private EmulatorCheckResult checkFeaturesByBoard() {
        String board = getProperty("ro.product.board");
        if (board == null) {
            return new EmulatorCheckResult(Result.RESULT_MAYBE_EMULATOR, null);
        }

        Result result = Result.RESULT_UNKNOWN;
        // Lowercased before matching, so either substring is found regardless of case.
        String s = board.toLowerCase();
        if (s.contains("android")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        } else if (s.contains("goldfish")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        }

        return new EmulatorCheckResult(result, board);
    }

    private EmulatorCheckResult checkFeaturesByManufacturer() {
        String manufacturer = getProperty("ro.product.manufacturer");
        if (manufacturer == null) {
            return new EmulatorCheckResult(Result.RESULT_MAYBE_EMULATOR, null);
        }

        Result result = Result.RESULT_UNKNOWN;
        String s = manufacturer.toLowerCase();
        if (s.contains("genymotion")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        } else if (s.contains("netease")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        }

        return new EmulatorCheckResult(result, manufacturer);
    }

    private EmulatorCheckResult checkFeaturesByModel() {
        String model = getProperty("ro.product.model");
        if (model == null) {
            return new EmulatorCheckResult(Result.RESULT_MAYBE_EMULATOR, null);
        }

        Result result = Result.RESULT_UNKNOWN;
        String m = model.toLowerCase();
        if (m.contains("google_sdk")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        } else if (m.contains("emulator")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        } else if (m.contains("android sdk built for x86")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        }

        return new EmulatorCheckResult(result, model);
    }

    private EmulatorCheckResult checkFeaturesByFlavor() {
        String flavor = getProperty("ro.build.flavor");
        if (flavor == null) {
            return new EmulatorCheckResult(Result.RESULT_MAYBE_EMULATOR, null);
        }

        Result result = Result.RESULT_UNKNOWN;
        String f = flavor.toLowerCase();
        if (f.contains("vbox")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        } else if (f.contains("sdk_gphone")) {
            result = Result.RESULT_CONFIRM_EMULATOR;
        }

        return new EmulatorCheckResult(result, flavor);
    }

    private EmulatorCheckResult checkFeaturesByHardware() {
        String hardware = getProperty("ro.hardware");
        if (hardware == null) {
            return new EmulatorCheckResult(Result.RESULT_MAYBE_EMULATOR, null);
        }

        Result result = Result.RESULT_UNKNOWN;
        String s = hardware.toLowerCase();
        // Matched exactly after lowercasing, unlike the other checks, which match substrings; a
        // value with extra text around one of these names stays RESULT_UNKNOWN.
        switch (s) {
            case "cancro":
            case "vbox86":
            case "nox":
            case "ttvm":
            case "vbox":
            case "intel":
            case "android_x86":
                result = Result.RESULT_CONFIRM_EMULATOR;
                break;
        }

        return new EmulatorCheckResult(result, hardware);
    }

    /**
     * Calls SystemProperties.get by reflection, passing "unknown" as the default for unset
     * properties, so those reach the checks as "unknown" and are classed RESULT_UNKNOWN. Null
     * comes back for a null or empty result, or when reflection throws before val is assigned;
     * callers turn null into RESULT_MAYBE_EMULATOR.
     */
    private String getProperty(String prop) {
        String val = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            val = (String) getMethod.invoke(systemPropertiesClass, prop, "unknown");
            if (val == null) {
                return null;
            }

            if ("".equals(val)) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Runs the command through Runtime.exec, which splits on whitespace and uses no shell, and
     * joins stdout lines with "\n". It reads until stdout closes, so it blocks until then; on
     * IOException it returns what was read so far, at least "", never null.
     */
    private String exec(String command) {
        String result = "";
        try {
            Process exec = Runtime.getRuntime().exec(command);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));

            String s = "";
            while ((s = bufferedReader.readLine()) != null) {
                result += s + "\n";
            }
            bufferedReader.close();
            exec.destroy();
        } catch (IOException e) {
            Log.e("Device", "exec error: " + command, e);
        }

        return result;
    }

    /**
     * Pairs a classification with the raw value it came from; toString is what handleCheckResult
     * logs.
     */
    static class EmulatorCheckResult {
        Result result;
        String data;

        public EmulatorCheckResult(Result result, String data) {
            this.result = result;
            this.data = data;
        }

        @Override
        public String toString() {
            return "Result{" + result + ", '" + data + '\'' + '}';
        }
    }

    /**
     * Used only as the label in handleCheckResult's log line.
     */
    enum CheckType {
        MANUFACTURER,
        FLAVOR,
        DEVICE_MODULE,
        HARDWARE_NAME,
        BOARD,
        PLATFORM,
        BASE_BAND
    }

    /**
     * Only RESULT_CONFIRM_EMULATOR changes a decision in isEmulator; the other two are only
     * logged.
     */
    enum Result {
        RESULT_MAYBE_EMULATOR,
        RESULT_CONFIRM_EMULATOR,
        RESULT_UNKNOWN
    }
}
