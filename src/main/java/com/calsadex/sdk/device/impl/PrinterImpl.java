/*
 * Forwards printing work to a remote printer service through a binder proxy. The add* methods each
 * pass one content item (text, image, barcode, QR code, paper feed or cut) to the service, start()
 * hands it a listener, and print() sends raw data directly. Null arguments are rejected locally
 * with -102, and exceptions fall back to -1 except in getStatus. The inherited mbForceClosed flag,
 * set by open() and close(), lets getStatus answer without contacting the service after a close.
 */
package com.calsadex.sdk.device.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IPrinter;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PrinterImpl extends Printer {
    private String TAG = "CPos"+PrinterImpl.class.getSimpleName();
    private IPrinter mIPrinter = null;
    private DeviceManagerImpl mHolder = null;
    public PrinterImpl(DeviceManagerImpl holder){
        mHolder = holder;
        // mType is inherited from Printer and selects which device binder the holder returns.
        mIPrinter = IPrinter.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }

    @Override
    public int open() {
        int ret = -1;
        try {
            // Cleared before the remote call, so even a failing or throwing open stops getStatus
            // from reporting the forced-closed value.
            mbForceClosed = false;
            ret = mIPrinter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int close() {
        int ret = -1;
        try {
            // Set before the remote call, so getStatus answers 242 without querying the service
            // even if close throws.
            mbForceClosed = true;
            ret = mIPrinter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int print(byte[] data) {
        int ret = -1;
        try {
            if(data==null){
                ret = -102;
            }else {
                ret = mIPrinter.printData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int getStatus() {
        int ret=242;
        if(mbForceClosed) {
            return 242;
        }
        try {
            ret = mIPrinter.queryStatus();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed status query reports 240 rather than -1, unlike the other methods.
            ret = 240;
        }
        return ret;
    }

    @Override
    public int start(IPrinterListener listener) {
        int ret = -1;
        try {
            ret = mIPrinter.start(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int setConfig(Bundle pConfig) {
        int ret = -1;
        try {
            if(pConfig==null){
                ret = -102;
            }else {
                ret = mIPrinter.setConfig2(pConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int addStr(String text, int fontKind, boolean bBold) {
        int ret = -1;
        try {
            if(text==null){
                ret = -102;
            }else {
                // Text goes to the service as GBK-encoded bytes; an encoding exception would be
                // caught and give -1.
                ret = mIPrinter.addStr(text.getBytes("gbk"),fontKind, bBold ? 1 :0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int addImg(byte[] imgData) {
        int ret = -1;
        try {
            if(imgData==null){
                ret = -102;
            }else {
                ret = mIPrinter.addImg(imgData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int addFeedPaper(int value, int unit) {
        int ret = -1;
        try {
            ret = mIPrinter.addGoPaper(value ,unit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int addCutPaper() {
        int ret = -1;
        try {
            ret = mIPrinter.addCutPaper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int addBarCode(String barcode) {
        int ret = -1;
        try {
            if(barcode==null){
                ret = -102;
            }else {
                ret = mIPrinter.addBarCode(barcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int addQrCode(String qrCode) {
        int ret = -1;
        try {
            if(qrCode==null){
                ret = -102;
            }else {
                ret = mIPrinter.addQrCode(qrCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public int addStr(String text, int fontKind,boolean bBold,int align) {
        int ret = -1;
        try {
            if(text==null){
                ret = -102;
            }else {
                // Alignment is sent through a separate setConfig2 call before the text, and its
                // result is ignored; only the addStr code is returned.
                Bundle arg = new Bundle();
                arg.putInt("align",align);
                mIPrinter.setConfig2(arg);
                ret = mIPrinter.addStr(text.getBytes("gbk"),fontKind,bBold ? 1 :0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public int addImg(Bitmap bitmap) {
        int ret = -1;
        try {
            if(bitmap==null){
                ret = -102;
            }else {
                FileOutputStream fos = null;
                ByteArrayOutputStream bos =new ByteArrayOutputStream();
                // The bitmap is not sent as pixels: it is compressed as JPEG at quality 100 into
                // memory and written to this fixed path, and the service receives the path's
                // bytes. Each call overwrites the same file, and the finally block closes the
                // stream even when the write fails.
                File file = new File("/sdcard/.print.bmp");
                if(!file.exists()){
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                Log.e("resizeImage", "resizeImage-->"+bitmap.getWidth()+"--->"+bitmap.getHeight() );
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,bos);
                try {
                    fos.write(bos.toByteArray());
                } finally {
                    fos.close();
                }
                ret = mIPrinter.addImg(file.getPath().getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Scales width and height by separate factors, so the aspect ratio is not kept: 200x100
     * resized to 384x100 gives factors 1.92 and 1.0. It works on a mutable ARGB_8888 copy, leaving
     * the input bitmap untouched.
     */
    private Bitmap resizeImage(Bitmap bitmap, int w, int h)
    { Bitmap BitmapOrg = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }
}
