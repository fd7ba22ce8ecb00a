package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IMagStripeCardReaderListener;
import com.calsadex.sdk.device.aidl.IOnMagneticStripeListener;

interface IMagneticStripeCardReader {
    int open(IMagStripeCardReaderListener listener);
    int close();
    int waitForCard(int timeout);
    int get_track_data(int track, out byte[] data);
    int get_track_data_length(int track);
    int get_track_error(int track);
    int set_check_lrc(int check);
    int cancel();
    int listenForCard(int ms, IOnMagneticStripeListener listener);
}
