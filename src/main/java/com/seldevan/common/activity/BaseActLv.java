package com.seldevan.common.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.seldevan.common.R;
import com.seldevan.common.widget.WdTopBar;

/**
 * A screen that is a top bar over one list (layout base_act_lv). The subclass fills both in
 * init(), which runs at the end of onCreate.
 */
public abstract class BaseActLv extends BaseAct {
    protected WdTopBar wtb;
    protected ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_act_lv);
        wtb = (WdTopBar) findViewById(R.id.bal_wtb);
        lv = (ListView) findViewById(R.id.bal_lv);
        init();
    }

    protected abstract void init();
}
