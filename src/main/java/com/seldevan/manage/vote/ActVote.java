/*
 * Screen that lists three features: shop, food and chef. Tapping any of them opens the same
 * contact dialog. Clicks reach onClickCallback through the InjectView click attribute. All three
 * ids go to clickOpen, which titles the dialog with the tapped label. It offers cancel, call and
 * copy-number buttons, and then records the tap together with the current user's details.
 */
package com.seldevan.manage.vote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.MyUtils;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import net.duohuo.dhroid.ioc.annotation.InjectView;

public final class ActVote extends BaseAct {
	/**
	 * InjectView binds each field to its layout id and routes its clicks to onClickCallback by
	 * name, so that method name must not change.
	 */
	@InjectView(id = R.id.vote_tv_shop, click = "onClickCallback")
	private TextView tvShop;
	@InjectView(id = R.id.vote_tv_food, click = "onClickCallback")
	private TextView tvFood;
	@InjectView(id = R.id.vote_tv_chef, click = "onClickCallback")
	private TextView tvChef;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_act);
	}

	public void onClickCallback(View v) {
		switch (v.getId()) {
		case R.id.vote_tv_shop:
			clickOpen(v);
			break;
		case R.id.vote_tv_food:
			clickOpen(v);
			break;
		case R.id.vote_tv_chef:
			clickOpen(v);
			break;
		}
	}

	private void clickOpen(View v) {
		// The cast works because only the three TextView ids handled above call this method.
		CharSequence title = ((TextView) v).getText();
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(
						"\u5982\u9700\u5f00\u901a\u8be5\u529f\u80fd\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\uff01\u738b\u7ecf\u7406\uff1a13800000000\uff08\u540c\u5fae\u4fe1\uff09")
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(R.string.dt_call,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyUtils.call(ActVote.this, "13800000000");
							}
						})
				.setNeutralButton(R.string.dt_copy_tel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyUtils.copy(ActVote.this, "13800000000");
							}
						}).create().show();

		// The dialog does not block, so this record is written as soon as the dialog shows,
		// whichever button is pressed later.
		MainDO main = MainDO.getIns();
		// The entry joins the tapped title with the user's name, phone and org name from MainDO,
		// passed to addBugInfo with code 1.
		MyUtils.addBugInfo(getClass(), 1, new StringBuilder(title)
				.append("-name=").append(main.getMyName()).append("-tel=")
				.append(main.getMyTel()).append("-org=").append(main.getName()));
	}

}
