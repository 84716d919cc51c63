/*
 * A supplier's detail panel: contact data, category, last order, certificates, and optional
 * workers, contracts and factories, each with their own certificate lists. The constructor caches
 * colours and today's day and calls initData. initData either shows the certificates already held
 * by the SupplierOutDO, or first loads certificate types and then requests the certificates,
 * storing them on the supplier before showInfo fills the views. All certificate-like lists go
 * through showCertificate, which also opens a certificate's pictures on tap.
 */
package com.seldevan.ct.supply.out;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTel;
import com.seldevan.manage.app.LogicCerType;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.CertificateDOBase;
import com.seldevan.manage.hr.BeanWorker;
import com.vellerix.manage.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

final class ViewSupplier extends LinearLayout {
	private ActSupplierOutDetail _act;
	private LayoutInflater _inf;
	private SupplierOutDO _supplier;
	/**
	 * The two colours mark a certificate's validity in AdapterCertificate; _today is its expiry
	 * reference, fixed when the view is built.
	 */
	private int _cGreen, _cRed, _today;
	private View vDpmNo, vWorker, lineWorker, vFatory, vNoCer, vContract;
	private TextView tvCtg, tvDpmNo, tvAddr, tvDayLastOrder, tvTimeCoop, tvCapName;
	private WdTel wt;
	private ListView lvCer, lvFactory, lvWorker, lvContract;

	public ViewSupplier(ActSupplierOutDetail context, SupplierOutDO supplier) {
		super(context);
		_act = context;
		_supplier = supplier;
		_inf = LayoutInflater.from(context);
		_inf.inflate(R.layout.supply_out_v_certificate, this, true);
		vDpmNo = findViewById(R.id.sovc_bt_dpm_no);
		tvDpmNo = (TextView) findViewById(R.id.sovc_tv_dpm_no);
		tvAddr = (TextView) findViewById(R.id.sovc_tv_addr);
		tvCtg = (TextView) findViewById(R.id.sovc_tv_ctg);
		tvTimeCoop = (TextView) findViewById(R.id.sovc_tv_time_coop);
		tvDayLastOrder = (TextView) findViewById(R.id.sovc_tv_day_last_order);
		lvCer = (ListView) findViewById(R.id.sovc_lv_cer);
		vNoCer = findViewById(R.id.sovc_tv_no_cer);
		lvContract = (ListView) findViewById(R.id.sovc_lv_contract);
		vContract = findViewById(R.id.sovc_tv_contract);
		lvFactory = (ListView) findViewById(R.id.sovc_lv_factory);
		vFatory = findViewById(R.id.sovc_v_factory);
		lvWorker = (ListView) findViewById(R.id.sovc_lv_worker);
		lineWorker = findViewById(R.id.sovc_line_worker);
		vWorker = findViewById(R.id.sovc_v_worker);
		tvCapName = (TextView) findViewById(R.id.sovc_tv_name);
		wt = (WdTel) findViewById(R.id.sovc_wt);
		Resources res = getResources();
		_cGreen = res.getColor(com.seldevan.common.R.color.green_wx);
		_cRed = res.getColor(R.color.red_pure);
		// Computed once, so a panel left open past midnight keeps comparing against the earlier
		// day.
		_today = MyUtils.getDay(Calendar.getInstance());
		// Runs last so that every view field and colour used by showInfo is already assigned.
		initData();
	}

	private class ViewHolder {
		TextView tvName, tvTime;
	}

	/**
	 * Generic over CertificateDOBase, so it serves supplier, factory, worker and contract lists
	 * alike.
	 */
	private class AdapterCertificate<T extends CertificateDOBase> extends BaseAdapter {
		List<T> _listCertificate;

		AdapterCertificate(List<T> listCertificate) {
			_listCertificate = listCertificate;
		}

		@Override
		public int getCount() {
			return _listCertificate.size();
		}

		@Override
		public Object getItem(int position) {
			return _listCertificate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = _inf.inflate(R.layout.certificate_item, null);
				v.setTag(holder);
				holder.tvName = (TextView) v.findViewById(R.id.ci_tv_cer);
				holder.tvTime = (TextView) v.findViewById(R.id.ci_tv_time);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			T certificateDO = _listCertificate.get(position);
			holder.tvName.setText(certificateDO.getName());
			// Builds "begin ~ end". An end of 0 or less shows the permanent label, for example
			// begin plus no end gives "begin ~ permanent", and only a positive end before _today
			// turns the text red.
			StringBuilder sbTime = new StringBuilder().append(MyUtils.getDayFull(certificateDO.getBegin())).append(" ~ ");
			// The colour is reset to green on every bind, so a recycled row that was red does not
			// keep that colour.
			holder.tvTime.setTextColor(_cGreen);
			if (certificateDO.getEnd() > 0) {
				sbTime.append(MyUtils.getDayFull(certificateDO.getEnd()));
				if (certificateDO.getEnd() < _today) {
					holder.tvTime.setTextColor(_cRed);
				}
			} else {
				sbTime.append(_act.getString(R.string.permanent));
			}
			holder.tvTime.setText(sbTime);
			return v;
		}
	}

	/**
	 * Each factory row holds its own nested certificate and contract lists, filled through
	 * showCertificate on every bind.
	 */
	private class AdapterFactory extends BaseAdapter {

		List<SupplierOutDO> _factories;

		AdapterFactory(List<SupplierOutDO> factories) {
			_factories = factories;
		}

		@Override
		public int getCount() {
			return _factories.size();
		}

		@Override
		public Object getItem(int position) {
			return _factories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolderFactory holder;
			if (v == null) {
				holder = new ViewHolderFactory();
				v = _inf.inflate(R.layout.supply_out_item_factory, null);
				v.setTag(holder);
				holder.tvName = (TextView) v.findViewById(R.id.soif_tv_name);
				holder.lvCer = (ListView) v.findViewById(R.id.soif_lv_cer);
				holder.lvContract = (ListView) v.findViewById(R.id.soif_lv_constract);
				holder.vNoCer = v.findViewById(R.id.soif_tv_no_cer);
				holder.vContract = v.findViewById(R.id.soif_tv_contract);
			} else {
				holder = (ViewHolderFactory) v.getTag();
			}
			SupplierOutDO factoryDO = _factories.get(position);
			holder.tvName.setText(factoryDO.getName());
			showCertificate(factoryDO.getCertificates(), holder.lvCer, holder.vNoCer);
			// The contract label is hidden for a factory without contracts; no placeholder view is
			// passed for contracts, so nothing else appears in that case.
			holder.vContract.setVisibility(factoryDO.getContracts().isEmpty() ? GONE : VISIBLE);
			showCertificate(factoryDO.getContracts(), holder.lvContract, null);
			return v;
		}

	}

	/**
	 * Reuses ViewHolderFactory but fills only the name and certificate list, which are the only
	 * views in the worker layout.
	 */
	private class AdapterWorker extends BaseAdapter {

		List<BeanWorker> _workers;

		AdapterWorker(List<BeanWorker> workers) {
			_workers = workers;
		}

		@Override
		public int getCount() {
			return _workers.size();
		}

		@Override
		public Object getItem(int position) {
			return _workers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolderFactory holder;
			if (v == null) {
				holder = new ViewHolderFactory();
				v = _inf.inflate(R.layout.cer_item_worker, null);
				v.setTag(holder);
				holder.tvName = (TextView) v.findViewById(R.id.ciw_tv_name);
				holder.lvCer = (ListView) v.findViewById(R.id.ciw_lv_cer);
			} else {
				holder = (ViewHolderFactory) v.getTag();
			}
			BeanWorker worker = _workers.get(position);
			holder.tvName.setText(worker.getName());
			showCertificate(worker.getCers(), holder.lvCer, null);
			return v;
		}

	}

	/**
	 * Fills every field from the supplier. Workers, contracts and factories are revealed only when
	 * present, so their sections stay at their layout defaults otherwise.
	 */
	void showInfo() {
		final SupplierOutDO supplier = _supplier;
		tvCapName.setText(supplier.getCapName());
		wt.setText(supplier.getTel());
		tvAddr.setText(supplier.getAddr());
		tvDpmNo.setText(supplier.getDpmNo());
		tvTimeCoop.setText(MyUtils.getFormatDateNoTime(supplier.getTimeCoopBegin()));
		tvDayLastOrder.setText(supplier.getDayLastOrderText());
		showCertificate(supplier.getCertificates(), lvCer, vNoCer);
		if (supplier.getWorkers() != null) {
			vWorker.setVisibility(VISIBLE);
			lineWorker.setVisibility(VISIBLE);
			lvWorker.setAdapter(new AdapterWorker(supplier.getWorkers()));
		}
		tvCtg.setText(supplier.getCtgText(_act.getResources()));
		// Only supplier types 10 and 11 show their contract list, and only when it is non-empty.
		switch (supplier.getType()) {
		case 10:
		case 11:
			if (supplier.getContracts().size() > 0) {
				vContract.setVisibility(View.VISIBLE);
				showCertificate(supplier.getContracts(), lvContract, null);
			}
			break;
		}
		if (supplier.getFactories() != null) {
			lvFactory.setAdapter(new AdapterFactory(supplier.getFactories()));
			vFatory.setVisibility(VISIBLE);
		}
		// Opens a web page whose query carries the supplier's DPM number, through ACTION_VIEW in
		// the host activity.
		vDpmNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.gsxt.gov.cn/index.html?uniscid=" + supplier.getDpmNo());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				_act.startActivity(intent);
			}
		});
	}

	/**
	 * Certificate types are loaded before the certificates are requested, so they exist when the
	 * response is parsed. If loading the types never succeeds, showInfo is not called.
	 */
	private void initData() {
		if (_supplier.getCertificates() == null) {
			LogicCerType.getIns().getCerType(new CallbackBbg() {

				@Override
				public void suc(Object jo) {
					rqGetCertificates();
				}
			});
		} else {
			showInfo();
		}
	}

	private class ViewHolderFactory {
		TextView tvName;
		ListView lvCer, lvContract;
		View vContract, vNoCer;
	}

	/**
	 * A non-empty list gets a fresh adapter and a tap handler, and its placeholder is hidden. An
	 * empty list clears any previous adapter, which matters for recycled factory and worker rows,
	 * and shows the placeholder when one is given.
	 */
	private <E extends CertificateDOBase> void showCertificate(final List<E> listCertificate, ListView lvCer, View vNoCer) {
		if (listCertificate.size() > 0) {
			if (vNoCer != null) {
				vNoCer.setVisibility(View.GONE);
			}
			lvCer.setAdapter(new AdapterCertificate<E>(listCertificate));
			lvCer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The pic field is a comma-separated list of picture references, split into
					// the array the activity previews.
					String pics[] = listCertificate.get(position).getPic().split(",");
					_act.priviewPics(pics);
				}
			});
		} else {
			lvCer.setAdapter(null);
			if (vNoCer != null) {
				vNoCer.setVisibility(View.VISIBLE);
			}
		}
	}

	private void rqGetCertificates() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				// On success, the data object is stored on the supplier so a later panel skips
				// this request. A failed response leaves the panel unfilled.
				if (NetBbg.isSuc(jo)) {
					_supplier.setRsGetCertificates(BbgJSONUtil.getJSONObject(jo, "data"));
					showInfo();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				// Requests the certificate list with ut fixed at 2 plus the supplier's id and
				// type.
				return new StringBuilder("certificate/getList").append("?ut=2&id=")
						.append(_supplier.getId()).append("&st=").append(_supplier.getType());
			}
		});
	}
}
