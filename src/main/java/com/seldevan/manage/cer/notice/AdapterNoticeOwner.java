/*
 * List adapter that shows one row per owner of a BeanDpmCerExpired node: the owner's name, its
 * certificate notices in one nested list, and its goods notices in another. updateData copies the
 * node's owners and its direct child departments. setSuppliers supplies a second lookup table.
 * showRelated uses both tables to turn related ids into a comma-joined name line. Every nested row
 * goes through showCer, which colours the day count and sets a click that loads the certificate
 * preview and stores the returned file name on the bean.
 */
package com.seldevan.manage.cer.notice;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOBase;
import com.seldevan.manage.cer.InspectionCerPreview;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

/** 去向与证效预警/主体 - 适配器 */
final class AdapterNoticeOwner extends BaseAdapter
{
	private final Activity _act;
	private final LayoutInflater _inf;
	private final WdPicPreview _wpp;

	/**
	 * Rows to show; updateData refills it, so it is a copy and not the caller's list.
	 */
	private final List<BeanOwnerCerExpired> _owners = new ArrayList<BeanOwnerCerExpired>();
	/**
	 * First lookup table for showRelated; it stays empty when the node's dpm is not a DpmDO, and
	 * then only suppliers can match.
	 */
	private final List<DpmDOBase> _dpmChildren = new ArrayList<DpmDOBase>();
	private final int _cRed, _cBrown;
	private final Resources _res;
	/**
	 * Second lookup table, searched only when no department matches; setSuppliers swaps the
	 * reference without notifying, so it takes effect the next time a row is bound.
	 */
	private ArrayList<SupplierOutDO> _suppliers = new ArrayList<SupplierOutDO>();

	AdapterNoticeOwner(Activity act, WdPicPreview wpp)
	{
		_act = act;
		_res = act.getResources();
		_inf = LayoutInflater.from(act);
		// Red marks notices already past their end; the app style colour marks notices that end
		// today or later.
		_cRed = _res.getColor(R.color.red_pure);
		_cBrown = _res.getColor(com.vellerix.store.R.color.app_style);
		_wpp = wpp;
	}

	/** 数据更新 * @param owner 所有主体 */
	void updateData(BeanDpmCerExpired owner)
	{
		_dpmChildren.clear();
		// Only a DpmDO carries child departments.
		if (owner.getDpm() instanceof DpmDO)
			_dpmChildren.addAll(((DpmDO)owner.getDpm()).getDpms());
		_owners.clear();
		_owners.addAll(owner.getOwnersCerExpired());
		notifyDataSetChanged();
	}

	/** 去向供应商赋值 @param suppliers 供应商 */
	final void setSuppliers(ArrayList<SupplierOutDO> suppliers)
	{
		_suppliers = suppliers;
	}

	@Override
	public int getCount()
	{
		return _owners.size();
	}

	@Override
	public BeanOwnerCerExpired getItem(int position)
	{
		return _owners.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = _inf.inflate(R.layout.notice_item_owner, parent, false);

			holder = new ViewHolder();
			holder.tvName = (TextView)convertView.findViewById(R.id.nio_tv_owner);
			holder.tvRelated = (TextView)convertView.findViewById(R.id.nio_tv_related);
			holder.lvCers = (ListView)convertView.findViewById(R.id.nio_lv_cers);
			holder.lvGoodses = (ListView)convertView.findViewById(R.id.nio_lv_goodses);
			// Both labels start visible; binding below hides tvRelated again when an owner has no
			// certificates.
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvRelated.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();

		final BeanOwnerCerExpired owner = getItem(position);
		holder.tvName.setText(owner.getName());
		// Clearing the nested adapter keeps a recycled row from still listing the previous owner's
		// certificates.
		if (owner.getCersExpired().isEmpty())
		{
			holder.tvRelated.setVisibility(View.GONE);
			holder.lvCers.setAdapter(null);
		}
		else
		{
			holder.lvCers.setAdapter(new AdapterCer(owner.getCersExpired()));
			holder.tvRelated.setVisibility(View.VISIBLE);
			// The related names for the whole owner row come from the first certificate only.
			showRelated(holder.tvRelated, owner.getCersExpired().get(0).getIdsRelated());
		}

		// The goods list always gets a fresh adapter, even when the list is empty.
		holder.lvGoodses.setAdapter(new AdapterGoods(owner.getGoodsesExpired()));

		return convertView;
	}

	/** 显示证效 * @param cer 证效 * @param v 控件View */
	private void showCer(final BeanCerExpired cer, View v, TextView tvName, TextView tvExpired)
	{
		tvName.setText(cer.getName());
		final int dayExpired = cer.getDayExpired();
		// A negative count means days already past and is shown as a positive number; e.g. -3
		// gives the expired text with 3 in red, 5 gives the expire text with 5, and 0 gives the
		// today text.
		if (dayExpired < 0)
		{
			tvExpired.setText(_res.getString(R.string.notice_cer_expired_days, 0-dayExpired));
			tvExpired.setTextColor(_cRed);
		}
		else
		{
			tvExpired.setTextColor(_cBrown);
			if (dayExpired > 0)
				tvExpired.setText(_res.getString(R.string.notice_cer_expire_days, dayExpired));
			else
				tvExpired.setText(_res.getString(R.string.notice_cer_expire_today));
		}

		// The listener is set again on every bind, so a recycled row opens the certificate it now
		// shows.
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InspectionCerPreview.loadAndPreview(_act, _wpp, cer.getId(), cer.getSt(), cer.getType(),
					cer.getEnd()-10000, cer.getCerFileName(), new InspectionCerPreview.CerConsumer(){
					@Override
					public void onCer(String cerFile)
					{
						// The file name is stored on the bean, so the next click passes it to
						// loadAndPreview through getCerFileName.
						cer.setCerFileName(cerFile);
					}
				});
			}
		});
	}

	/** 显示去向父主体或供应商 * @param tvRelated 去向父主体或供应商TV * @param idsRelated 去向father/supplier id */
	private void showRelated(TextView tvRelated, List<Long> idsRelated)
	{
		final List<DpmDOBase> dpms = _dpmChildren;
		final StringBuilder sb = new StringBuilder();
		final int len = idsRelated.size();
		// Each id is looked up in departments first, then in suppliers; ids with no match add
		// nothing.
		for (int i=0; i<len; ++i)
		{
			final long id = idsRelated.get(i);
			DpmDOBase dpm = getDpm(id, dpms);
			if (dpm == null) dpm = getDpm(id, _suppliers);

			if (dpm != null)
				sb.append(",").append(dpm.getName());
		}

		// Each match adds a leading comma, which is removed here; e.g. ids [5, 9] with only 5
		// named "A" build ",A" and show "A"; with no match at all the label is hidden.
		if (sb.length() > 0)
		{
			tvRelated.setText(sb.deleteCharAt(0));
			tvRelated.setVisibility(View.VISIBLE);
		}
		else
			tvRelated.setVisibility(View.GONE);
	}

	/**
	 * Linear search that returns the first element with that id, or null when none has it.
	 */
	private DpmDOBase getDpm(long id, List<? extends DpmDOBase> dpms)
	{
		final int len = dpms.size();
		for (int i=0; i<len; ++i)
			if (dpms.get(i).getId() == id)
				return dpms.get(i);

		return null;
	}

	private final static class ViewHolder
	{
		TextView tvName;
		TextView tvRelated;
		ListView lvCers;
		ListView lvGoodses;
	}

	/**
	 * Nested adapter over one owner's certificate list; it keeps the list reference it was given.
	 */
	private class AdapterCer extends BaseAdapter
	{
		List<BeanCerExpired> _cers;

		AdapterCer(List<BeanCerExpired> cers)
		{
			_cers = cers;
		}

		@Override
		public int getCount()
		{
			return _cers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _cers.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			ViewHolderCer holder;
			if (v == null)
			{
				v = _inf.inflate(R.layout.notice_item_owner, parent, false);

				holder = new ViewHolderCer();
				holder.tvName = (TextView)v.findViewById(R.id.nio_tv_cer);
				holder.tvExpired = (TextView)v.findViewById(R.id.nio_tv_expire);
				holder.tvName.setVisibility(View.VISIBLE);
				holder.tvExpired.setVisibility(View.VISIBLE);

				v.setTag(holder);
			}
			else
				holder = (ViewHolderCer)v.getTag();

			showCer(_cers.get(position), v, holder.tvName, holder.tvExpired);
			return v;
		}
	}

	private class ViewHolderCer
	{
		TextView tvName;
		TextView tvExpired;
	}

	/**
	 * Nested adapter over goods notices; unlike certificate rows, each goods row shows its own
	 * related names.
	 */
	private class AdapterGoods extends BaseAdapter
	{
		List<BeanCerExpired> _goodses;

		AdapterGoods(List<BeanCerExpired> goodses)
		{
			_goodses = goodses;
		}

		@Override
		public int getCount()
		{
			return _goodses.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _goodses.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			ViewHolderGoods holder;
			if (v == null)
			{
				v = _inf.inflate(R.layout.notice_item_owner, parent, false);

				holder = new ViewHolderGoods();
				holder.tvName = (TextView)v.findViewById(R.id.nio_tv_cer);
				holder.tvRelated = (TextView)v.findViewById(R.id.nio_tv_related);
				holder.tvExpired = (TextView)v.findViewById(R.id.nio_tv_expire);
				holder.tvName.setVisibility(View.VISIBLE);
				holder.tvExpired.setVisibility(View.VISIBLE);
				holder.tvRelated.setVisibility(View.VISIBLE);

				v.setTag(holder);
			}
			else
				holder = (ViewHolderGoods)v.getTag();

			final BeanCerExpired goods = _goodses.get(position);
			showCer(goods, v, holder.tvName, holder.tvExpired);
			showRelated(holder.tvRelated, goods.getIdsRelated());
			return v;
		}
	}

	private class ViewHolderGoods
	{
		TextView tvName;
		TextView tvExpired;
		TextView tvRelated;
	}
}
