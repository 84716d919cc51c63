/*
 * Builds QR code bitmaps and gets the link tied to a QR code of a given type char. getQrcodePre
 * first looks for a code cached in DBAccount. If there is none, it asks the server for one. A code
 * that is already bound, or that the user accepts for H5 use in a dialog, is cached and passed to
 * Callback.suc as a link built by getLinkBindInWx. The other dialog choices end in
 * Callback.cancel. One lazily created instance holds the DBAccount reference.
 */
package com.seldevan.manage.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DBAccount;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;

public final class QrcodeGenUtil {
	private DBAccount _dbAccount;
	private static QrcodeGenUtil ins;

	private QrcodeGenUtil() {
		_dbAccount = DBAccount.getIns();
	}

	/**
	 * Lazy singleton: the first call creates the instance and every later call returns that same
	 * object.
	 */
	public static QrcodeGenUtil getIns() {
		if (ins == null) {
			ins = new QrcodeGenUtil();
		}
		return ins;
	}

	/**
	 * Returns null for null or empty contents instead of encoding. Otherwise it returns a bitmap
	 * the size of the encoded matrix, normally w by w.
	 */
	public Bitmap createQRCode(String contents, int w) throws WriterException {
		if (contents == null || contents.equals("")) {
			return null;
		} else {
			BitMatrix qsmatrix = new MultiFormatWriter().encode(contents,
					BarcodeFormat.QR_CODE, w, w);
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int width = qsmatrix.getWidth();
			int height = qsmatrix.getHeight();
			// The array starts as all zeros, i.e. fully transparent pixels, so only set cells need
			// to be written.
			int pixels[] = new int[width * height];
			for (int y = 0; y < height; y++) // 行
			{
				for (int x = 0; x < width; x++) // 列
				{
					if (qsmatrix.get(x, y)) {
						// Row-major index: for width 200, the cell at x = 3, y = 2 goes to
						// pixels[2 * 200 + 3] = 403 as opaque black.
						pixels[y * width + x] = 0xff000000;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			// 通过像素数组生成bitmap,具体参考api
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
	}

	/**
	 * 
	 * @param type
	 * @param callback : link , cancel
	 */
	public void getQrcodePre(Context mContext, char type, boolean canUseH5,
			Callback callback) {
		// A cached code skips the network call and the dialog, and suc is called at once with the
		// built link.
		String qrcode = _dbAccount.getQrCode(type);
		if (qrcode == null) {
			rqGetRqcodec(mContext, type, canUseH5, callback);
		} else {
			callback.suc(getLinkBindInWx(type, qrcode));
		}
	}

	/**
	 * suc gets the finished link. cancel reports that the user closed or declined the unbound-code
	 * dialog.
	 */
	public interface Callback {
		void suc(String link);

		void cancel();

	}

	private String getLinkBindInWx(char type, String qrcode) {
		StringBuilder sb = new StringBuilder();
		if (AppContext.config.isNormal()) {
			sb.append("http://").append(type);
			if (MainDO.getIns().getId() == 49545783) {
				sb.append("campus");
			}
			sb.append(".sample-shop.example");
		} else {
			sb.append(AppContext.config.getDomainName());
		}
		sb.append("/").append(type).append("/").append(type).append(".htm?")
				.append(qrcode);
		return sb.toString();
	}

	private void rqGetRqcodec(final Context mContext, final char type,
			final boolean canUseH5, final Callback callback) {
		// Sends qrcode/getQrcode with the type and the current main id as fk, then reads data.code
		// and data.fileWx from a successful reply.
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONObject data = BbgJSONUtil.getJSONObject(jo, "data");
					String qrcode = BbgJSONUtil.getString(data, "code");
					String fileWx = BbgJSONUtil.getString(data, "fileWx");
					// A non-null fileWx counts as bound: the code is cached for next time and the
					// link is returned. Otherwise the user must choose in the dialog.
					if (fileWx != null) {
						_dbAccount.setQrCode(qrcode, type);
						callback.suc(getLinkBindInWx(type, qrcode));
					} else {
						showDialogQrcodeNotBindWx(mContext, type, qrcode,
								canUseH5, callback);
					}
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("qrcode/getQrcode").append("?type=")
						.append(type).append("&fk=")
						.append(MainDO.getIns().getId());
			}
		});
	}

	private void showDialogQrcodeNotBindWx(final Context mContext,
			final char type, final String qrcode, boolean canUseH5,
			final Callback callback) {
		AlertDialog.Builder dg = new AlertDialog.Builder(mContext);
		final String urlBindInWx = getLinkBindInWx(type, qrcode);
		// The H5 button appears only when canUseH5 is true. It is the one dialog path that caches
		// the code and calls suc.
		if (canUseH5) {
			dg.setNeutralButton(R.string.qrcode_dbt_h5,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_dbAccount.setQrCode(qrcode, type);
							callback.suc(urlBindInWx);
						}
					});
		}
		// Back-press, the negative button and copy-link all end in cancel. Copy-link first puts
		// the same URL that is shown in the message onto the clipboard.
		dg
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.cancel();
					}
				})
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(
						new StringBuilder(mContext
								.getString(R.string.qrcode_dm_unbind_wx))
								.append(urlBindInWx))
				.setNegativeButton(com.vellerix.store.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callback.cancel();
							}
						})
				.setPositiveButton(com.seldevan.common.R.string.copy_link,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyUtils.copy(mContext, urlBindInWx);
								callback.cancel();
							}
						}).create().show();
	}

}
