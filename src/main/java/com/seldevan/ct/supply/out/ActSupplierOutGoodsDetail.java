/*
 * Shows one supplier's goods item: its name, norms, summary, the factory with its certificate
 * list, an inspection report PDF, and a list of shops with purchase periods and order counts. The
 * caller must call setGoods before starting the screen, because onCreate reads the static goods
 * and supplier fields directly. If the goods already carry detail, showDetail fills the views at
 * once. Otherwise getDetail loads the supplier's organizations, fetches the detail, stores it on
 * the goods and then calls showDetail. Tapping a factory certificate opens its pictures in a
 * full-screen overlay with swipe paging, or opens a PDF; tapping the overlay background closes it.
 */
package com.seldevan.ct.supply.out;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.widget.ImageViewBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.ct.supply.GoodsDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.CertificateDO;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * 商品详情
 */

public final class ActSupplierOutGoodsDetail extends BaseAct
	{
	@InjectView( id = R.id.soagd_wtb )
	private WdTopBar						wtb;
	@InjectView( id = R.id.soagd_tv_name )
	private TextView							tvName;

	@InjectView( id = R.id.soagd_v_bg_pic, click = "onClickCallback" )
	private View								vPicBg;
	@InjectView( id = R.id.soagd_iv_cer )
	private ImageViewBbg						ivPicBig;

	@InjectView( id = R.id.soagd_v_factory )
	private View								vFactory;
	@InjectView( id = R.id.soagd_tv_factory )
	private TextView							tvFactory;
	@InjectView( id = R.id.soagd_lv_factory_cer )
	private ListView							lvFactoryCer;
	private LayoutInflater					_inf;

	@InjectView( id = R.id.soagd_v_cer )
	private View								vInspection;
	@InjectView( id = R.id.soagd_tv_cer )
	private TextView							tvInspection;
	@InjectView( id = R.id.soagd_tv_factory_cer )
	private TextView							tvFactoryCer;

	@InjectView( id = R.id.soagd_lv_shop )
	private ListView							lvBuyLog;

	@InjectView( id = R.id.soagd_v_abs )
	private View								vAbs;
	@InjectView( id = R.id.soagd_tv_abs )
	private TextView							tvAbs;
	@InjectView( id = R.id.soagd_v_norms )
	private View								vNorms;
	@InjectView( id = R.id.soagd_tv_norms )
	private TextView							tvNorms;

	/**
	 * Static so that setGoods can hand the objects over before the activity exists; every open
	 * instance reads the same pair.
	 */
	private static GoodsDO					_goodsDO;
	private static SupplierOutDO			_supplier;

	public static void setGoods( SupplierOutDO supplier, GoodsDO goodsDO )
		{
		_goodsDO = goodsDO;
		_supplier = supplier;
		}

	@Override
	protected void onCreate( Bundle s )
		{
		super.onCreate( s );
		setContentView( R.layout.supply_out_act_goods_detail );

		// Throws a NullPointerException when setGoods was not called first, or when a finished
		// earlier instance's onDestroy has cleared the fields.
		wtb.setText( _supplier.getName() );

		GoodsDO goodsDO = _goodsDO;
		tvName.setText( goodsDO.getName() );

		_inf = LayoutInflater.from( this );

		if ( goodsDO.hasDetail() )
			showDetail();
		else
			getDetail();
		}

	@Override
	protected void onDestroy()
		{
		super.onDestroy();
		// Cleared so the static fields do not keep the objects after the screen closes, and kept
		// for a recreated screen. Any later start needs a fresh setGoods.
		if ( isFinishing() )
			{
			_goodsDO = null;
			_supplier = null;
			}
		}

	/**
	 * Bound through the click attribute of the vPicBg injection; hiding both views closes the
	 * picture overlay.
	 */
	public void onClickCallback( View v )
		{
		switch ( v.getId() )
			{
			case R.id.soagd_v_bg_pic:
				// 大图关闭
				ivPicBig.setVisibility( View.GONE );
				vPicBg.setVisibility( View.GONE );
				break;
			}
		}

	private void getDetail()
		{
		// The detail request is built only inside the success callback, so it is sent after
		// packOrgs succeeds and sends nothing if that step never succeeds. The goods and supplier
		// are held here, as onDestroy clears the static fields when the screen closes first.
		final GoodsDO goodsDO = _goodsDO;
		final SupplierOutDO supplier = _supplier;
		supplier.packOrgs( // 加载归属机构信息
				new CallbackBbg()
					{
					@Override
					public void suc( Object rs )
						{
						StringBuilder sbRqData = new StringBuilder( "supply/getGoodsDetailManage" )	// 获取商品详情
								.append( "?id=" ).append( goodsDO.getId() )
								.append( "&st=" ).append( supplier.getType() )
								.append( "&sids=" ).append( supplier.getSids() );
						NetBbg.getBbgUi( sbRqData, false, new Handler()
							{
							@Override
							public void handleMessage( Message msg )
								{
								if ( NetBbg.isSuc( msg ) )
									{
									JSONObject jo = (JSONObject) msg.obj;
									goodsDO.setDetail( BbgJSONUtil.getJSONObject( jo, "data" ), supplier );
									// The reply can arrive after the screen is closed; skipping
									// showDetail then avoids filling destroyed views and reading
									// static fields that onDestroy may have cleared.
									if ( !isDestroyed() )
										showDetail();
									}
								}
							} );
						}
					} );
		}

	/**
	 * Each optional section is made visible only when its data exists and otherwise keeps the
	 * layout's own visibility; the shop list is filled in every case.
	 */
	private void showDetail()
		{
		GoodsDO goodsDO = _goodsDO;

		show( vNorms, tvNorms, goodsDO.getNorms() );
		show( vAbs, tvAbs, goodsDO.getAbs() );

		final SupplierOutDO factory = goodsDO.getFactory();
		if ( factory != null )
			{
			vFactory.setVisibility( View.VISIBLE );
			tvFactory.setText( factory.getName() );
			lvFactoryCer.setAdapter( new AdapterCertificate<CertificateDO>( this, factory.getCertificates() ) );
			lvFactoryCer.setOnItemClickListener( new AdapterView.OnItemClickListener()
				{
				@Override
				public void onItemClick( AdapterView<?> parent, View view, int position, long id )
					{
					// A certificate's pic holds comma-separated file names, so "a.png,b.png"
					// yields two pages for the preview.
					String[] pics = factory.getCertificates().get( position ).getPic().split( "," );
					priviewPics( pics );
					}
				} );
			}

		if ( goodsDO.getCerDay() > 0 )
			{
			vInspection.setVisibility( View.VISIBLE );
			tvInspection.setText( MyUtils.getDayFull( goodsDO.getCerDay() ) );
			vInspection.setOnClickListener( new View.OnClickListener()
				{
				@Override
				public void onClick( View v )
					{
					// The watcher supplies the refusal message and the action to run on grant,
					// which arrives through onRequestPermissionsResult; when hasPerm reports both
					// permissions already held, the PDF opens directly below.
					PermissionsBbg.addWatcherPermission( new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionsBbg.WatcherPermission()
						{
						@Override
						public int refused()
							{
							return R.string.t_perm_pdf;
							}

						@Override
						public void granted()
							{
							NetBbg.openPdfPublic( ActSupplierOutGoodsDetail.this, new String[]{ "ce" }, goodsDO.getCer() );
							}
						} );
					if ( PermissionsBbg.hasPerm( ActSupplierOutGoodsDetail.this, new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE } ) )
						NetBbg.openPdfPublic( ActSupplierOutGoodsDetail.this, new String[]{ "ce" }, goodsDO.getCer() );
					}
				} );
			}

		lvBuyLog.setAdapter( new AdapterShop() );
		}

	/**
	 * A null text leaves the section as the layout has it, so missing data never shows an empty
	 * row.
	 */
	private void show( View v, TextView tv, CharSequence text )
		{
		if ( text != null )
			{
			v.setVisibility( View.VISIBLE );
			tv.setText( text );
			}
		}

	/**
	 * Only the first name decides the mode: a name ending in png opens the overlay with the first
	 * picture, and anything else opens that first file as a PDF and ignores the rest.
	 */
	private void priviewPics( String[] pics )
		{
		if ( pics[ 0 ].endsWith( "png" ) )
			{
			vPicBg.setVisibility( View.VISIBLE );
			ivPicBig.setVisibility( View.VISIBLE );
			previewPic( pics[ 0 ] );
			// With a single picture the touch listener is removed, so a swipe listener left over
			// from an earlier multi-picture preview stops paging.
			if ( pics.length > 1 )
				{
				final int posiMax = pics.length - 1;
				// A new listener is set for each preview, so posi starts at 0 and matches the
				// first picture shown.
				ivPicBig.setOnTouchListener( new View.OnTouchListener()
					{
					private float	mPosX;
					private int		posi	= 0;

					@Override
					public boolean onTouch( View v, MotionEvent event )
						{
						switch ( event.getAction() )
							{
							case MotionEvent.ACTION_DOWN:
								mPosX = event.getX();
								break;

							case MotionEvent.ACTION_UP:
								float xChange = event.getX() - mPosX;
								// Example: down at x=400 and up at x=250 gives -150, a left swipe,
								// moving posi from 0 to 1; with posiMax 1 the next left swipe
								// wraps to 0. Moves within 120 pixels either way change nothing.
								if ( xChange < -120 )
									{
									if ( posi < posiMax )
										posi++;
									else
										posi = 0;
									previewPic( pics[ posi ] );
									}
								else if ( xChange > 120 )
									{
									if ( posi > 0 )
										posi--;
									else
										posi = posiMax;
									previewPic( pics[ posi ] );
									}
								break;
							}
						// Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive here.
						return true;
						}
					} );
				}
			else
				ivPicBig.setOnTouchListener( null );
			}
		else
			NetBbg.openPdfPublic( this, new String[]{ "ce" }, pics[ 0 ] );
		}

	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
		{
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		// Forwards the answer to PermissionsBbg so that a registered watcher can react to it.
		PermissionsBbg.onRequestPermissionsResult( this, permissions, grantResults );
		}

	private void previewPic( String pic )
		{
		ivPicBig.setImagePrivate( new String[]{ "ce" }, pic, true );
		}

	/**
	 * The arrays are read when the adapter is created, which happens only in showDetail once
	 * detail is present. They are parallel by index: shops sets the row count, so the other three
	 * must be at least as long.
	 */
	private class AdapterShop extends BaseAdapter
		{
		ShopDO[]									shops				= _goodsDO.getShops();
		int[]										buyBegins		= _goodsDO.getBuyBegins();
		int[]										buyEnds			= _goodsDO.getBuyEnds();
		int[]										numsOrder		= _goodsDO.getNumsOrderShop();

		@Override
		public int getCount()
			{
			return shops.length;
			}

		@Override
		public Object getItem( int position )
			{
			return shops[ position ];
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
				v = _inf.inflate( R.layout.supply_goods_buy_item, null );
				holder = new ViewHolder();
				holder.tvShop = (TextView) v.findViewById( R.id.sgbi_tv_shop );
				holder.tvLog = (TextView) v.findViewById( R.id.sgbi_tv_log );
				holder.tvOrderNum = (TextView) v.findViewById( R.id.sgbi_tv_order_num );
				v.setTag( holder );
				}
			else
				holder = (ViewHolder) v.getTag();

			holder.tvShop.setText( shops[ position ].getNameFull() );
			// The row shows the purchase period as the begin day and end day, each formatted by
			// getDayFull and joined with "~".
			holder.tvLog.setText( new StringBuilder( MyUtils.getDayFull( buyBegins[ position ] ).append( "~" ).append( MyUtils.getDayFull( buyEnds[ position ] ) ) ) );
			holder.tvOrderNum.setText( Integer.toString( numsOrder[ position ] ) );

			return v;
			}
		}

	private class ViewHolder
		{
		TextView	tvShop;
		TextView	tvLog;
		TextView	tvOrderNum;
		}
	}
