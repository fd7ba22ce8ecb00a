package com.tormetro.printer;

import android.app.Activity;
import android.os.Bundle;

import com.tormetro.MyApplication;

/**
 * Base of the printing screens: gives them the application, which hands out the printer.
 */
public class BaseActivity extends Activity {

    protected MyApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApplication = (MyApplication) getApplication();
    }
}
