/*
 * Shows the details of one order, named by the order_sn intent extra, and prints a receipt for it.
 * onCreate sends the order number to the getOrderInfo endpoint. On a successful reply, the first
 * OrderDetail is turned into labelled rows for the list and kept in orderDetail for printing. A
 * tap on the print button opens the shared printer and stops if it reports status 0. Otherwise it
 * runs PrinterDefaultPurchase, which fills the printer buffer from the saved receipt template and
 * starts the job. mIndex is shared between onClick and the printer callback so that only one job
 * runs at a time, and onDestroy closes the printer.
 */
package currentorder.unavailable_1.code;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.OrderDetail;
import bean.RequestReturnBean;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.printer.BaseActivity;
import com.tormetro.utils.LogUtils;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.TimeUtil;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 订单详情页面
 * */
public class OrderDetailsUI extends BaseActivity implements View.OnClickListener {

    private ListView lv_orderdetails;
    private RelativeLayout z_back;
    private TextView tv_printer;
    private String order_sn;
    /**
     * 订单详情集合
     * */
    private ArrayList<String> order_details;
    /**
     * Printer taken from the application in onCreate; while it is null the print button does
     * nothing.
     */
    private Printer mPrint;
    /**
     * Count of receipts still to print; a tap sets it to 1, and the printer callback lowers it or
     * resets it to 0.
     */
    private int mIndex = 0;
    /**
     * Public and static, so every instance shares it; PrinterDefaultPurchase prints only while it
     * is 1 and otherwise shows the failure toast.
     */
    public static int mPrintStatus = 1;
    private OrderDetals_Adapter adapter;
    /**
     * Bound to the main looper so that printer results, which arrive through the AIDL listener,
     * are handled on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Receipt texts for pay type and status; they keep their last value across prints, so an
     * unmatched code prints the previous text, or null on the first print.
     */
    private String payType1;
    private String status1;
    /**
     * The first entry drives both the list and the receipt; it stays null until a successful
     * reply, which the print button checks.
     */
    private List<OrderDetail> orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetails);
        lv_orderdetails = (ListView) findViewById(R.id.lv_orderdetails);
        z_back = (RelativeLayout) findViewById(R.id.z_back);
        z_back.setOnClickListener(this);
        tv_printer = (TextView) findViewById(R.id.tv_printer);
        tv_printer.setOnClickListener(this);
        /**
         * 订单号
         * */
        order_sn = getIntent().getStringExtra("order_sn");
        /**
         * 获取订单详情信息
         * */
        getOrderDetails(order_sn);
        // Built after the request is sent; the success callback calls setData on it, so it must
        // exist by the time the reply is handled.
        adapter = new OrderDetals_Adapter(this);
        /**
         * 打印
         * */
        mPrint = mainApplication.getPrinter();
    }

    /**
     * 获取订单详情
     * */
    private void getOrderDetails(String order_sn) {
        // Posts the order number as the only form field; the reply is parsed in the handler below.
        String url = HttpUtil.getUrl("/hand/getOrderInfo");
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_sn", order_sn);
        HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
            // Labels kept on the handler across replies; each keeps its last value when a code
            // matches none of the branches.
            private String status;
            private String payType;

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Parses the whole JSON reply through OrderDetailsJson, and HttpUtil.isSuccess
                // then judges the result code with this activity as context.
                RequestReturnBean bean = OrderDetailsJson.getOrderList(response.toString());
                if (HttpUtil.isSuccess(OrderDetailsUI.this, bean.getCode())) {
                    // A fresh list for each reply, so a repeated load replaces the rows instead of
                    // adding to them.
                    order_details = new ArrayList<String>();
                    orderDetail = bean.getListObject();
                    // A null or empty list leaves the list view without an adapter; when more
                    // entries arrive, only the first is shown.
                    if (orderDetail != null && !orderDetail.isEmpty()) {
                        // 订单号
                        if (!Utils.isEmity(orderDetail.get(0).getOrder_sn())) {
                            order_details.add("订单号：" + orderDetail.get(0).getOrder_sn());
                        }
                        // 实付金额
                        if (!Utils.isEmity(orderDetail.get(0).getBuyer_pay_amount())) {
                            order_details.add("实付金额：" + orderDetail.get(0).getBuyer_pay_amount());
                        }
                        // 支付状态
                        if (!Utils.isEmity(orderDetail.get(0).getStatus())) {
                            // Maps the server status code to display text; for example SUCCESS
                            // gives the row 订单状态：支付成功.
                            if (orderDetail.get(0).getStatus().equals("ESTABLISH")) {
                                status = "已创建";
                            } else if (orderDetail.get(0).getStatus().equals("INIT")) {
                                status = "待付款";
                            } else if (orderDetail.get(0).getStatus().equals("SUCCESS")) {
                                status = "支付成功";
                            } else if (orderDetail.get(0).getStatus().equals("FAIL")) {
                                status = "支付失败";
                            } else if (orderDetail.get(0).getStatus().equals("CANCEL")) {
                                status = "支付取消";
                            } else if (orderDetail.get(0).getStatus().equals("REFUND_AUDIT")) {
                                status = "订单完成-退款申请中";
                            } else if (orderDetail.get(0).getStatus().equals("REFUND_FINISH")) {
                                status = "订单完成-已退款";
                            } else if (orderDetail.get(0).getStatus().equals("REFUND_REFUSE")) {
                                status = "订单完成-已拒绝";
                            } else if (orderDetail.get(0).getStatus().equals("CLOSED")) {
                                status = "已关闭/已超时";
                            }
                            // 订单状态
                            order_details.add("订单状态：" + status);
                        }
                        // 订单总金额
                        if (!Utils.isEmity(orderDetail.get(0).getTotal_amount())) {
                            order_details.add("订单总金额：" + orderDetail.get(0).getTotal_amount());
                        }
                        // 优惠金额
                        if (!Utils.isEmity(orderDetail.get(0).getDiscount_amount())) {
                            order_details.add("优惠金额：" + orderDetail.get(0).getDiscount_amount());
                        }
                        // 支付方式1. 微信2. 支付宝3. 银联
                        if (!Utils.isEmity(orderDetail.get(0).getPay_type())) {
                            // Pay type 1, 2 or 3 maps to the WeChat, Alipay or UnionPay text;
                            // these are separate ifs, and at most one can match a given string.
                            if (orderDetail.get(0).getPay_type().equals("1")) {
                                payType = "微信";
                            }
                            if (orderDetail.get(0).getPay_type().equals("2")) {
                                payType = "支付宝 ";
                            }
                            if (orderDetail.get(0).getPay_type().equals("3")) {
                                payType = "银联";
                            }
                            // 支付方式
                            order_details.add("支付方式：" + payType);
                        }
                        // 支付时间
                        if (!Utils.isEmity(orderDetail.get(0).getPay_time())) {
                            // Times go through TimeUtil.getStandardDate for the screen, while the
                            // receipt uses TimeUtil.getData with an explicit pattern.
                            order_details.add("支付时间：" + TimeUtil.getStandardDate(orderDetail.get(0).getPay_time()));
                        }
                        // 退款时间
                        if (!Utils.isEmity(orderDetail.get(0).getRefund_time())) {
                            order_details.add("退款时间：" + TimeUtil.getStandardDate(orderDetail.get(0).getRefund_time()));
                        }
                        // Each non-empty field adds one row, so the list has between zero and
                        // eight rows.
                        adapter.setData(order_details);
                        lv_orderdetails.setAdapter(adapter);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // A failed request only calls the parent handler; orderDetail stays as it was
                // (null on first load), so the print button does nothing.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 打印凭条
     * */
    private void PrinterDefaultPurchase() {
        // Prints only while the static flag is 1; otherwise the failure toast shows and no job
        // starts.
        if (mPrintStatus == 1) {
            // Template lines saved under StyleList; each is either a known placeholder line or
            // literal text.
            ArrayList<String> StyleTemp = MyConfig.getDefaultStyle(this, "StyleList");
            mPrint.addStr("支付小票\n\n", 4, true, 2);
            // This line and the rows below read index 0 of orderDetail, getListUser and getOilgun.
            // They need a loaded order with at least one entry in each of those lists; the oil
            // lines are left out for an order without oil.
            LogUtils.e(orderDetail.get(0).getListUser().get(0).getPhone());
            // Walks the template in order, so the receipt follows the saved layout. A line equal
            // to a placeholder, such as 订单号:[订单号], is replaced by the order number, and any other
            // line is printed unchanged.
            for (int i = 0; i < StyleTemp.size(); i++) {
                if (StyleTemp.get(i).equals("订单号:[订单号]")) {
                    mPrint.addStr("订 单 号: " + orderDetail.get(0).getOrder_sn(), 2, false, 1);
                } else if (StyleTemp.get(i).equals("支付时间:[支付时间]")) {
                    mPrint.addStr("支付时间: " + TimeUtil.getData("yyyy-MM-dd HH:mm:ss", orderDetail.get(0).getPay_time()), 2,
                            false, 1);
                } else if (StyleTemp.get(i).equals("支付方式:[支付方式]")) {

                    // Same pay type mapping as the list, applied again here because the receipt
                    // keeps its own field.
                    if (orderDetail.get(0).getPay_type().equals("1")) {
                        payType1 = "微信";
                    }
                    if (orderDetail.get(0).getPay_type().equals("2")) {
                        payType1 = "支付宝 ";
                    }
                    if (orderDetail.get(0).getPay_type().equals("3")) {
                        payType1 = "银联";
                    }
                    mPrint.addStr("支付方式: " + payType1, 2, false, 1);
                } else if (StyleTemp.get(i).equals("手机号:[手机号]")) {
                    mPrint.addStr("手 机 号: " + orderDetail.get(0).getListUser().get(0).getPhone(), 2, false, 1);
                } else if (StyleTemp.get(i).equals("车牌号:[车牌号]")) {
                    mPrint.addStr("车 牌 号: " + orderDetail.get(0).getListUser().get(0).getCar_brand(), 2, false, 1);
                } else if (StyleTemp.get(i).equals("实付金额:[实付金额]")) {
                    mPrint.addStr("实付金额: " + orderDetail.get(0).getBuyer_pay_amount(), 2, false, 1);
                } else if (StyleTemp.get(i).equals("订单状态:[订单状态]")) {
                    // Same status mapping as the list, kept in status1 for the receipt.
                    if (orderDetail.get(0).getStatus().equals("ESTABLISH")) {
                        status1 = "已创建";
                    } else if (orderDetail.get(0).getStatus().equals("INIT")) {
                        status1 = "待付款";
                    } else if (orderDetail.get(0).getStatus().equals("SUCCESS")) {
                        status1 = "支付成功";
                    } else if (orderDetail.get(0).getStatus().equals("FAIL")) {
                        status1 = "支付失败";
                    } else if (orderDetail.get(0).getStatus().equals("CANCEL")) {
                        status1 = "支付取消";
                    } else if (orderDetail.get(0).getStatus().equals("REFUND_AUDIT")) {
                        status1 = "订单完成-退款申请中";
                    } else if (orderDetail.get(0).getStatus().equals("REFUND_FINISH")) {
                        status1 = "订单完成-已退款";
                    } else if (orderDetail.get(0).getStatus().equals("REFUND_REFUSE")) {
                        status1 = "订单完成-已拒绝";
                    } else if (orderDetail.get(0).getStatus().equals("CLOSED")) {
                        status1 = "已关闭/已超时";
                    }
                    mPrint.addStr("订单状态: " + status1, 2, false, 1);
                } else if (StyleTemp.get(i).equals("订单总金额:[订单总金额]")) {
                    mPrint.addStr("订单总金额: " + orderDetail.get(0).getTotal_amount(), 2, false, 1);
                } else if (StyleTemp.get(i).equals("优惠金额:[优惠金额]")) {
                    mPrint.addStr("优惠金额: " + orderDetail.get(0).getDiscount_amount(), 2, false, 1);
                } else if (StyleTemp.get(i).equals("退款时间:[退款时间]")) {
                    mPrint.addStr("退款时间: " + TimeUtil.getData("yyyy-MM-dd HH:mm:ss", orderDetail.get(0).getRefund_time()), 2,
                            false, 1);
                } else {
                    mPrint.addStr(StyleTemp.get(i), 2, false, 1);
                }
            }
            // Oil name and unit price come from the first oil entry; the 油量 line is printed with
            // no value after it.
            if (!orderDetail.get(0).getOilnum().isEmpty()) {
                mPrint.addStr("油品: " + orderDetail.get(0).getOilnum().get(0).getName(), 2, false, 1);
                mPrint.addStr("油量: ", 2, false, 1);
                mPrint.addStr("单价: " + orderDetail.get(0).getOilnum().get(0).getMoney(), 2, false, 1);
            }
            // The header and gun row print on every receipt, using the first oilgun entry and the
            // total amount: gun 3 with total 100 prints 3号 followed by 100元.
            mPrint.addStr("油枪号       \t 原价", 2, true, 1);
            mPrint.addStr(orderDetail.get(0).getOilgun().get(0).getGun_id() + "号   \t" + orderDetail.get(0).getTotal_amount() + "元", 4,
                    true, 1);
            // Two blank blocks feed paper past the last line before the job starts.
            mPrint.addStr("  \n\n\n", 2, true, 1);
            mPrint.addStr("  \n\n\n", 2, true, 1);
            // start sends the buffered lines to the printer; the result returns through this
            // stub's PrinterNotify.
            mPrint.start(new IPrinterListener.Stub() {
                @Override
                public void PrinterNotify(final int retCode) throws RemoteException {
                    // Posted to the main looper so that toasts, mIndex and any repeat call run on
                    // the UI thread, in step with onClick.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (retCode == 0) {
                                // On success the counter drops: a tap set it to 1, so it becomes 0
                                // and the success toast shows. A value above 1 would print the
                                // receipt again until it reached 0.
                                mIndex--;
                                if (mIndex > 0) {
                                    PrinterDefaultPurchase();
                                } else {
                                    MyApplication.getInstance().showToast("打印凭条成功！");
                                }
                            } else {
                                // On failure the printer status picks the toast: 0 gives the
                                // out-of-paper message, 1, 3 and 4 the has-paper message, and
                                // anything else the unknown message.
                                int ret = mPrint.getStatus();
                                if (ret == 0) {
                                    MyApplication.getInstance().showToast("打印机缺纸！");
                                } else if (ret == 1) {
                                    MyApplication.getInstance().showToast("打印机有纸！");
                                } else if (ret == 4) {
                                    MyApplication.getInstance().showToast("打印机有纸！");
                                } else if (ret == 3) {
                                    MyApplication.getInstance().showToast("打印机有纸！");
                                } else {
                                    MyApplication.getInstance().showToast("打印机状态未知！");
                                }
                                // the failed job is over: the next tap may print again
                                mIndex = 0;
                            }
                        }
                    });
                }
            });
        } else {
            MyApplication.getInstance().showToast("打印凭条失败！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.z_back:
                finish();
                break;
            case R.id.tv_printer:
                // Needs both a printer and a loaded order; before a successful reply the tap is
                // ignored.
                if (null != mPrint && null != orderDetail) {
                    // Opens the printer on each tap and checks its status first, so a status of 0
                    // stops here before any text is buffered.
                    mPrint.open();
                    if (mPrint.getStatus() == 0) {
                        MyApplication.getInstance().showToast("打印机缺纸！");
                        return;
                    }
                    // Only one print job runs at a time. mIndex is 1 while a receipt is printing
                    // and drops back to 0 in the printer callback when the job ends, so taps in
                    // between are ignored. The posted callback only runs on the main thread after
                    // onClick returns, so it always sees mIndex already set to 1.
                    if (mIndex <= 0) {
                        PrinterDefaultPurchase();
                        mIndex = 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the printer on exit unless getStatus returns 242, in which case close is not
        // called.
        if (mPrint != null && mPrint.getStatus() != 242)
            mPrint.close();
        super.onDestroy();
    }
}
