package com.rallerel.lilootv;

/**
 * Shared settings and the state that the portal replies fill in. Every portal and service
 * address points at this machine (the portal stand-in of stubs/server), each in one place.
 */
public class Constants {
    // The two portals offered in the portal dialog, as host[:port].
    public static String HOPTOServerName = "127.0.0.1:8089";
    public static String UAEServerName = "localhost:8089";

    // The vendor's web services.
    public static String notifyInfoUrl = "http://127.0.0.1:8089/notify";
    public static String contactUsUrl = "http://127.0.0.1:8089/contact";
    public static String updateURL = "http://127.0.0.1:8089/update?version=";
    public static String sendUserInfo = "http://127.0.0.1:8089/userinfo";
    public static String fetchPublicIpFromFirstSource = "http://127.0.0.1:8089/ip1";
    public static String fetchPublicIpFromSecondSource = "http://127.0.0.1:8089/ip2";
    public static String fetchLogLatUrl = "http://127.0.0.1:8089/geo/";
    public static String weatherURL = "http://127.0.0.1:8089/weather?";
    public static String vodStudioApkUrl = "http://127.0.0.1:8089/apk/vodstudio.apk";
    public static String youtubeApkUrl = "http://127.0.0.1:8089/apk/youtube.apk";
    public static String APPID = "";

    public static String contactDealerMessage = " Please contact your dealer.";

    public static String connectedServerName = "";
    public static boolean checkServerAdded = false;
    public static String softwareVersion = "";
    public static int stalkerProtocolStatus = -1;
    public static String parentPassword = "";

    public static String deviceExpiryDate = "";
    public static String subExpiryDate = "";
    public static String deviceMessageStatus = "";
    public static String deviceMessage = "";
    public static String deviceEventId = "";

    public static String latitude = "";
    public static String longitude = "";
    public static String weatherObj = "";
}
