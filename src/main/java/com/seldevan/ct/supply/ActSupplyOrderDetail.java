/*
 * Shows one supply order's detail screen. The caller stores the order and title in static fields
 * through setOrder before starting the activity, and onCreate reads them from there. Totals,
 * status and serial number come from the order as the list already had it. Goods lines, times,
 * pictures and the certificate row come from its detail, which is either already present or
 * fetched from the server into the same order object. A picture preview overlay is shared by the
 * picture grid and the certificate row, and Back closes it first.
 */
package com.seldevan.ct.supply;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.pic.AdapterPicPub;
import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

public final class ActSupplyOrderDetail extends BaseAct {
	
	/**
	 * Must run before the activity starts, because onCreate dereferences _order with no null
	 * check. Both values stay in static fields until the next call replaces them.
	 */
	static void setOrder( SupplyOrderDO order, CharSequence title ) {
		_order = order;
		_title = title;
	}
	
	
	private static CharSequence _title;
	private static SupplyOrderDO _order;
	
	
	
	@InjectView( id = R.id.soa_wtb )
	private WdTopBar wtb;
	
	@InjectView( id = R.id.soa_tv_status )
	private TextView tvStatus;
	@InjectView( id = R.id.soa_tv_sn )
	private TextView tvSn;
	@InjectView( id = R.id.saa_v_status_refresh, click = "onClickCallback" )
	private View vSetStatus;
	@InjectView( id = R.id.soa_tv_total )
	private TextView tvTotal;
	@InjectView( id = R.id.soa_tv_total_changed )
	private TextView tvTotalChanged;
	
	
	
	@InjectView( id = R.id.soa_v_pay_status )
	private View vPayStatus;
	@InjectView( id = R.id.soa_tv_pay_status )
	private TextView tvPayStatus;
	@InjectView( id = R.id.soa_tv_paymethod )
	private TextView tvPayMethod;
	@InjectView( id = R.id.soa_tv_meat_cer, click = "onClickCallback" )
	private TextView tvMeatCer;
	@InjectView( id = R.id.soa_tv_time_last )
	private TextView tvTimeLast;
	
	@InjectView( id = R.id.soa_tv_time )
	private TextView tvTime;
	@InjectView( id = R.id.soa_name_buyer )
	private TextView tvNameBuyer;
	@InjectView( id = R.id.soa_gv_pics )
	private GridView gvPics;
	
	
	@InjectView( id = R.id.soa_lv_goods )
	private ListView lvGoods;
	@InjectView( id = R.id.soa_wpp )
	private WdPicPreview wpp;
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.supply_order_act );
		// When the detail is missing, the request handler calls showDetail later, so the detail
		// views stay empty until a successful response arrives.
		if ( _order.hasDetail() ) {
			showDetail();
		} else {
			rqGetDetail();
		}
		wtb.setText( _title );
		// Runs in both branches, since these values do not depend on the detail.
		showInfoAtListAlready();
	}
	
	@Override
	public void onBackPressed() {
		// While the preview overlay is visible, Back only hides it, and a second Back then leaves
		// the activity.
		if ( wpp.getVisibility() != View.VISIBLE ) {
			super.onBackPressed();
		} else {
			wpp.setVisibility( View.GONE );
		}
	}
	
	
	public void onClickCallback( View v ) {
		switch ( v.getId() ) {
		case R.id.soa_tv_meat_cer:
			// Opens the shared preview overlay on the order's certificate images, using the same
			// "ce" array that showPics passes.
			wpp.set( new String[] { "ce" }, _order.getCers(), true );
			break;
		
		default:
			break;
		}
	}
	
	
	
	private void showInfoAtListAlready() {
		SupplyOrderDO order = _order;
		tvTotal.setText( MyUtils.getMoneyWithLabel( order.getTotal() ) );
		// A zero change leaves the changed-total view untouched.
		if ( order.getTotalChanged() != 0 ) {
			tvTotalChanged.setText( order.getTotalChangedText() );
		}
		tvStatus.setText( order.getStatusResid() );
		// Builds the resource label followed directly by the order's serial number.
		tvSn.setText( new StringBuilder( getString( R.string.aod_tv_sn ) ).append( order.getSn() ) );
	}
	
	
	private void showPics() {
		// adapterPic is final so the click listener can read its pictures, and tapping item n
		// opens the preview starting at n.
		final AdapterPicPub adapterPic = new AdapterPicPub( this, new String[] { "ce" }, _order.getPics(), 5, false );
		gvPics.setAdapter( adapterPic );
		gvPics.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				wpp.set( new String[] { "ce" }, adapterPic.getPics(), position, true );
			}
		} );
	}


	private void showDetail() {
		SupplyOrderDO order = _order;
		// AdapterOg reads the goods list when it is constructed, so it is created only here, after
		// the detail is present.
		lvGoods.setAdapter( new AdapterOg() );
		
		
		tvTimeLast.setText( MyUtils.getFormatDate( order.getTime() ) );
		tvNameBuyer.setVisibility( View.GONE );
		tvTime.setText( new StringBuilder( getString( R.string.order_time ) ).append( MyUtils.getFormatDate( order.getOrderTime() ) ) );
		
		// The grid gets an adapter only when pictures exist; otherwise it stays empty.
		if ( order.getPics() != null ) {
			showPics();
		}
		// tag bit 4: the order carries a meat inspection certificate
		if ( MyUtils.and( order.getTag(), 4 ) ) {
			tvMeatCer.setVisibility( View.VISIBLE );
			// With certificates present the row shows a viewing text in green; without them it
			// shows a not-yet-uploaded text in red.
			if ( order.getCers() != null ) {
				tvMeatCer.setText( "查看肉品检疫检验票" );
				tvMeatCer.setTextColor( getResources().getColor( com.seldevan.common.R.color.green_wx ) );
			} else {
				tvMeatCer.setText( "暂未上传肉品检疫检验票" );
				tvMeatCer.setTextColor( getResources().getColor( R.color.red_dark ) );
			}
		}
	}
	
	
	private void rqGetDetail() {
		// The request path carries the order's rqT and id as query parameters.
		NetBbg.getBbgUi( new StringBuilder( "shop/getSupplyStatOrderDetail" )
			.append( "?rqT=" ).append( _order.getRqT() )
			.append( "&id=" ).append( _order.getId() ),
			
			false,
			new Handler() {
				
				@Override
				public void handleMessage( Message msg ) {
					// Unsuccessful responses are ignored. The Handler is bound to the looper of
					// the thread that built it, here the UI thread in onCreate, so views can be
					// updated directly.
					if ( NetBbg.isSuc( msg ) ) {
						final JSONObject jo = (JSONObject) msg.obj;
						// setDetailFromStat fills the shared order from the "data" object. When it
						// returns true, the status text is refreshed and RESULT_OK tells the
						// caller the order changed. showDetail runs on every successful response
						// either way.
						if ( _order.setDetailFromStat( BbgJSONUtil.getJSONObject( jo, "data" ) ) ) {
							tvStatus.setText( _order.getStatusResid() );
							setResult( RESULT_OK );
						}
						showDetail();
					}
				}
			}
		);
	}
	
	
	static final String INTENT_NAME_TITLE = "a";
	
	
	/**
	 * Caches a goods row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tvAmount, tvNumPre, tvUnit, tvName, tvPrice;
		ListView lvComp;
	}

	
	
	private class AdapterOg extends BaseAdapter {
		
		/**
		 * The goods list is read from the shared order once, when the adapter is built.
		 */
		private List<SupplyOgDO> ogs = _order.getOgs();
		private LayoutInflater _inf = LayoutInflater.from( ActSupplyOrderDetail.this );
		
		@Override
		public int getCount() {
			return ogs.size();
		}
		
		
		@Override
		public Object getItem( int position ) {
			return ogs.get( position );
		}
		
		
		@Override
		public long getItemId( int position ) {
			return position;
		}
		
		
		@Override
		public View getView( int position, View v, ViewGroup parent ) {
			ViewHolder holder;
			// Only a new row inflates the layout and fills a holder; a recycled row takes its
			// holder back from the tag.
			if ( v == null ) {
				v = _inf.inflate( R.layout.order_item_goods_detail, null );
				holder = new ViewHolder();
				holder.tvAmount = ( TextView )v.findViewById( R.id.oigd_tv_amount );
				holder.tvNumPre = ( TextView )v.findViewById( R.id.oigd_tv_num_pre );
				holder.tvUnit = ( TextView )v.findViewById( R.id.oigd_tv_unit );
				holder.tvName = ( TextView )v.findViewById( R.id.oigd_tv_name );
				holder.tvPrice = ( TextView )v.findViewById( R.id.oigd_tv_price );
				holder.lvComp = ( ListView )v.findViewById( R.id.oigd_lv_comp );
				
				v.setTag( holder );
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// 配置视图
			final SupplyOgDO og = ogs.get( position );
			
			holder.tvAmount.setText( Integer.toString( og.getNum() ) );
			holder.tvAmount.setText( og.getNumText() );
			// The previous-count slot is blank when the handout change is zero and otherwise shows
			// getNum, so a changed line shows getNum beside getNumText.
			if ( og.getNumChangedHandout() == 0 ) {
				holder.tvNumPre.setText( "" );
			} else {
				holder.tvNumPre.setText( Integer.toString( og.getNum() ) );
			}
			holder.tvPrice.setText( MyUtils.getMoneyWithLabel( og.getPrice() ) );
			holder.tvUnit.setText( og.getUnit() );
			holder.tvName.setText( og.getName() );
			
			// 生产日期/保质期
			if ( og.getProdDays() != null ) {
				// Each bind gives the nested list a fresh adapter. Setting null on rows without
				// production days clears whatever a recycled row showed before.
				holder.lvComp.setAdapter( new AdapterProdDay( _inf, og.getProdDays(), og.getUnit().toString() ) );
			} else {
				holder.lvComp.setAdapter( null );
			}
			
			return v;
		}
		
	}
	
}
