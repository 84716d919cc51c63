package com.seldevan.common.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.activity.AppManager;
import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.BbgConfigCommon;

import java.util.List;

/**
 * The accounts stored on this device (name of the main org over the account). A tap switches to
 * that account: the session ends and the sign-in screen signs in with it. A long press deletes it
 * after a confirmation. The top bar's add ends the session and opens the sign-in screen with an
 * empty form, for another account.
 */
public final class ActSwitchAccount extends BaseActLv {
    private List<BeanAccount> accounts;
    private ArrayAdapter<BeanAccount> adapter;

    @Override
    protected void init() {
        final BbgConfigCommon config = BbgConfigCommon.getIns();
        wtb.setText(R.string.setting_switch);
        wtb.setTextRight(R.string.add1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.loginOut(ActSwitchAccount.this);
                config.saveAccount(null);
                gotoLogin();
            }
        });

        accounts = config.getAccountList();
        adapter = new ArrayAdapter<BeanAccount>(this, android.R.layout.simple_list_item_2, android.R.id.text1, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                BeanAccount account = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText(account.getName());
                ((TextView) v.findViewById(android.R.id.text2)).setText(account.getAccount());
                return v;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BeanAccount account = accounts.get(position);
                config.switchAccount(account.getWidloc(), account.getAccount());
                gotoLogin();
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ActSwitchAccount.this).setTitle(R.string.dialog_alert)
                        .setMessage(R.string.confirm_del)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                config.delAccount(accounts.remove(position).getWidloc());
                                adapter.notifyDataSetChanged();
                            }
                        }).create().show();
                return true;
            }
        });
    }

    /**
     * Closes the screens of the ended session and opens the sign-in screen.
     */
    private void gotoLogin() {
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this, BbgConfigCommon.getIns().getActLogin()));
        finish();
    }
}
