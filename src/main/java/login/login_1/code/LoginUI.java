/*
 * Runs the login screen. On start it restores saved credentials from the "userinfo" preferences
 * and restyles the phone and password fields whenever their text becomes empty or non-empty.
 * Pressing the login button checks both fields and saves the remember-me choice. It then posts the
 * phone and an MD5 of the password, and hands the JSON reply to LoginJson.login. On success it
 * stores the token, login flag and user details, starts the push login task and replaces itself
 * with MainUI. prepareData uses the views, so it depends on findView_AddListener having assigned
 * them first.
 */
package login.login_1.code;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import bean.RequestReturnBean;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.jpush.AsyncJPushLoginLoadTask;
import com.tormetro.utils.LoadingDialog;
import com.tormetro.utils.MD5Util;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.PasswordCipher;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.main_1.code.MainUI;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginUI extends BaseUI {
    private TextView tv_login;
    private EditText et_phone;
    private EditText et_pass;
    private CheckBox cb_remember;
    /**
     * phone and pass are captured in onMyClick just before userLogin reads them, so userLogin
     * always sends the values from that click.
     */
    private String phone;
    private String pass;
    private LoadingDialog loadingDialog;
    /**
     * Holds the keys "remember", "phone" and "pass", written on each login attempt and read once
     * in prepareData.
     */
    private SharedPreferences sharedPreferences;
    private TextWatcher mTextWatcher_etphone;
    private TextWatcher mTextWatcher_etpass;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.login_1);

    }

    @Override
    protected void prepareData() {
        // Shown in onMyClick right before the request; each response callback dismisses it.
        loadingDialog = new LoadingDialog(LoginUI.this);

        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        boolean isRemember = sharedPreferences.getBoolean("remember", false);
        cb_remember.setChecked(isRemember);
        String phone_sp = sharedPreferences.getString("phone", "");
        // The stored value is the PasswordCipher.encrypt output written in onMyClick, so it is
        // decrypted before being shown.
        String pass_sp = PasswordCipher.decrypt(sharedPreferences.getString("pass", ""));

        // 如果选中记住密码并且sp中存储的账号密码都不为空，则设置sp里获取到的值
        if (isRemember) {
            // The phone is saved on every attempt, but it is only restored here when "remember" is
            // true, so unchecking the box also stops the phone from coming back.
            if (!phone_sp.equals("") && !pass_sp.equals("")) {
                et_phone.setText(phone_sp);
                et_pass.setText(pass_sp);
            } else if (!phone_sp.equals("")) {
                et_phone.setText(phone_sp);
            }
        }

        // Runs again now that the saved text may be in the fields. The watchers are only attached
        // below, so the setText calls above do not trigger them.
        changeEtbackground();

        mTextWatcher_etphone = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This sees the text before the edit, but afterTextChanged below restyles right
                // away with the new text, so the final look follows the edited value.
                if (Utils.isEmity(s.toString()) && s.toString().isEmpty()) {
                    Drawable d = getResources().getDrawable(R.drawable.zhhao_icon);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    et_phone.setCompoundDrawables(d, null, null, null);
                    et_phone.setBackgroundResource(R.drawable.edit_bg_gray);
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.zhhaoss_icon);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    et_phone.setCompoundDrawables(d, null, null, null);
                    et_phone.setBackgroundResource(R.drawable.edit_bg_red);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The gray style and plain icon need the text to be exactly empty; any other text
                // gets the red style.
                if (Utils.isEmity(s.toString()) && s.toString().isEmpty()) {
                    Drawable d = getResources().getDrawable(R.drawable.zhhao_icon);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    et_phone.setCompoundDrawables(d, null, null, null);
                    et_phone.setBackgroundResource(R.drawable.edit_bg_gray);
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.zhhaoss_icon);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    et_phone.setCompoundDrawables(d, null, null, null);
                    et_phone.setBackgroundResource(R.drawable.edit_bg_red);
                }
            }
        };
        mTextWatcher_etpass = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password field only reacts after the edit, using the same empty/non-empty
                // rule as the phone field.
                if (Utils.isEmity(s.toString()) && s.toString().isEmpty()) {
                    Drawable d = getResources().getDrawable(R.drawable.mima_icon);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    et_pass.setCompoundDrawables(d, null, null, null);
                    et_pass.setBackgroundResource(R.drawable.edit_bg_gray);
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.mimass_icon);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    et_pass.setCompoundDrawables(d, null, null, null);
                    et_pass.setBackgroundResource(R.drawable.edit_bg_red);
                }
            }
        };

        et_pass.addTextChangedListener(mTextWatcher_etpass);
        et_phone.addTextChangedListener(mTextWatcher_etphone);
    }

    @Override
    protected void findView_AddListener() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pass = (EditText) findViewById(R.id.et_pass);
        cb_remember = (CheckBox) findViewById(R.id.cb_remember);
        // Styles the fields for the layout's initial text; prepareData restyles them after loading
        // the saved values.
        changeEtbackground();
        tv_login = (TextView) findViewById(R.id.tv_login);
        // This activity is the listener; the tv_login branch of onMyClick holds the login logic.
        tv_login.setOnClickListener(this);

        initPermission();

    }

    private void initPermission() {
        // On API levels below N nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            XXPermissions.with(this)
                    .permission("android.permission.REQUEST_INSTALL_PACKAGES")
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {

                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // A denial only shows this toast; the login flow is not blocked.
                            MyApplication.getInstance().showToast("未获取到存储权限，系统可能无法正常运行");
                        }
                    });
        }
    }

    /**
     * 修改登录有背景颜色变化
     */
    private void changeEtbackground() {
        // Same empty/non-empty rule as the text watchers, applied to both fields at once for code
        // paths that set text without typing.
        if (Utils.isEmity(et_pass.getText().toString()) && et_pass.getText().toString().isEmpty()) {
            Drawable d = getResources().getDrawable(R.drawable.mima_icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            et_pass.setCompoundDrawables(d, null, null, null);
            et_pass.setBackgroundResource(R.drawable.edit_bg_gray);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.mimass_icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            et_pass.setCompoundDrawables(d, null, null, null);
            et_pass.setBackgroundResource(R.drawable.edit_bg_red);
        }

        if (Utils.isEmity(et_phone.getText().toString()) && et_phone.getText().toString().isEmpty()) {
            Drawable d = getResources().getDrawable(R.drawable.zhhao_icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            et_phone.setCompoundDrawables(d, null, null, null);
            et_phone.setBackgroundResource(R.drawable.edit_bg_gray);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.zhhaoss_icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            et_phone.setCompoundDrawables(d, null, null, null);
            et_phone.setBackgroundResource(R.drawable.edit_bg_red);
        }
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                phone = et_phone.getText().toString();
                pass = et_pass.getText().toString();
                // The phone is checked first, so at most one toast appears per click.
                if (Utils.isEmity(phone)) {
                    MyApplication.getInstance().showToast("账号不能为空");
                } else if (Utils.isEmity(pass)) {
                    MyApplication.getInstance().showToast("密码不能为空");
                } else {

                    // 记录是否记住密码，并存储账号和密码
                    if (cb_remember.isChecked()) {
                        // Each value is written and committed on its own, so these are three
                        // separate synchronous writes.
                        sharedPreferences.edit().putBoolean("remember", true)
                                .commit();
                        sharedPreferences.edit()
                                .putString("phone", et_phone.getText().toString())
                                .commit();
                        sharedPreferences.edit()
                                .putString("pass", PasswordCipher.encrypt(et_pass.getText().toString()))
                                .commit();
                    } else {
                        sharedPreferences.edit().putBoolean("remember", false)
                                .commit();
                        sharedPreferences.edit()
                                .putString("phone", et_phone.getText().toString())
                                .commit();
                        // With remember off, the stored password is cleared, so prepareData has
                        // nothing to restore.
                        sharedPreferences.edit()
                                .putString("pass", "")
                                .commit();
                    }

                    // The dialog stays up until one of the response callbacks dismisses it.
                    loadingDialog.show();
                    userLogin();
                }
                break;
            default:
                break;
        }
    }

    // 用户登录
    private void userLogin() {
        String url = HttpUtil.getUrl("/hand/handLogin");
        Map<String, String> map = new HashMap<String, String>();
        try {
            MD5Util md5Util = new MD5Util();
            map.put("phone", phone);
            // Only the MD5 hash of the password is sent. If hashing throws, the exception is
            // printed and the request still goes out without a "pass" entry.
            map.put("pass", md5Util.createMD5(pass));

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.post(LoginUI.this, url, map, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // The whole response is turned back into text, because LoginJson.login parses from
                // a string.
                RequestReturnBean returnBean = LoginJson.login(response
                        .toString());
                loadingDialog.dismiss();

                // HttpUtil.isSuccess decides whether to proceed. On any other code the user stays
                // on this screen with the dialog already dismissed.
                if (HttpUtil.isSuccess(LoginUI.this, returnBean.getCode())) {
                    // LoginJson attaches this map only when the code equals HttpUtil.SUCCESS, and
                    // then every key is present, possibly as "".
                    Map<String, String> map = (Map<String, String>) returnBean
                            .getObject();
                    // The token is saved separately and is not part of userMap.
                    MyConfig.saveToken(LoginUI.this, map.get("access_token"));
                    MyConfig.setLogin(LoginUI.this, "login", "islogin", "1");
                    Map<String, String> userMap = new HashMap<String, String>();
                    userMap.put("user_id", map.get("user_id"));
                    userMap.put("station_id", map.get("station_id"));
                    userMap.put("station_name", map.get("station_name"));
                    userMap.put("login_name", map.get("login_name"));
                    userMap.put("merchant_name", map.get("merchant_name"));
                    userMap.put("is_gun", map.get("is_gun"));
                    userMap.put("is_tube", map.get("is_tube"));
                    MyConfig.saveUserInfo(LoginUI.this, userMap);

                    // The push login task starts before navigation, so it runs while MainUI opens.
                    new AsyncJPushLoginLoadTask(LoginUI.this).execute();

                    startActivity(new Intent(LoginUI.this, MainUI.class));
                    // Finishing removes the login screen from the back stack, so going back from
                    // MainUI does not return here.
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {
                // A failed request only dismisses the dialog; no message is shown from this
                // handler.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void back() {
        // Back sends the user to the home screen, and this activity is not finished here.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

}
