/*
 * Shows praise, suggestion and complaint counts for one node in a tree of BeanFeedbackStat held by
 * LogicFeedback, and lists that node's children with their own counts. The node is chosen by an
 * int array extra of child indexes; with no extra, the root is taken from LogicFeedback or built
 * from MainDO. initView builds a query URL template with "#" and "%" placeholders for the time
 * bounds. It loads the children from org/getRenters if the node has none yet, and showChildren
 * then wires the UI and calls rqQuery. rqQuery fetches counts only when the node's cache does not
 * accept the queried span. Tapping a child with a positive id opens the same activity one level
 * deeper.
 */
package com.seldevan.manage.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.BbgTimeSpan;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.stat.BeanStat;
import com.seldevan.manage.stat.LogicStat;
import com.seldevan.manage.widget.WdQuery;
import com.vellerix.manage.R;

import java.util.Arrays;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActFeedbackStat extends BaseAct {
	
	@InjectView(id = R.id.fas_lv) private ListView lvChildren;
	@InjectView(id = R.id.fis_tv_name) private TextView tvName;
	@InjectView(id = R.id.fis_tv_praise) private TextView tvPraise;
	@InjectView(id = R.id.fis_tv_suggest) private TextView tvSuggest;
	@InjectView(id = R.id.fis_tv_complain) private TextView tvComplain;
	
	@InjectView(id = R.id.fas_wq) private WdQuery wq;
	@InjectView(id = R.id.fas_wtb) private WdTopBar wtb;
	
	/**
	 * Children of _statCur, read by AdapterStat; assigned in showChildren just before the adapter
	 * is created, so the adapter never sees it unset.
	 */
	private BeanFeedbackStat[] _children;
	private BeanFeedbackStat _statCur;
	private String _urlFeedback;
	private AdapterStat _adapterStat;
	
	/**
	 * Key of the extra holding the index path from the root's children down to the shown node.
	 */
	private final String INTENT_EXTRA_POSI = "A";
	/**
	 * Index path of the shown node, empty for the root; a child screen receives this path with the
	 * tapped position appended.
	 */
	private int[] _posi;
	private LogicFeedback _logic = LogicFeedback.getIns();
	/**
	 * Set on child screens so "&needSelf=true" joins the URL only after the first successful count
	 * query; the root screen has it from the start.
	 */
	private boolean _urlNeedAppendSelf = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_act_stat);
		initView();
	}
	
	
	
	/**
	 * Copies the feedback time range from LogicStat into the query widget and reuses
	 * LogicFeedback's root stat, creating it on first use. Its name comes from LogicFeedback when
	 * LogicFeedback's id equals MainDO's id, otherwise from MainDO.
	 */
	private BeanFeedbackStat initViewTop(MainDO main) {
		BeanStat stat = LogicStat.getIns().getStatFeedback();
		wq.setTimeBegin(stat.getTimeBegin());
		wq.setTimeEnd(stat.getTimeEnd());
		_posi = new int[0];
		
		BeanFeedbackStat statFeedback = _logic.getStat();
		if (statFeedback == null) {
			statFeedback = new BeanFeedbackStat(main.getId(), (_logic.getId() == main.getId() ? _logic.getName() : main.getName()));
			_logic.setStat(statFeedback);
		}
		return statFeedback;
	}
	
	
	/**
	 * Walks the path through the shared tree, e.g. posi {2,0} gives root.children[2].children[0].
	 * The parent screens must already have loaded those children arrays, and the parent copied its
	 * time span into the node before starting this screen.
	 */
	private BeanFeedbackStat initViewChild(int[] posi) {
		BeanFeedbackStat stat = _logic.getStat().getChildren()[posi[0]];
		for (int i = 1; i < posi.length; ++i) {
			stat = stat.getChildren()[posi[i]];
		}
		
		BbgTimeSpan timeSpan = stat.getTimeSpan();
		wq.setTimeBegin(timeSpan.getTimeBegin());
		wq.setTimeEnd(timeSpan.getTimeEnd());
		_posi = posi;
		return stat;
	}
	
	
	
	private void initView() {
		int[] posi = getIntent().getIntArrayExtra(INTENT_EXTRA_POSI);
		BeanFeedbackStat stat;
		//feedback/statChild
		MainDO main = MainDO.getIns();
		final long fcid = _logic.getId();
		// "#" and "%" are replaced with the widget's begin and end times each time rqQuery sends a
		// request.
		final StringBuilder url = new StringBuilder("feedback/statChild").append("?timeBegin=#&timeEnd=%&fcid=").append(fcid);
		
		if (posi == null) {//just for top view
			stat = initViewTop(main);
			if (fcid != main.getId()) {
				url.append("&id=").append(main.getId());
			}
			url.append("&needSelf=true");
		} else {
			stat = initViewChild(posi);
			url.append("&id=").append(stat.getId());
			_urlNeedAppendSelf = true;
		}
		_statCur = stat;
		
		tvName.setText(stat.getName());
		// Children arrays stay in the shared tree, so reopening a node skips the org/getRenters
		// request.
		if (stat.getChildren() != null) {//child data had initialized
			showChildren(url);
		} else {
			rqRoom(url);
		}
	}//initView
	
	
	
	

	/**
	 * Fetches the node's children, with a missing id read as 0, and stores them together with a
	 * comma-separated list of positive ids; ids 5, 0, 7 give "5,7". It then continues into
	 * showChildren. When the response is not successful, the method returns and nothing further is
	 * shown.
	 */
	private void rqRoom(final StringBuilder url) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				if (!NetBbg.isSuc(jo)) {
					return;
				}
				JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
				int len = ja.length();
				BeanFeedbackStat[] children = new BeanFeedbackStat[len];
				StringBuilder sbChildIds = new StringBuilder();
				
				for (int i = 0; i < len; ++i) {
					JSONObject jsonObjectAt = BbgJSONUtil.getJSONObjectAt(ja, i);
					children[i] = new BeanFeedbackStat(BbgJSONUtil.getLong(jsonObjectAt, "id", 0L), BbgJSONUtil.getString(jsonObjectAt, "name"));
					// Children with id 0 stay in the list but are left out of the id list, and
					// tapping them only shows a toast.
					if (children[i].getId() > 0) {
						sbChildIds.append(children[i].getId()).append(",");
					}
				}
				// The trailing comma is dropped; when no child has a positive id, null is stored
				// and no "&ids=" parameter is added.
				_statCur.setChildren(children, (sbChildIds.length() > 0 ? sbChildIds.deleteCharAt(sbChildIds.length() -1).toString() : null));
				
				showChildren(url);
			}
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("org/getRenters").append("?id=").append(_statCur.getId());
			}
		});
	}
	
	

	/**
	 * Fixes the URL template, then wires the query widget, the list and the copy button, and runs
	 * the first query. It needs _statCur's children to be set already.
	 */
	private void showChildren(final StringBuilder url) {
		if (_statCur.getChildIds() != null) {
			url.append("&ids=").append(_statCur.getChildIds());
		}
		_urlFeedback = url.toString();
		wq.setOnQueryListener(new WdQuery.OnQueryListener() {
			@Override
			public void query() {
				rqQuery();
			}
		});
		_children = _statCur.getChildren();
		_adapterStat = new AdapterStat();
		lvChildren.setAdapter(_adapterStat);
		wtb.setTextRight(com.seldevan.common.R.string.copy, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyQueryRs();
			}
		});
		
		lvChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With _posi {1} and position 3, the new screen gets {1,3}. The child takes the
				// parent's current time span first, because initViewChild reads the range from it.
				if (_children[position].getId() > 0) {
					final int len0 = _posi.length;
					int[] posi = Arrays.copyOf(_posi, len0 + 1);
					posi[len0] = position;
					_statCur.getChildren()[position].copyTimeSpanFromParent(_statCur);
					
					Intent intent = new Intent(ActFeedbackStat.this, ActFeedbackStat.class);
					intent.putExtra(INTENT_EXTRA_POSI, posi);
					
					startActivity(intent);
				} else {
					toast(R.string.feedback_stat_t_not_rent);
				}
			}
		});

		rqQuery();
	}//showChildren
	
	
	
	/**
	 * Uses the cached counts when checkCache accepts the widget's span. Otherwise it requests them
	 * and stores the result with that span through updateRs, so a later query that the cache
	 * accepts skips the network.
	 */
	private void rqQuery() {//show rs if it's in the window of Cache
		final BbgTimeSpan timeSpan = wq.getTimeSpan();

		final BeanFeedbackStat statCur = _statCur;
		if(statCur == null || !statCur.checkCache(timeSpan)) {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {
				@Override
				public void response(JSONObject jo) {
					if (!NetBbg.isSuc(jo)) {
						return;
					}
					final JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo, "data");
					_statCur.updateRs(jsonObject, timeSpan);
					showQueryRs();
					if (_urlNeedAppendSelf) {
						_urlFeedback = new StringBuilder(_urlFeedback).append("&needSelf=true").toString();
						_urlNeedAppendSelf = false;
					}
				}
				@Override
				public StringBuilder urlPathAndData() {
					// The placeholders are filled with the widget's bounds at the moment the
					// request URL is built.
					return new StringBuilder(_urlFeedback.replace("#", Long.toString(wq.getTimeBegin())).replace("%", Long.toString(wq.getTimeEnd())));
				}
			});
		} else {
			showQueryRs();
		}
	}
	

	/**
	 * The toast and the row refresh happen only after showChildren has created the adapter; the
	 * header always shows _statCur's counts.
	 */
	private void showQueryRs() {
		final BeanFeedbackStat rs = _statCur;
		
		if (_adapterStat != null) {
			_adapterStat.notifyDataSetChanged();
			toast(com.seldevan.common.R.string.load_finish);
		}
		
		tvPraise.setText(Short.toString(rs.getPraise()));
		tvSuggest.setText(Short.toString(rs.getSuggest()));
		tvComplain.setText(Short.toString(rs.getComplain()));
	}//showQueryRs
	
	
	
	private void copyQueryRs() {
		BeanFeedbackStat rs = _statCur;
		final String suggest = getString(R.string.suggest);
		final String praise = getString(R.string.praise);
		final String complain = getString(R.string.complain);
		
		// An end time of 0 is printed as the current time.
		final BbgTimeSpan timeSpan = rs.getTimeSpan();
		final StringBuilder sbRs = new StringBuilder(MyUtils.getFormatDate(timeSpan.getTimeBegin())).append("~")
                .append(MyUtils.getFormatDate(timeSpan.getTimeEnd() == 0 ? System.currentTimeMillis() : timeSpan.getTimeEnd()))
                .append("\n");
		
		// The first line is this node under its displayed name, followed by one tab-indented line
		// per child.
		appendRs(sbRs, rs, tvName.getText(), suggest, praise, complain);
		BeanFeedbackStat[] children = rs.getChildren();
		for (int i = 0, len = children.length; i < len; ++i) {
			rs = children[i];
			sbRs.append("\n\t");
			appendRs(sbRs, rs, rs.getName(), suggest, praise, complain);
		}
		
		MyUtils.copy(this, sbRs);
	}
	
	/**
	 * Writes "name: " and then each label directly followed by its count, separated by ", ".
	 */
	private void appendRs(StringBuilder sbRs, BeanFeedbackStat rs, 
							CharSequence name, CharSequence suggest, 
							CharSequence praise, CharSequence complain
						) {
		sbRs.append(name).append(": ")
			.append(suggest).append(rs.getSuggest()).append(", ")
			.append(praise).append(rs.getPraise()).append(", ")
			.append(complain).append(rs.getComplain());
	}

	
	
	/**
	 * Rows read counts from _children when drawn, so notifyDataSetChanged redraws them with
	 * whatever the beans hold at that time.
	 */
	private class AdapterStat extends BaseAdapter {
		private LayoutInflater _inf;
		
		AdapterStat() {
			_inf = LayoutInflater.from(ActFeedbackStat.this);
		}
		
		
		@Override
		public int getCount() {
			return _children.length;
		}
	
		@Override
		public Object getItem(int position) {
			return _children[position];
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
		
			if (v == null) {
				v = _inf.inflate(R.layout.feedback_item_stat, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.tvName = (TextView) v.findViewById(R.id.fis_tv_name);
				holder.tvPraise = (TextView) v.findViewById(R.id.fis_tv_praise);
				holder.tvSuggest = (TextView) v.findViewById(R.id.fis_tv_suggest);
				holder.tvComplain = (TextView) v.findViewById(R.id.fis_tv_complain);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			BeanFeedbackStat stat = _children[position];
			holder.tvName.setText(stat.getName());
			holder.tvPraise.setText(Short.toString(stat.getPraise()));
			holder.tvSuggest.setText(Short.toString(stat.getSuggest()));
			holder.tvComplain.setText(Short.toString(stat.getComplain()));
			return v;
		}
	}//AdapterStat
	
	
	
	
	
	private class ViewHolder {
		TextView tvName;
		TextView tvPraise;
		TextView tvSuggest;
		TextView tvComplain;
	}
}
