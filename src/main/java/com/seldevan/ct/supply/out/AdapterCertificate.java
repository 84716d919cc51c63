/*
 * Lists certificates by name and validity period, reusing row views through a ViewHolder. A
 * positive begin day is formatted by MyUtils.getDayFull, and a non-positive one is decoded by
 * getDayBegin. A positive end day is formatted the same way, and any other end value shows the
 * permanent text.
 */
package com.seldevan.ct.supply.out;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.CertificateDOBase;
import com.vellerix.manage.R;

import java.util.List;

final class AdapterCertificate<T extends CertificateDOBase> extends BaseAdapter
	{
	private LayoutInflater		_inf;
	private List<T>	_listCertificate;
	private Resources			_res;

	AdapterCertificate( Context mContext, List<T> listCertificate )
		{
		_inf = LayoutInflater.from( mContext );
		_listCertificate = listCertificate;
		_res = mContext.getResources();
		}

	@Override
	public int getCount()
		{
		return _listCertificate.size();
		}

	@Override
	public Object getItem( int position )
		{
		return _listCertificate.get( position );
		}

	@Override
	public long getItemId( int position )
		{
		return position;
		}

	@Override
	public View getView( int position, View v, ViewGroup parent )
		{
		ViewHolder holder;
		if ( v == null )
			{
			holder = new ViewHolder();
			v = _inf.inflate( R.layout.certificate_item, null );
			v.setTag( holder );
			holder.tvName = (TextView) v.findViewById( R.id.ci_tv_cer );
			holder.tvTime = (TextView) v.findViewById( R.id.ci_tv_time );
			}
		else
			holder = (ViewHolder) v.getTag();

		final T certificateDO = _listCertificate.get( position );
		holder.tvName.setText( certificateDO.getName() );

		StringBuilder sbTime = getDayBegin( certificateDO.getBegin() ).append( " ~ " );
		// An end of zero or less means no expiry, so the period reads "begin ~ permanent".
		if ( certificateDO.getEnd() > 0 )
			sbTime.append( MyUtils.getDayFull( certificateDO.getEnd() ) );
		else
			sbTime.append( _res.getString( R.string.permanent ) );
		holder.tvTime.setText( sbTime );

		return v;
		}

	/**
	 * Example for the offset form: day -9899 gives -9899 % 10000 + 10000 = 101, year 0 + 1999 =
	 * 1999, month 1 and day 1. It prints "1999-02-01", because the month is stored one lower and
	 * padded when the stored value is below 9.
	 */
	private StringBuilder getDayBegin( int day )
		{
		StringBuilder sb = new StringBuilder();
		if ( day > 0 )
			sb.append( MyUtils.getDayFull( day ) );
		else	// non-positive values encode year / month / day as offsets
			{
			int monthAndDay = day % 10000 + 10000;
			sb.append( day / 10000 + 1999 ).append( "-" );
			int month = monthAndDay / 100;
			if ( month < 9 )
				sb.append( 0 );
			sb.append( month + 1 ).append( "-" );
			int dayTmp = monthAndDay % 100;
			if ( dayTmp < 10 )
				sb.append( 0 );
			sb.append( dayTmp );
			}

		return sb;
		}

	private class ViewHolder
		{
		TextView	tvName;
		TextView	tvTime;
		}
	}
