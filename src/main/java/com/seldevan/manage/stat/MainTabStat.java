/*
 * Fragment showing the money and feedback statistics. On activity creation it reuses the list kept
 * by LogicStat or builds both stats, each of which starts its request at once. A response stores
 * its result on the stat and redraws the adapter; AdapterStat calls rqMoney or rqFeedback again
 * when the user picks a span with no cached result.
 */
package com.seldevan.manage.stat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.NetUrlBbg;
import com.seldevan.manage.feedback.LogicFeedback;
import com.vellerix.store.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

public final class MainTabStat extends Fragment
{
	@InjectView(id = R.id.bal_wtb) private WdTopBar wtb;
	@InjectView(id = R.id.bal_lv) private ListView lv;
	/**
	 * Static and set only in initFeedback, so rqFeedback needs initFeedback to have run once in
	 * the process.
	 */
	private static String _urlFeedback, _rsFeedback;
	private MainDO _main = MainDO.getIns();
	private List<BeanStat> _list;
	private AdapterStat _adapterStat;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.base_act_lv, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Fills the @InjectView fields; wtb and lv are null before this.
		InjectUtil.inject(this);
		wtb.setGoneBack();
		
		LogicStat logic = LogicStat.getIns();
		_list = logic.getList();
		if(_list == null)
		{
			// Order matters: money at index 0 and feedback at index 1 match the TYPE constants
			// that LogicStat.getStatFeedback uses.
			_list = new ArrayList<BeanStat>(2);
			_list.add(initMoney());
			_list.add(initFeedback());
			logic.setList(_list);
		}
		// The response handlers of the requests started above notify this adapter.
		_adapterStat = new AdapterStat(this, _list);
		
		lv.setAdapter(_adapterStat);
	}
	
	/**
	 * Truncates to local midnight, e.g. 14:35:10.250 becomes 00:00:00.000 of the same day.
	 */
	private void setDayBegin(Calendar cld)
	{
		cld.set(Calendar.HOUR_OF_DAY, 0);
		cld.set(Calendar.MINUTE, 0);
		cld.set(Calendar.SECOND, 0);
		cld.set(Calendar.MILLISECOND, 0);
	}

	private BeanStat initMoney()
	{
		// The money span starts at the beginning of today.
		Calendar cld = Calendar.getInstance();
		setDayBegin(cld);
		BeanStat stat = new BeanStat(BeanStat.TYPE_MONEY, getString(com.vellerix.manage.R.string.stat_money),
				cld.getTimeInMillis());
		rqMoney(stat);
		return stat;
	}
	
	void rqMoney(final BeanStat stat)
	{
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo)
			{
				if(NetBbg.isSuc(jo))
				{
					// Reads data.paid.total as an int, 0 when missing, and formats it with the
					// money label.
					jo = BbgJSONUtil.getJSONObject(BbgJSONUtil.getJSONObject(jo, "data"), "paid");
					stat.setResult(MyUtils.getMoneyWithLabel(BbgJSONUtil.getInt(jo, "total", 0)));
					_adapterStat.notifyDataSetChanged();
				}
			}
			
			@Override
			public StringBuilder urlPathAndData()
			{
				// The takings of every shop under the signed-in org over the stat's span.
				return new StringBuilder(NetUrlBbg.ORDER_STAT).append("?fk=").append(_main.getId())
						.append("&timeBegin=").append(stat.getTimeBegin())
						.append("&timeEnd=").append(stat.getTimeEnd());
			}
		});
	}
	
	private BeanStat initFeedback()
	{
		Calendar cld = Calendar.getInstance();
		// The feedback span starts at midnight on the first day of the current month.
		cld.set(Calendar.DATE, 1);
		setDayBegin(cld);
		
		final long fcid = LogicFeedback.getIns().getId();
		// "#" and "%" are placeholders replaced on each request by the span's begin and end; fcid
		// and id are fixed when this is built.
		StringBuilder url = new StringBuilder("feedback/statSelf").append("?timeBegin=#&timeEnd=%&fcid=").
				append(fcid);
		// id is added only when the feedback id differs from the signed-in id.
		if(fcid != _main.getId()) url.append("&id=").append(_main.getId());
		_urlFeedback = url.toString();
		// "?" stands for the total and is followed by the unit text.
		_rsFeedback = "?" + getString(com.vellerix.manage.R.string.unit_tiao);
		
		BeanStat stat = new BeanStat(BeanStat.TYPE_FEEDBACK, getString(com.vellerix.manage.R.string.feedback_title),
				cld.getTimeInMillis());
		rqFeedback(stat);
		return stat;
	}
	
	void rqFeedback(final BeanStat stat)
	{
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo)
			{
				if(NetBbg.isSuc(jo))
				{
					jo = BbgJSONUtil.getJSONObject(jo, "data");
					// total is read as a string and put in place of the "?".
					stat.setResult(_rsFeedback.replace("?", BbgJSONUtil.getString(jo, "total")));
					_adapterStat.notifyDataSetChanged();
				}
			}
			
			@Override
			public StringBuilder urlPathAndData()
			{
				// Begin 1000 and end 2000 give
				// "feedback/statSelf?timeBegin=1000&timeEnd=2000&fcid=" followed by the stored
				// ids.
				return new StringBuilder(_urlFeedback.replace("#", Long.toString(stat.getTimeBegin()))
						.replace("%", Long.toString(stat.getTimeEnd())));
			}
		});
	}
}
