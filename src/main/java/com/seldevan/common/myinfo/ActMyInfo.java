/*
 * Shows the signed-in main org and account, the app version and the server label, each read from
 * the shared config when the screen opens. The user-agreement and privacy-policy rows share one
 * click handler, which picks the address by the tapped view's id and hands it to any app that can
 * view it.
 */
package com.seldevan.common.myinfo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgConfigCommon;

import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 我的信息: the main org and the account signed in, the app's version and its server label, and
 * the links to the user agreement and the privacy policy (opened in a browser).
 */
public final class ActMyInfo extends BaseAct {
    @InjectView(id = R.id.cami_tv_main)
    private TextView tvMain;
    @InjectView(id = R.id.cami_tv_account)
    private TextView tvAccount;
    @InjectView(id = R.id.cami_tv_version)
    private TextView tvVersion;
    @InjectView(id = R.id.cami_tv_server)
    private TextView tvServer;
    @InjectView(id = R.id.cami_tv_agreement, click = "onClickCallback")
    private TextView tvAgreement;
    @InjectView(id = R.id.cami_tv_privacy, click = "onClickCallback")
    private TextView tvPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the field uses below, since the injection in setContentView sets
        // the TextView fields.
        setContentView(R.layout.common_act_my_info);
        BbgConfigCommon config = BbgConfigCommon.getIns();
        String colon = getString(R.string.colon);
        // Each line is the label, the localized colon, then the value, e.g. the account label, a
        // colon and the account.
        tvMain.setText(new StringBuilder(getString(R.string.common_main_name)).append(colon).append(config.getMainName()));
        tvAccount.setText(new StringBuilder(getString(R.string.account)).append(colon).append(config.getAccount()));
        tvVersion.setText(new StringBuilder(getString(R.string.common_version)).append(colon).append(config.getVersion()));
        // The server label is built by the config and needs this activity as its context.
        tvServer.setText(config.getServerLabel(this));
    }

    public void onClickCallback(View v) {
        BbgConfigCommon config = BbgConfigCommon.getIns();
        // Any view other than the agreement row, which here can only be the privacy row, opens the
        // privacy policy.
        String uri = v.getId() == R.id.cami_tv_agreement ? config.getUriUserAgreement() : config.getUriPrivacyPolicy();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            log("no browser for " + uri);
        }
    }
}
