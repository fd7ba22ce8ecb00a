/*
 * Holds app-wide names: shared-preference and cache file names, key prefixes, handler message
 * codes, and storage folder fragments that all share the same package-named root.
 */
package com.tormetro.utils;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * Mutable and static, so any code may set it; it starts out null.
     */
    public static String path;

    public static final String CONFIG_NAME = "yjjy_config";
    public static final String PRINT = "print_";
    public static final String PREFIX = "yjjy_";
    public static final String CACHE_NAME = "yjjy_cache";
    public static final String ACTION_MSG = "action_msg";
    public static final int VIEWPAGE_SWITCH = 1000;
    public static final int VIEWPAGE_CLICK = 1001;
    public static final String _image = "/com.tormetro.yjjy_pos_android/image/ico";
    public static final String _anex = "/com.tormetro.yjjy_pos_android/anex";
    public static final String _audio = "/com.tormetro.yjjy_pos_android/audio";
    public static final String _video = "/com.tormetro.yjjy_pos_android/video";
    public static final String _path = "/com.tormetro.yjjy_pos_android/";
    public static final String _log = "/com.tormetro.yjjy_pos_android/log";
    public static final String CONFIG_NAME_STYLE = "receipt_config";
    public static final String STYLE = "receipt_";
    public static final String log_name = "error.log";
    // 判断当前界面
    public static List<String> listActivity = new ArrayList<String>();

}
