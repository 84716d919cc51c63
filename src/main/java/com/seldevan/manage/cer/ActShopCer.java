/*
 * Shows the certificates of one shop and of each of its workers in two lists, with a full-screen
 * picture overlay. The caller must pass the shop to the static setter before the screen is
 * created. Loading runs as a chain: certificate types first, then the shop's workers, then one
 * certificate request that fills the shop list and attaches lists to matching workers, and only
 * then are both adapters set. Every certificate adapter shares the same overlay views, and back or
 * a tap on the overlay background hides them.
 */
package com.seldevan.manage.cer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.ImageViewBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.LogicCerType;
import com.seldevan.manage.hr.BeanWorker;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActShopCer extends BaseAct
{
	/**
	 * Static, so a shop set before launch is visible to onCreate, which dereferences it right away
	 * and so requires it to be non-null.
	 */
	private static ShopDO _dpm;
	private List<BeanWorker> _workers;
	private LayoutInflater _inf;
	
	public static void setShop(ShopDO dpm)
	{
		_dpm = dpm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cer_act_shop);
		_inf = LayoutInflater.from(this);
		wtb.setText(_dpm.getNameFull());
		
		LogicCerType.getIns().getCerType(new CallbackBbg()
		{
			@Override
			public void suc(Object jo)
			{
				_dpm.rqGetWorkers(new CallbackBbg()
				{
					@Override
					public void suc(Object rs)
					{
						// The workers must be stored before rqCers, because its response is
						// matched against this list by uid.
						_workers = (List<BeanWorker>)rs;
						rqCers();
					}
				});
			}
		});
	}

	@InjectView(id = R.id.cas_wtb)
	private WdTopBar wtb;
	
	@InjectView(id = R.id.cas_iv_cer)
	private ImageViewBbg ivPicBig;
	
	@InjectView(id = R.id.cas_v_bg_pic, click = "onClickCallback")
	private View vPicBg;
	
	public void onClickCallback(View v)
	{
		closePic();
	}
	
	@Override
	public void onBackPressed()
	{
		// While the overlay is visible, back only hides the picture instead of leaving the screen.
		if(vPicBg.getVisibility() == View.VISIBLE)
			closePic();
		else
			super.onBackPressed();
	}
	
	private void closePic()
	{
		ivPicBig.setVisibility(View.GONE);
		vPicBg.setVisibility(View.GONE);
	}
	
	private void showCers()
	{
		// Both lists get the same overlay views, so a certificate from either list opens the same
		// picture.
		lvCer.setAdapter(new AdapterCer(this, _dpm.getCers(), vPicBg, ivPicBig));
		lvWorker.setAdapter(new AdapterWorker());
	}

	@InjectView(id = R.id.cas_lv_cer)
	private ListView lvCer;
	
	@InjectView(id = R.id.cas_lv_worker)
	private ListView lvWorker;
	
	private class AdapterWorker extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Safe only because this adapter is created in showCers, which runs after the workers
			// are stored.
			return _workers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _workers.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			ViewHolderFactory holder;
			if(v == null)
			{
				holder = new ViewHolderFactory();
				v = _inf.inflate(R.layout.cer_item_worker, null);
				v.setTag(holder);
				holder.tvName = (TextView)v.findViewById(R.id.ciw_tv_name);
				holder.lvCer = (ListView)v.findViewById(R.id.ciw_lv_cer);
			}
			else
				holder = (ViewHolderFactory)v.getTag();
			
			BeanWorker worker = _workers.get(position);
			holder.tvName.setText(worker.getName());
			// A worker with no entry in the response keeps null cers, so the nested list is
			// cleared to stop a recycled row from showing the previous worker's certificates.
			if(worker.getCers() != null)
				holder.lvCer.setAdapter(new AdapterCer(ActShopCer.this, worker.getCers(), vPicBg, ivPicBig));
			else
				holder.lvCer.setAdapter(null);
			
			return v;
		}
		
		private class ViewHolderFactory
		{
			TextView tvName;
			ListView lvCer;
		}
	}
	
	private void rqCers()
	{
		NetBbg.getBbgUi(new NetBbg.GetBbg()
		{
			@Override
			public StringBuilder urlPathAndData()
			{
				// Shop id with ut=1; the data object holds "cers" for the shop and "workers", each
				// with a uid and its own "cers".
				return new StringBuilder("certificate/getList")
						.append("?ut=1&id=").append(_dpm.getId());
			}
			
			@Override
			public void response(JSONObject jo)
			{
				// On failure nothing is shown, and both lists stay without adapters.
				if(NetBbg.isSuc(jo))
				{
					jo = BbgJSONUtil.getJSONObject(jo, "data");
					_dpm.setCers(getCers(BbgJSONUtil.getJSONArray(jo, "cers")));
					getWorkers(BbgJSONUtil.getJSONArray(jo, "workers"));
					showCers();
				}
			}
			
			List<CertificateDO> getCers(JSONArray ja)
			{
				int len = ja.length();
				List<CertificateDO> cers = new ArrayList<>(len);
				LogicCerType logicCerType = LogicCerType.getIns();
				
				CertificateDO cer;
				JSONObject joCer;
				for(int i = 0; i < len; ++i)
				{
					joCer = BbgJSONUtil.getJSONObjectAt(ja, i);
					// A missing type becomes 0 and is narrowed to a byte before the lookup; worker
					// certificates use getUserType instead.
					cer = new CertificateDO(joCer, logicCerType.getType((byte)BbgJSONUtil.getInt(joCer, "type", 0)));
					cers.add(cer);
				}
				return cers;
			}
			
			// Attaches each returned certificate list to the worker with the matching uid
			void getWorkers(JSONArray ja)
			{
				// Without a "workers" array, each worker keeps whatever certificate list it had.
				if(ja == null)
					return;
				
				LogicCerType logicCerType = LogicCerType.getIns();
				List<BeanWorker> workers = _workers;
				int lenj = workers.size();
				int len = ja.length();
				JSONObject jo;
				long uid;
				JSONArray jaCers;
				int lenCers;
				JSONObject joCer;
				List<CertificateDO> cers;
				CertificateDO cer;
				
				for(int i = 0; i < len; ++i)
				{
					jo = BbgJSONUtil.getJSONObjectAt(ja, i);
					uid = BbgJSONUtil.getLong(jo, "uid", 0L);
					for(int j = 0; j < lenj; ++j)
					{
						// Linear scan of up to entries times workers comparisons; break stops at
						// the first worker with that uid.
						if(workers.get(j).getUid() == uid)
						{
							jaCers = BbgJSONUtil.getJSONArray(jo, "cers");
							lenCers = jaCers.length();
							cers = new ArrayList<>(lenCers);
							for(int k = 0; k < lenCers; ++k)
							{
								joCer = BbgJSONUtil.getJSONObjectAt(jaCers, k);
								cer = new CertificateDO(joCer, logicCerType.getUserType((byte)BbgJSONUtil.getInt(joCer, "type", 0)));
								cers.add(cer);
							}
							workers.get(j).setCers(cers);
							break;
						}
					}
				}
			}
		});
	}
}
