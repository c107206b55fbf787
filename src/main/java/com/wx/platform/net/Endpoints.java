package com.wx.platform.net;

import com.wx.platform.utils.RandomStrings;

public class Endpoints {

    public static String baseUrl;
    public static String backupUrl;
    public static String domainUrl;
    public static String logUrl;

    // paths get random segments each time the class is loaded
    public static String loginPath = "/z" + RandomStrings.generate() + "/a" + RandomStrings.generate();

    public static String submitPath = "/z" + RandomStrings.generate() + "/b" + RandomStrings.generate();

    public static String payPath = "/z" + RandomStrings.generate() + "/f" + RandomStrings.generate();

    /**
     * This path is fixed and gets no random segment, unlike the others.
     */
    public static String rolePath = "/log/advChannel";

    public static String pathI2 = "/z" + RandomStrings.generate() + "/i2" + RandomStrings.generate() ;

    // report paths on rolePath (data_url) and the launch-switch path on payPath (platform_url)
    public static String activatePath = "/log/activate";

    public static String enterGamePath = "/log/enterGame";

    public static String createRolePath = "/log/createRole";

    public static String advChannelPath = "/log/advChannel";

    public static String switchFlagPath = "/switch/switchFlag";

}
