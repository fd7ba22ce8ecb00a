/*
 * Holds the server API base address in a non-final static field, so it can be reassigned at
 * runtime.
 */
package com.tormetro.utils;

public class UrlConstants {
    // 服务器地址
    public static String SERVICE_HOST_URL = "http://pos-server.example/Api/api";
}
