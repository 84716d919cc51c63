/*
 * Android screen that lists feedback one month at a time and builds QR codes for feedback links.
 * The list starts at the current month and moves back one month per request until it passes the
 * month of `_logic.getTime()`. The list's footer row shows the next month to load, and tapping it
 * sends the next request. The title's right button fetches the link tree once, then opens a dialog
 * with the main link and a download button. A download runs on a worker thread: it writes one PNG
 * per link into an external folder, zips that folder, and hands back to the caller's thread
 * through a Handler to show a finish dialog.
 */
package com.seldevan.manage.feedback;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.util.RsOrderLong;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.utils.QRCodeGenerator;
import com.seldevan.manage.utils.QrcodeGenUtil;
import com.vellerix.manage.R;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActFeedbackList extends BaseActLv {

	/**
	 * Shared logic object holding the month cursor, feedback list, main link id and link tree;
	 * every request below reads or updates it.
	 */
	private LogicFeedback _logic = LogicFeedback.getIns();
	private AdapterFeedback _adaFeedback;
	/**
	 * Earliest month that may be loaded, encoded as (year - 2000) * 100 + zero-based month, so
	 * March 2024 becomes 24 * 100 + 2 = 2402.
	 */
	private int _monthBegin;
	private TextView _tvFooter;
	/**
	 * Footer template whose "?" is replaced with the next month as year-month text.
	 */
	private String _tFooter;
	/**
	 * Set once the cursor falls below `_monthBegin`; after that, list requests are skipped.
	 */
	private boolean _loadNoMore;

	@Override
	protected void init() {
		wtb.setText(R.string.feedback_title);
		wtb.setTextRight(R.string.link_qr, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Links are fetched only the first time; `rqFeedbackLinks` opens the dialog itself
				// after a successful response.
				if (_logic.isLinkInited())
					showDialogLinkQr();
				else
					rqFeedbackLinks();
			}
		});
		_adaFeedback = new AdapterFeedback(this, _logic.getFeedbackList());
		lv.setAdapter(_adaFeedback);
		_logic.bindAdapterFeedback(_adaFeedback);

		// Added as a list footer, so its position equals the adapter count, which the item click
		// handler relies on.
		TextView tvFooter = new TextView(this);
		_tvFooter = tvFooter;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -2);
		tvFooter.setLayoutParams(params);
		tvFooter.setPadding(0, 20, 0, 20);
		tvFooter.setGravity(Gravity.CENTER);
		_tFooter = getString(R.string.feedback_load_more);
		lv.addFooterView(tvFooter);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows below the adapter count are feedback items; the footer's position equals
				// the count, so tapping it loads the next older month.
				if (position < _adaFeedback.getCount()) {
					Intent intent = new Intent(ActFeedbackList.this,
							ActFeedbackDetail.class);
					intent.putExtra("A", position);
					intent.putExtra("B", true);
					startActivity(intent);
				} else
					rqGetFeedbackList();
			}
		});

		Calendar cldBegin = Calendar.getInstance();
		cldBegin.setTimeInMillis(_logic.getTime());
		_monthBegin = (cldBegin.get(Calendar.YEAR) - 2000) * 100
				+ cldBegin.get(Calendar.MONTH);

		// A month of 0 means nothing is loaded yet, so the cursor starts at the current month and
		// the first request is sent; otherwise the list already held by `_logic` is shown without
		// a request.
		if (_logic.getMonth() == 0) {
			Calendar cld = Calendar.getInstance();
			_logic.setMonth((cld.get(Calendar.YEAR) - 2000) * 100
					+ cld.get(Calendar.MONTH));
			rqGetFeedbackList();
		}
	}

	private void rqGetFeedbackList() {
		if (!_loadNoMore) {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {

				@Override
				public void response(JSONObject jo) {
					// On a failed response, neither the cursor nor the footer changes, so tapping
					// the footer sends the same month again.
					if (NetBbg.isSuc(jo)) {
						JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
						if (ja != null) {
							int len = ja.length();
							List<FeedbackDO> rsList = new ArrayList<FeedbackDO>(
									len);
							for (int i = 0; i < len; i++) {
								// Each parsed item is inserted in descending order before the
								// month's batch is appended to the shared list.
								RsOrderLong.addByDesc(
										rsList,
										FeedbackDO.parseOfItem(BbgJSONUtil
												.getJSONObjectAt(ja, i)));
							}
							_logic.addNewMonthData(rsList);
							_adaFeedback.notifyDataSetChanged();
						}
						// The value from `subMonth` becomes the footer label; for 2402, 2402 / 100
						// + 2000 = 2024 and 2402 % 100 + 1 = 3, giving "2024-3".
						int month = _logic.subMonth();
						if (month >= _monthBegin) {
							_tvFooter.setText(_tFooter.replace("?", (month
									/ 100 + 2000)
									+ "-" + (month % 100 + 1)));
						} else {
							_loadNoMore = true;
							_tvFooter.setText(com.seldevan.common.R.string.load_no_more);
						}
					}
				}

				@Override
				public StringBuilder urlPathAndData() {
					// `isTopFk` is true only when the current user's id equals the id held by
					// `_logic`.
					long fk = MainDO.getIns().getId();
					return new StringBuilder("feedback/getListDpm")
							.append("?fk=").append(fk).append("&month=")
							.append(_logic.getMonth()).append("&isTopFk=")
							.append(fk == _logic.getId());
				}
			});
		}
	}

	private void showDialogLinkQr() {
		View v = LayoutInflater.from(this).inflate(R.layout.feedback_dg_link_qr,
				null);
		Button btDownloadQr = (Button) v.findViewById(R.id.fdlq_bt_download);

		// The link section stays hidden unless a main link id was received; its URL is the
		// configured domain plus "/wechat/index.html?", the id, and "#2".
		Long lidMain = _logic.getLidMain();
		if (lidMain != null) {
			v.findViewById(R.id.fdlq_v_link).setVisibility(View.VISIBLE);
			final TextView tvLink = (TextView) v.findViewById(R.id.fdlq_tv_link);
			tvLink.setText(new StringBuilder(
					AppContext.config.getDomainName()).append(
					"/wechat/index.html?").append(lidMain).append("#2"));
			Button btCopyLink = (Button) v.findViewById(R.id.fdlq_bt_copy);
			btCopyLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyUtils.copy(ActFeedbackList.this, tvLink.getText()
							.toString());
				}
			});
		}

		final AlertDialog dg = new AlertDialog.Builder(this).setView(v)
				.setNegativeButton(R.string.dbt_close, null).create();
		dg.show();
		// The dialog is passed on so the finish dialog can close it later.
		btDownloadQr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadQrCode(dg);
			}
		});
	}

	/**
	 * Background image shared with `downloadQrCodeOne`; the worker thread sets it before it
	 * generates any code.
	 */
	private Bitmap bgBitmap;
	private void downloadQrCode(final AlertDialog dg) {
		// Nothing happens here unless the read-storage permission is already held.
		if (PermissionsBbg.hasPerm(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
			final DialogProgressBbg dgProgresss = new DialogProgressBbg(this,
					R.string.feedback_dm_downloading);
			final QrcodeGenUtil qrcodeGenUtil = QrcodeGenUtil.getIns();
			qrcodeGenUtil
					.getQrcodePre(this, 'e', true, new QrcodeGenUtil.Callback() {

						@Override
						public void cancel() {
							dgProgresss.dismiss();
						}

						@Override
						public void suc(final String qrcodePre) {
							// A no-argument Handler belongs to the thread running `suc`; the
							// worker posts to it so the dialogs are not touched from the worker
							// thread.
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									dgProgresss.dismiss();
									showDialogDownloadFinish(dg);
								}
							};
							new Thread() {
								public void run() {
									// The returned path loses its last character, so the same
									// string serves as the folder path and, with ".zip" added, as
									// the archive name.
									String dirTopName = MyUtils
											.getExternalFilesDir(new String[] { _logic
													.getName()
													+ getString(R.string.qrcode) });
									dirTopName = dirTopName.substring(0,
											dirTopName.length() - 1);
									File dirTop = new File(dirTopName);
									// Clearing earlier output keeps the archive limited to this
									// run's images.
									delExistQr(dirTop);
									bgBitmap = BitmapFactory.decodeResource(
											getResources(),
											R.drawable.xjtubg);
									// The division runs first, so a 1000-pixel background gives
									// 250 * 3 = 750, and the logo is limited to 375.
									widthQr =bgBitmap.getWidth()/4*3;
									logoBitmap = getLogoBitmap(widthQr/2);
									// The main link's image sits at the top of the folder and is
									// labelled with the user's name.
									if (_logic.getLidMain() != null) {
										downloadQrCodeOne(qrcodeGenUtil,
												qrcodePre, dirTopName,
												MainDO.getIns().getName(), "",
												_logic.getLidMain());
									}
									downloadQrCode(qrcodeGenUtil, qrcodePre,
											dirTopName, "", _logic.getLinks());
									
									FileOutputStream fos = null;
									try {
										fos = new FileOutputStream(
												dirTopName + ".zip");
										ZipOutputStream zos = new ZipOutputStream(
												fos);
										zip(dirTop, dirTop.getName() + "/", zos);
										// 关闭输出流
										zos.close();
										fos.close();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										if (fos != null) {
											try {
												fos.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
									
									// Sent even when zipping failed, because those exceptions are
									// caught above, so the progress dialog is always dismissed.
									handler.sendEmptyMessage(0);
								}
							}.start();
						}
					});
		}
	}

	/**
	 * Removes everything inside the folder but keeps the folder itself.
	 */
	private void delExistQr(File dirTop) {
		if (dirTop.exists()) {
			File[] files = dirTop.listFiles();
			for (int i = 0, len = files.length; i < len; i++) {
				delFile(files[i]);
			}
		}
	}

	/**
	 * Children go first because `File.delete` does not remove a non-empty directory.
	 */
	private void delFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0, len = files.length; i < len; i++) {
				delFile(files[i]);
			}
			file.delete();
		} else
			file.delete();
	}

	/**
	 * A file becomes one entry named prefix plus file name; for a directory, each child is visited
	 * with the directory's name and "/" added to the prefix.
	 */
	private void zip(File file, String dir, ZipOutputStream zos) {
		if (file.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				zos.putNextEntry(new ZipEntry(
						new StringBuilder(dir).append(file.getName())
								.toString()));
				// 进行写操作
				int len = 0;
				// Copies in 1024-byte chunks until `read` returns a count of zero or less.
				byte[] by = new byte[1024];
				while ((len = fis.read(by)) > 0) {
					zos.write(by, 0, len);
				}
				zos.closeEntry();
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			File[] files = file.listFiles();
			for (int i = 0, len = files.length; i < len; i++) {
				zip(files[i], new StringBuilder(dir).append(file.getName())
						.append("/").toString(), zos);
			}
		}
	}

	/**
	 * Default size, replaced by three quarters of the background width before any image is
	 * generated.
	 */
	private int widthQr=2048;
	/**
	 * A link with sub-departments gets its own folder, which holds its image and its children's
	 * images; children's labels carry the parent name first. For link "A" with department "B",
	 * folder dir/A holds A.png labelled "A" and B.png labelled "AB".
	 */
	private void downloadQrCode(QrcodeGenUtil qrcodeGenUtil, String qrcodePre,
			String dir, String namePre, FeedbackLinkDO[] links) {
		for (int i = 0, len = links.length; i < len; i++) {
			FeedbackLinkDO linkDO = links[i];
			String dirChild = dir;
			if (linkDO.getDpms() != null) {
				dirChild = new StringBuilder(dir).append("/")
						.append(linkDO.getName()).toString();
				File fileChild = new File(dirChild);
				if (!fileChild.exists())
					fileChild.mkdir();
				downloadQrCode(qrcodeGenUtil, qrcodePre, dirChild,
						new StringBuilder(namePre).append(linkDO.getName())
								.toString(), linkDO.getDpms());
			}
			downloadQrCodeOne(qrcodeGenUtil, qrcodePre, dirChild,
					linkDO.getName(), namePre, linkDO.getLid());
		}
	}

	private Bitmap logoBitmap;
	/**
	 * Halves the width until it is no larger than `widthEnd`, taking 10 off the quality at each
	 * halving; a 1000-pixel logo with a limit of 375 goes 500, then 250, at quality 80. The
	 * returned square bitmap is the scaled one.
	 */
	private Bitmap getLogoBitmap(final int widthEnd) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.xjtulogo);
		int optWidth = image.getWidth();
		int compressedQuality = 100;
		while (optWidth > widthEnd) {
			optWidth /= 2;
			compressedQuality -= 10;
		}
		Bitmap resizedImage = Bitmap.createScaledBitmap(image, optWidth,
				optWidth, false);
		resizedImage.compress(Bitmap.CompressFormat.JPEG, compressedQuality,
				byteArrayOutputStream);
		// 回收原图
		image.recycle();
		return resizedImage;
	}

	private void downloadQrCodeOne(QrcodeGenUtil qrcodeGenUtil,
			String qrcodePre, String dir, String name, String namePre,
			long lid) {

		// The code's content is the prefix followed by the link id.
		String qrCont = new StringBuilder(qrcodePre).append(lid).toString();
		log("路径是："+new StringBuilder(dir).append("/").append(name).append(".png").toString());
		try {
			// 将logo和背景图加入二维码图
			Bitmap bm = QRCodeGenerator.generateQRCodeWithBg(qrCont, widthQr, widthQr,
					bgBitmap, logoBitmap, new StringBuilder(namePre)
							.append(name).toString());

			// 将图片保存到文件
			File mainQr = new File(dir, name + ".png");
			// Images with equal names in the same folder overwrite each other.
			FileOutputStream outputStream = new FileOutputStream(mainQr);
			bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.close();
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showDialogDownloadFinish(final AlertDialog dg) {
		new AlertDialog.Builder(this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(R.string.feedback_dm_download_qrcode_finish)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming closes the link dialog that started the download.
								gotoFileDir(dg);
							}
						}).create().show();
	}

	private void gotoFileDir(final AlertDialog dg) {
		dg.cancel();
	}

	private void rqFeedbackLinks() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo,
							"data");
					// The main id is stored even when the link list is absent, and the dialog
					// opens on any successful response.
					_logic.setLidMain(BbgJSONUtil.getLong(jsonObject, "lid"));
					JSONArray ja = BbgJSONUtil.getJSONArray(jsonObject, "dpms");
					if (ja != null) {
						int len = ja.length();
						// Each element becomes one link object; the `FeedbackLinkDO` constructor
						// builds any nested departments that the QR download walks through.
						FeedbackLinkDO[] links = new FeedbackLinkDO[len];
						for (int i = 0; i < len; i++) {
							links[i] = new FeedbackLinkDO(
									BbgJSONUtil.getJSONObjectAt(ja, i));
						}
						_logic.setLinks(links);
					}
					showDialogLinkQr();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("feedback/getLinks").append("?id=")
						.append(MainDO.getIns().getId());
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Permission results are handed to the shared permission helper.
		PermissionsBbg
				.onRequestPermissionsResult(this, permissions, grantResults);
	}
}
