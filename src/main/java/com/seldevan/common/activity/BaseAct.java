package com.seldevan.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import net.duohuo.dhroid.ioc.InjectUtil;

/**
 * Base of the app's screens. setContentView(int) also runs the dhroid injection, so the
 * subclass's {@code @InjectView} fields (and their click handlers) are set as soon as it returns.
 */
public abstract class BaseAct extends Activity {
    /**
     * This activity, set in onCreate.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        InjectUtil.inject(this);
    }

    protected void toast(int resid) {
        Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Debug log under the screen's class name.
     */
    protected void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }
}
