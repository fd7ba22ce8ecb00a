package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IX86Listener;

interface IX86 {
    int get_hw_status();
    int open(IX86Listener listener);
    int close();
    int cash_start();
    int cash_stop();
    int cash_status();
    int cash_out(int money, int timeOut);
    int cash_get_sn(int timeOut, out byte[] sn);
    int adv_play(int index);
    int adv_stop();
    int audio_play(int index);
    int audio_stop();
    int cash_clear();
    int getcassetteID(out byte[] data);
    int getcassetteInfo(out byte[] data);
    int cash_add(int money);
    int monitor_start(in byte[] data);
    int monitor_end();
    int led_control(int index, int onOff);
    int load_mkey(in byte[] key);
    int load_wkey(in byte[] key);
    int encrypt_cash_out(in byte[] data, int len, int timeOut);
}
