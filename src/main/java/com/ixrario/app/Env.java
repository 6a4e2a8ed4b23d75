package com.ixrario.app;

/**
 * Addresses and ids of each environment, read by EnvHelper. All point at the stand-in servers
 * on this machine (stubs/servers), one path per environment; the system property standin.port
 * sets their port.
 */
public class Env {
    private static final String HOST = "https://localhost:" + System.getProperty("standin.port", "9443");

    public static String devBaseUrl = HOST + "/dev/api";
    public static String masterBaseUrl = HOST + "/master/api";
    public static String prodBaseUrl = HOST + "/prod/api";

    public static String devChangePasswordUrl = HOST + "/dev/changePassword";
    public static String masterChangePasswordUrl = HOST + "/master/changePassword";
    public static String prodChangePasswordUrl = HOST + "/prod/changePassword";

    public static String devOktaClientId = "app-dev";
    public static String masterOktaClientId = "app-master";
    public static String prodOktaClientId = "app-prod";

    public static String devOktaIssuerUrl = HOST + "/dev/oauth2";
    public static String masterOktaIssuerUrl = HOST + "/master/oauth2";
    public static String prodOktaIssuerUrl = HOST + "/prod/oauth2";

    public static String apiVersion = "1";

    public static String sproutUrl = HOST + "/sprout/v1";
}
