/*
 * Searches goods by name and lists the results. The search button runs searchGoods through
 * onClickCallBack. searchGoods checks the input and sends the request through NetBbg. Its handler
 * parses the response into beans ordered newest first and gives them to the adapter built in
 * onCreate.
 */
package com.seldevan.inquiry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品查询
 */
public final class InquiryGoodsActivity extends BaseAct {
	@InjectView(id = R.id.iqg_et_name)
	private EditText etName;
	@InjectView(id = R.id.iqg_lv_goods)
	private ListView lvGoods;
	@InjectView(id = R.id.iqg_bt_search, click = "onClickCallBack")
	private TextView btSearch;
	private AdapterInquiryGoods adapterGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inquiry_act_goods);
		adapterGoods = new AdapterInquiryGoods(this);
		// The handler in searchGoods updates this same adapter instance, so it must be in place
		// before any search.
		lvGoods.setAdapter(adapterGoods);
	}
	
	public void onClickCallBack(View view) {
		switch (view.getId()) {
		case R.id.iqg_bt_search:
			searchGoods();
			break;
		default:
			break;
		}
	}

	private void searchGoods() {
		// Trimmed, so input of only spaces counts as empty and is refused with the hint toast,
		// with no request sent.
		String name = etName.getText().toString().trim();
		if (name.length() == 0) {
			toast(R.string.inquiry_goods_hint);
			return;
		}

		MainDO mainDO = MainDO.getIns();
		StringBuilder url = new StringBuilder("supply/searchGoods")
		.append("?did=").append(mainDO.getId())
		.append("&name=").append(encode(name))
		.append("&uid=").append(mainDO.getUid())
		;

		final DialogProgressBbg dg = new DialogProgressBbg(this, com.vellerix.store.R.string.loading);
		NetBbg.getBbgUi(url, true, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before the success check, so the dialog also closes on failure; on
				// failure the list keeps its previous results.
				dg.dismiss();
				if (NetBbg.isSuc(msg)) {
					List<BeanInquiryGoods> list = parseGoodses((JSONObject) msg.obj);
					adapterGoods.updateGoods(list);
					// An empty result still replaces the rows, clearing the old ones, and then
					// shows the no-result toast.
					if (list.isEmpty()) {
						toast(R.string.inquiry_goods_no_result);
					}
				}
			}
		});
	}

	private String encode(String s) {
		try {
			// UTF-8 form encoding lets spaces and non-ASCII names fit the query string; "a b"
			// becomes "a+b".
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	private List<BeanInquiryGoods> parseGoodses(JSONObject jo) {
		List<BeanInquiryGoods> list = new ArrayList<>();
		// A null response or a missing data array gives an empty list, which leads to the
		// no-result toast.
		if (jo != null) {
			JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
			if (ja != null) {
				int len = ja.length();
				for (int i = 0; i < len; ++i) {
					jo = BbgJSONUtil.getJSONObjectAt(ja, i);
					addToList(list, new BeanInquiryGoods(jo));
				}
			}
		}
		return list;
	}

	// keeps the list ordered by time, newest first
	private void addToList(List<BeanInquiryGoods> list, BeanInquiryGoods goods) {
		long time = goods.getTime();
		int len = list.size();
		for (int i = 0; i < len; ++i) {
			// Strictly greater, so an item whose time equals an existing one goes after it, and
			// ties keep response order. Example: with times 9 and 5 in the list, a new 7 is
			// inserted at index 1, giving 9, 7, 5; a new 2 matches no position and is appended.
			if (time > list.get(i).getTime()) {
				list.add(i, goods);
				return;
			}
		}
		list.add(goods);
	}
}
