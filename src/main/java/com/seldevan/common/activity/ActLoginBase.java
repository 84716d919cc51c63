package com.seldevan.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seldevan.common.R;
import com.seldevan.common.account.BeanAccount;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.DBAccountBase;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.SignatureUtil;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdTopBar;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in screen: account, password and a sign-in button. When an account is stored for
 * automatic sign-in (DBAccountBase.getAccountAuto: the last one signed in or switched to, until a
 * logout), the screen signs in with it by itself as it opens; otherwise the form shows the account
 * last used.
 *
 * <p>The request is a form POST (NetBbg.postBbgUi) to getUrlLogin() with two parameters:
 * {@code account} (the account as typed, without whitespace) and {@code passwd} (the password's
 * MD5, 32 lower-case hex digits, SignatureUtil.convertMD5; the automatic sign-in sends the digest
 * stored with the account). On success the reply's {@code data} object is stored through
 * DBAccountBase.loginSuc (which also fills the session), then loginSuc(isAutoLogin) runs; any
 * other reply goes to loginFail with the whole reply.
 */
public abstract class ActLoginBase extends BaseAct {
    @InjectView(id = R.id.cal_wtb)
    private WdTopBar wtb;
    @InjectView(id = R.id.cal_et_account)
    private EditText etAccount;
    @InjectView(id = R.id.cal_et_passwd)
    private EditText etPasswd;
    @InjectView(id = R.id.cal_bt_login, click = "onClickLogin")
    private Button btLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_login);
        wtb.setGoneBack();

        BbgConfigCommon config = BbgConfigCommon.getIns();
        etAccount.setText(config.getAccount());
        BeanAccount auto = config.getDBAccount().getAccountAuto();
        if (auto != null) {
            etAccount.setText(auto.getAccount());
            login(auto.getAccount(), auto.getPasswd(), true);
        }
    }

    public void onClickLogin(View v) {
        String account = MyUtils.getTextTelAndAccountInput(etAccount);
        String passwd = etPasswd.getText().toString();
        if (account.length() == 0) {
            toast(R.string.t_account_null);
        } else if (passwd.length() == 0) {
            toast(R.string.t_passwd_error);
        } else {
            login(account, SignatureUtil.convertMD5(passwd), false);
        }
    }

    /**
     * @param passwd the password's MD5
     */
    private void login(final String account, final String passwd, final boolean isAutoLogin) {
        btLogin.setEnabled(false);
        final DialogProgressBbg dg = new DialogProgressBbg(this, R.string.loading);
        NetBbg.postBbgUi(new NetBbg.PostBbg() {
            @Override
            public String urlPath() {
                return getUrlLogin();
            }

            @Override
            public Map<String, Object> request() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("account", account);
                map.put("passwd", passwd);
                return map;
            }

            @Override
            public void response(JSONObject jo) {
                dg.dismiss();
                btLogin.setEnabled(true);
                if (NetBbg.isSuc(jo)) {
                    DBAccountBase db = BbgConfigCommon.getIns().getDBAccount();
                    db.loginSuc(account, passwd, BbgJSONUtil.getJSONObject(jo, "data"));
                    loginSuc(isAutoLogin);
                } else {
                    loginFail(jo);
                }
            }
        });
    }

    /**
     * The reply of a failed sign-in ({"code", "msg"}).
     */
    protected abstract void loginFail(JSONObject jo);

    protected abstract void loginSuc(boolean isAutoLogin);

    /**
     * Relative path of the sign-in request, e.g. "org/login".
     */
    protected abstract String getUrlLogin();
}
