/*
 * An Activity that prints a fixed transaction-receipt template when a test view is tapped, and
 * reports the outcome in a scrolling log view. A tap opens the printer and reads its status.
 * Unless that status is 0 or a job is already pending, the tap calls PrinterDefaultPurchase, which
 * queues the template lines and starts the print. The print listener posts each result to the main
 * thread, where mIndex decides whether to reprint or report success. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, keeps the shared mPrintStatus current and
 * resumes a job that was held back.
 */
package com.tormetro.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tormetro.printer.utils.MessageManager;
import com.tormetro.printer.utils.Shower;
import com.tormetro.utils.LogUtils;
import com.tormetro.yjjy_pos_android.R;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;

/**
 * 打印功能类
 */
public class PrintUI extends BaseActivity implements View.OnClickListener {
    private TextView tv_printer_test;
    /**
     * Bound to the main looper because AIDL listener callbacks arrive on a binder thread, and the
     * log view may only be touched on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MessageManager messageManager;
    private Shower shower;
    private Printer mPrint;
    private static final String mPrintReceive = "com.calsadex.printer.stat";
    /**
     * Static and public, so it is shared across instances. 1 lets PrinterDefaultPurchase print;
     * any other value written by the receiver makes it log an error instead.
     */
    public static int mPrintStatus = 1;
    private IntentFilter mPrintFilter;
    private PrinterReceiver mPrintReceiver;
    /**
     * Receipts still owed. Above 0 means a job is pending, and a broadcast with stat 1 restarts
     * it when it was held back.
     */
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printerui);
        shower = new Shower(PrintUI.this);
        boolean loadStatus = mainApplication.isDeviceManagerConnetcted();
        mPrintFilter = new IntentFilter(mPrintReceive);
        mPrintReceiver = new PrinterReceiver(); //注册打印机广播
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mPrintReceiver, mPrintFilter);

        tv_printer_test = (TextView) findViewById(R.id.tv_printer_test);
        tv_printer_test.setOnClickListener(this);

        init(loadStatus);
    }

    private void init(boolean loadDeviceManagerStatus) {
        // The null check keeps repeat calls from rebuilding the log and re-fetching the printer.
        if (messageManager == null) {
            TextView tv_logView = (TextView) findViewById(R.id.print_text);
            tv_logView.setMovementMethod(ScrollingMovementMethod.getInstance());
            messageManager = new MessageManager(PrintUI.this, tv_logView);
            // May be null, which is why onClick checks mPrint before using it.
            mPrint = mainApplication.getPrinter();
        }
    }

    /**
     * Queues the receipt lines and starts printing only when mPrintStatus is 1; otherwise it
     * leaves mIndex as it is, so the receiver can restart the job later.
     */
    private void PrinterDefaultPurchase() {
        /*交易凭证*/
        if (mPrintStatus == 1) {
            mPrint.addStr("交易凭证\n\n", 4, true, 1);
            mPrint.addStr("交易流水:{0}\n", 2, false, 1);
            mPrint.addStr("终端编号:{1}\n", 2, false, 1);
            mPrint.addStr("卡号:{2}\n", 2, false, 1);
            mPrint.addStr("交易类型:{3}\n", 2, false, 1);
            mPrint.addStr("批次号:{4}\n", 2, false, 1);
            mPrint.addStr("交易时间:{5}\n", 2, false, 1);
            mPrint.addStr("金额:{6}\n", 2, false, 1);
            mPrint.addStr("交易结果:{7}\n", 2, false, 1);
            mPrint.addStr("-----冠字码-----\n", 2, true, 1);
            mPrint.addStr("{8}本人已确认以上交易，并核对冠字码\n", 2, false, 1);
            mPrint.addStr("无误!\n\n\n", 2, true, 1);

            mPrint.start(new IPrinterListener.Stub() {
                @Override
                public void PrinterNotify(int ret) throws RemoteException {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onClick sets mIndex to 1 only after this method returns. So a single
                            // tap normally arrives here with mIndex 1, decrements it to 0 and ends
                            // with the success message, while any larger count reprints the
                            // receipt.
                            if (ret == 0) {
                                mIndex--;
                                if (mIndex > 0) {
                                    PrinterDefaultPurchase();
                                } else {
                                    messageManager.AppendInfoMessage(shower.getString(R.string.msg_printer_print_succ));
                                }
                            } else {
                                // On failure mIndex is left unchanged and the current status picks
                                // the message: 0 shows lake_paper, 1, 3 and 4 show has_paper, and
                                // anything else shows unknow_status.
                                int status = mPrint.getStatus();
                                if (status == 0) {
                                    messageManager.AppendInfoMessage("\n" + shower.getString(R.string.msg_printer_lake_paper));
                                } else if (status == 1) {
                                    messageManager.AppendInfoMessage("\n" + shower.getString(R.string.msg_printer_has_paper));
                                } else if (status == 4) {
                                    messageManager.AppendInfoMessage("\n" + shower.getString(R.string.msg_printer_has_paper));
                                } else if (status == 3) {
                                    messageManager.AppendInfoMessage("\n" + shower.getString(R.string.msg_printer_has_paper));
                                } else {
                                    messageManager.AppendInfoMessage("\n" + shower.getString(R.string.msg_printer_unknow_status));
                                }
                            }
                        }
                    });
                }
            });
        } else {
            messageManager.AppendInfoMessage(shower.getString(R.string.msg_printer_print_error), Color.RED);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_printer_test:
                if (mPrint != null) {
                    // The printer is opened on every tap before its status is read.
                    mPrint.open();
                    int ret = mPrint.getStatus();
                    // Status 0 shows a red message and starts no job.
                    if (ret == 0) {
                        messageManager.AppendInfoMessage(shower.getString(R.string.msg_printer_lake_paper), Color.RED);
                    } else if (mIndex <= 0) {
                        PrinterDefaultPurchase();
                        mIndex = 1;
                    }
                }
                break;
        }
    }


    class PrinterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPrintReceive.equals(intent.getAction())) {
                // Captured before the status is overwritten, so a job resumes only on a change
                // from a non-1 value to 1 while receipts remain. An intent with no "stat" extra
                // counts as 1.
                boolean heldBack = mPrintStatus != 1;
                mPrintStatus = intent.getIntExtra("stat", 1);
                LogUtils.e("1");
                if (mPrintStatus == 1 && heldBack && mIndex > 0) {
                    PrinterDefaultPurchase();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(mPrintReceiver);
        if (mPrint != null) {
            // close is skipped when the status reads 242.
            if (mPrint.getStatus() != 242) {
                mPrint.close();
            }
        }
        super.onDestroy();
    }

}
