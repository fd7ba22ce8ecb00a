/*
 * Runs the settings tab: its rows open password and user-info screens, clear the cache, log out,
 * or check for a new app version. The version flow goes checkVersion, then
 * showUpdateVersionDialog, then the OK button, which opens showDownLoadingDialog and calls
 * installapk, and then downLoadAPK, which downloads the file with progress and hands it to the
 * system installer. mDialog is shared by the update prompt and the progress dialog, and the
 * download callbacks dismiss whichever dialog it holds. Logout first asks for confirmation through
 * DialogUtil, whose callBack runs logOut.
 */
package main.main_1.code;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.JsonUtil;
import bean.RequestReturnBean;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseFragmentUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.printer.utils.MessageManager;
import com.tormetro.printer.utils.Shower;
import com.tormetro.utils.Constants;
import com.tormetro.utils.DialogUtil;
import com.tormetro.utils.FileUtils;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.ScreenUtils;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;
import com.calsadex.sdk.device.printer.Printer;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import login.login_1.code.LoginUI;

import org.apache.http.Header;
import org.json.JSONObject;

import settings.chahgepassword_1.code.ChangePassword;

import userinfo.userinfo_1.code.UserInfoUI;

public class SettingsFragment extends BaseFragmentUI implements DialogUtil.DialogClickCallBack {

	/**
	 * z_update_price opens the same ChangePassword screen as z_pass_manager.
	 */
	private RelativeLayout z_update_price, z_pass_manager, z_version,z_clear_cache, z_logout, z_userinfo,z_receipt_set,z_printtest;
	private TextView tv_clear, tv_version;

	private DialogUtil dialogUtil;
	/** 新版本地址 */
	private String appUrl, tempPath;
	private ProgressBar pbProgress;
	private TextView tvProgress;
	/**
	 * This holds the update prompt first and is then reassigned to the progress dialog, so the OK
	 * handler dismisses the prompt before showDownLoadingDialog replaces it.
	 */
	private Dialog mDialog;
	private MessageManager messageManager;
	private Map<String, String> mapVersion;
	/**
	 * "1" hides the cancel button, which forces the update because the dialog can't be cancelled;
	 * "2" shows it, and any other value leaves the layout default.
	 */
	private String isUpdate;
	private Shower shower;
	private Printer mPrint;
	private static final String mPrintReceive = "com.calsadex.printer.stat";

	public static int mPrintStatus = -9999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_settings, null);
	}

	@Override
	protected void findView_AddListener() {
		z_update_price = (RelativeLayout) view.findViewById(R.id.z_update_price);
		z_update_price.setOnClickListener(this);
		z_pass_manager = (RelativeLayout) view.findViewById(R.id.z_pass_manager);
		z_pass_manager.setOnClickListener(this);
		z_version = (RelativeLayout) view.findViewById(R.id.z_version);
		z_version.setOnClickListener(this);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		
		z_clear_cache = (RelativeLayout) view.findViewById(R.id.z_clear_cache);
		z_clear_cache.setOnClickListener(this);
		tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		z_logout = (RelativeLayout) view.findViewById(R.id.z_logout);
		z_logout.setOnClickListener(this);
		z_userinfo=(RelativeLayout) view.findViewById(R.id.z_userinfo);
		z_userinfo.setOnClickListener(this);
		z_receipt_set = (RelativeLayout) view.findViewById(R.id.z_receipt_set);
		z_receipt_set.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		boolean isOn = MyConfig.getConfig(getActivity(), "oilgun", "isOn", false);
		// The receipt row is always hidden here, whatever isOn holds.
		z_receipt_set.setVisibility(View.GONE);
		dialogUtil = new DialogUtil();
		dialogUtil.setCallBack(this);
		dialogUtil.setDialogWidth(ScreenUtils.getScreenWidth(getActivity()), false);

		// If the package lookup fails, the label shows an empty string.
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		tv_version.setText(versionName);

		// If the size can't be read, tv_clear keeps its layout text.
		try {
			String cacheSize = FileUtils.getTotalCacheSize(getActivity());
			tv_clear.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The update dialog buttons also get this fragment as their click listener, so their ids are
	 * handled in this same switch.
	 */
	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.z_update_price: // 价格更新
			startActivity(new Intent(getActivity(), ChangePassword.class));
			break;
		case R.id.z_userinfo:
			startActivity(new Intent(getActivity(), UserInfoUI.class));
			break;
		case R.id.z_pass_manager: // 密码管理
			startActivity(new Intent(getActivity(), ChangePassword.class));
			break;
		case R.id.z_version: // 版本更新
			checkVersion();
			break;
		case R.id.z_clear_cache: // 清除缓存
			FileUtils.deleteCacheFile();
			// The label is set to "0.0MB" directly, without measuring the cache again.
			tv_clear.setText("0.0MB");
			dialogUtil.showTipDialog_tip(getActivity(), "缓存清除成功", "知道了");
			break;
		case R.id.z_logout: // 退出登录
			dialogUtil.showTipDialog(getActivity(), "确认要退出登录吗？");
			break;
		// The progress dialog is shown before the thread starts, so pbProgress and tvProgress
		// already exist when download progress arrives. installapk runs on this new thread, and it
		// starts yet another thread for the download.
		case R.id.tv_update_version_dialog_ok:
			mDialog.dismiss();
			showDownLoadingDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					installapk();
				}
			}).start();
			break;
		case R.id.tv_update_version_dialog_cancel:
			// This guards against a click before any dialog has been created.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 退出登录
	 */
	private void logOut() {
		// Blanks the token, user_id and station_id, and sets islogin to "0", which HomeFragment's
		// receiver checks. It then stops push, opens LoginUI and finishes the host activity. Any
		// exception ends the remaining steps silently.
		try {
			MyConfig.saveToken(getActivity(), "");
			Map<String, String> userMap = new HashMap<>();
			userMap.put("user_id", "");
			userMap.put("station_id", "");
			MyConfig.saveUserInfo(getActivity(), userMap);
			MyConfig.setLogin(getContext(), "login", "islogin", "0");
			JPushInterface.stopPush(getActivity().getApplicationContext());
			startActivity(new Intent(getActivity(), LoginUI.class));
			getActivity().finish();
		} catch (Exception e){}
	}
	/**
	 * 检查版本更新（查询版本）
	 */
	private void checkVersion() {
		// Only the numeric version code is sent; the server decides whether an update exists.
		int versionCode = Utils.getVersionCode(getActivity()); // 当前版本号

		String url = HttpUtil.getUrl("/hand/toUpdateVersion");
		Map<String, String> map = new HashMap<>();

		map.put("access_token", MyConfig.getToken(getActivity()));
		map.put("version_number", String.valueOf(versionCode));
		HttpUtil.post(getActivity(), url, map, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
				if (HttpUtil.isSuccess(getActivity(), returnBean.getCode())) {
					if (returnBean.getObject() != null) {
						// fastjson parses the object into a map. The unchecked cast assumes the
						// top level is a JSON object.
						mapVersion = (Map<String, String>) JSON.parse(returnBean.getObject().toString());

						if (mapVersion != null && mapVersion.containsKey("update_address")) {
							appUrl = mapVersion.get("update_address");
						}
						if (mapVersion != null && mapVersion.containsKey("to_update")) {
							// String.valueOf is used because to_update may arrive as a number; for
							// example, 1 becomes "1".
							isUpdate = String.valueOf(((Map) mapVersion).get("to_update"));
						}

						// appUrl is a field and is not reset, so a response without update_address
						// reuses the address from an earlier check.
						if (!Utils.isEmity(appUrl)) {
							showUpdateVersionDialog();
						} else {
							MyApplication.getInstance().showToast("当前为最新版本");
						}
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * 版本更新提示
	 */
	private void showUpdateVersionDialog() {
		// The dialog can't be cancelled, so with to_update "1" the OK button is the only way out.
		mDialog = new Dialog(getActivity(), R.style.custom_dialog_style);
		View dialogView = View.inflate(getActivity(), R.layout.version_update_dialog, null);
		dialogView.findViewById(R.id.tv_update_version_dialog_ok).setOnClickListener(this);
		TextView tv_update_version_dialog_cancel = (TextView) dialogView
				.findViewById(R.id.tv_update_version_dialog_cancel);
		tv_update_version_dialog_cancel.setOnClickListener(this);
		if ("1".equals(isUpdate)) {
			tv_update_version_dialog_cancel.setVisibility(View.GONE);
		} else if ("2".equals(isUpdate)) {
			tv_update_version_dialog_cancel.setVisibility(View.VISIBLE);
		}
		mDialog.setContentView(dialogView);
		mDialog.setCancelable(false);
		mDialog.show();
		// 设置对话框宽度
		WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();// 获取对话框的属性
																		// 下面是设置属性
		attributes.width = ScreenUtils.getScreenWidth(getActivity())
				- ScreenUtils.getScreenWidth(getActivity()) / 10 * 2;
		// Width is the screen width minus two tenths, using integer division. For example, 1080
		// gives 1080 - 108*2 = 864, and 1085 gives 1085 - 216 = 869.
		mDialog.getWindow().setAttributes(attributes);
	}

	/**
	 * 下载进度对话框
	 */
	private void showDownLoadingDialog() {
		// The local view shadows the fragment's view field. pbProgress and tvProgress are rebound
		// to this new dialog each time it is shown.
		mDialog = new Dialog(getActivity(), R.style.custom_dialog_style);
		View view = View.inflate(getActivity(), R.layout.version_down_apk_dialog, null);
		pbProgress = (ProgressBar) view.findViewById(R.id.pb_down_load_apk_dialog);
		tvProgress = (TextView) view.findViewById(R.id.tv_down_load_apk_dialog);
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.show();
		// 设置对话框宽度
		WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();// 获取对话框的属性
																		// 下面是设置属性
		attributes.width = ScreenUtils.getScreenWidth(getActivity())
				- ScreenUtils.getScreenWidth(getActivity()) / 10 * 2;
		mDialog.getWindow().setAttributes(attributes);
	}

	/**
	 * 下载app
	 */
	protected void installapk() {
		// Asks for overlay, package-install and the storage group. hasPermission starts the
		// download even when isAll is false, and only noPermission stops it with a toast.
		XXPermissions.with(getActivity())
				.permission("android.permission.SYSTEM_ALERT_WINDOW",
						"android.permission.REQUEST_INSTALL_PACKAGES")
				.permission(Permission.Group.STORAGE)
				.request(new OnPermission() {

					@Override
					public void hasPermission(List<String> granted, boolean isAll) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								downLoadAPK();
							}
						}).start();

					}

					@Override
					public void noPermission(List<String> denied, boolean quick) {
						MyApplication.getInstance().showToast("未获取到权限，无法下载安装");
					}
				});
	}

	private void downLoadAPK() {
		// 安装文件的路径
		tempPath = Constants.path + Constants._video + File.separator
				+ appUrl.replaceAll("[^\\w.]", "");
		FileUtils.deleteFile(tempPath);
		HttpUtils http = new HttpUtils();
		http.download(appUrl, tempPath, true, true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Both byte counts are cast to int for the progress bar and the label.
				pbProgress.setMax((int) total);
				pbProgress.setProgress((int) current);
				// For example, current 1536000 and total 5242880 show as "1.46MB/5.0MB".
				tvProgress.setText(transformProgress((int) current) + "/" + transformProgress((int) total));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
				FileUtils.deleteFile(tempPath);
				MyApplication.getInstance().showToast("下载失败，请稍后尝试");
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				mDialog.dismiss();
				try {
					// This makes the downloaded file world-readable. A failure is only logged, and
					// the installer is still launched.
					String[] command = { "chmod", "644", responseInfo.result.getPath() };
					ProcessBuilder builder = new ProcessBuilder(command);
					builder.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The URI authority is the package name plus ".fileprovider", so a provider with
				// that authority must be declared. Read permission is granted to the installer on
				// the next line.
				installIntent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", responseInfo.result),
						"application/vnd.android.package-archive");
				installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(installIntent);
			}
		});
	}

	/**
	 * The unit is chosen by integer division: 1048576 or more bytes gives MB, 1024 or more gives
	 * KB, and less gives plain bytes. For example, 2048 gives "2.0KB" and 500 gives "500B".
	 */
	public String transformProgress(int progress) {
		String result = "";
		if (progress / (1024 * 1024) > 0) {
			result = divide(progress, (1024 * 1024)) + "MB";
		} else if (progress / 1024 > 0) {
			result = divide(progress, 1024) + "KB";
		} else {
			result = progress + "B";
		}
		return result;
	}

	/**
	 * Rounds half up to two decimals, so 1500/1024 = 1.4648 becomes 1.46. A zero n would throw
	 * ArithmeticException, but the callers pass only 1024 or 1048576.
	 */
	public double divide(int m, int n) {
		BigDecimal bd1 = new BigDecimal(m);
		BigDecimal bd2 = new BigDecimal(n);
		// 除不尽的情况
		return bd1.divide(bd2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * DialogUtil calls this because prepareData registered the fragment as its callback. Only the
	 * tip dialog's OK id triggers logout, and logOut runs before the dialog is dismissed.
	 */
	@Override
	public void callBack(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_tip_ok:
			logOut();
			dialogUtil.dismissDialog();
			break;
		default:
			break;
		}
	}

}
