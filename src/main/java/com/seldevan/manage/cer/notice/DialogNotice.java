/*
 * Fetches expiring-certificate notices from the server and shows them in a list dialog, once per
 * login. check starts a request only when the activity is alive and the static _shown flag is
 * clear. The handler parses the JSON array into Item rows and passes them to showDialogList, which
 * replaces any dialog held in _noticeDialog. An empty reply or a failure clears _shown so a later
 * check retries, and each login clears it through the watcher. Each row lets the user dial a
 * contact or open ActNoticeExpire with every row's id.
 */
package com.seldevan.manage.cer.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.ActOrgs;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DialogNotice {

	private DialogNotice() {}

	/**
	 * Only one dialog is tracked; showDialogList dismisses the previous one before storing the new
	 * one.
	 */
	private static AlertDialog _noticeDialog;

	static {
		// Registered once when the class loads, so every later login lets the notice show again.
		MainDO.getIns().addLoginWatcher(new MainDOBase.LoginWatcher() {
			@Override
			public void login() {
				_shown = false;
			}
		});
	}

	private static boolean isActivityValid(final Activity activity) {
		// isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
		return activity != null
				&& !activity.isFinishing()
				&& (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
	}

	private static void resetIfActivityInvalid(final Activity activity) {
		if (!isActivityValid(activity)) {
			dismissNoticeDialog();
			_shown = false;
		}
	}

	private static void dismissNoticeDialog() {
		if (_noticeDialog != null) {
			try {
				if (_noticeDialog.isShowing()) {
					_noticeDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			_noticeDialog = null;
		}
	}

	/**
	 * Clears the once-per-login gate so check fetches again even after a dialog was already shown.
	 */
	public static void showAgain(final Activity activity) {
		dismissNoticeDialog();
		_shown = false;
		check(activity);
	}

	public static void check(final Activity activity) {
		if (isActivityValid(activity) && !_shown) {
			// Set before the request so repeated check calls during the network round trip do not
			// start duplicate requests.
			_shown = true;
			rqGetNotice(activity);
		}
	}

	private static boolean _shown = false;

	private static final byte FROM_MANAGER_HOME = 2;

	private static void rqGetNotice(final Activity activity) {
		MainDO main = MainDO.getIns();
		StringBuilder uri = new StringBuilder("msg/getNoticeNew1");
		uri.append("?id=").append(main.getId());
		uri.append("&rqT=").append(main.getType());
		uri.append("&from=").append(FROM_MANAGER_HOME);
		NetBbg.getBbgUiNoAuth(uri, false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply may arrive after the activity has closed; then no dialog is built and
				// the gate reopens.
				if (!isActivityValid(activity)) {
					resetIfActivityInvalid(activity);
					return;
				}
				if (msg.obj != null) {
					final String body = msg.obj.toString();
					// An empty body or the literal F counts as no notice data and reopens the
					// gate.
					if (body.length() != 0 && !"F".equals(body)) {
						try {
							final JSONArray ja = new JSONArray(body);
							// An empty array shows nothing and clears the gate, so a later check
							// asks again.
							if (ja.length() != 0) {
								final int len = ja.length();
								Item[] items = new Item[len];
								for (int i = 0; i < len; i++) {
									items[i] = new Item(BbgJSONUtil.getJSONObjectAt(ja, i));
								}

								showDialogList(activity, items);
							} else {
								_shown = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							_shown = false;
						}
					} else {
						_shown = false;
					}
				} else {
					_shown = false;
				}
			}
		});
	}

	private static void showDialogList(final Activity activity, Item[] items) {
		if (!isActivityValid(activity)) {
			resetIfActivityInvalid(activity);
			return;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_lv, null);
		ListView lv = (ListView) view.findViewById(R.id.dlv);
		AlertDialog noticeDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.notice_cer_expire_title)
				.setView(view)
				.setPositiveButton(com.vellerix.store.R.string.known, null)
				.setNegativeButton(R.string.certificate_title_all, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActOrgs.setDpm(MainDO.getIns().getDpm(), R.string.health_certificate_title);
						activity.startActivity(new Intent(activity, ActOrgs.class));
					}
				})
				.create();
		// The adapter gets the dialog so that a click on a name can close it before starting the
		// next activity.
		lv.setAdapter(new AdapterNotice(activity, items, noticeDialog));
		dismissNoticeDialog();
		_noticeDialog = noticeDialog;
		// Clear the stored reference once this dialog is dismissed.
		noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The identity check keeps a newer dialog's reference when a replaced older dialog
				// is dismissed later.
				if (_noticeDialog == dialog) {
					_noticeDialog = null;
				}
			}
		});
		noticeDialog.show();
		_shown = true;
	}

	static void dialTel(Activity activity, String tel) {
		// A null or empty number shows a toast instead of dialing.
		if (tel != null && tel.length() != 0) {
			MyUtils.dial(activity, tel);
		} else {
			Toast.makeText(activity, com.vellerix.store.R.string.t_tel_null, Toast.LENGTH_SHORT).show();
		}
	}

	static final class AdapterNotice extends BaseAdapter {
		final Item[] _items;
		final Activity _activity;
		private final LayoutInflater _inf;
		final AlertDialog _noticeDialog;

		AdapterNotice(Activity activity, Item[] items, AlertDialog noticeDialog) {
			_activity = activity;
			_items = items;
			_inf = LayoutInflater.from(activity);
			_noticeDialog = noticeDialog;
		}

		@Override
		public int getCount() {
			return _items.length;
		}

		@Override
		public Item getItem(int position) {
			return _items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so child views are looked up once and cached in the ViewHolder
			// tag.
			if (convertView == null) {
				convertView = _inf.inflate(R.layout.order_dg_notice_group_item, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.odng_tv_name);
				holder.tvNum = (TextView) convertView.findViewById(R.id.odng_tv_num);
				holder.btRemind = (Button) convertView.findViewById(R.id.odng_bt_remind);

				// Hide the certificate list of the group item.
				View lvCers = convertView.findViewById(R.id.odng_lv_cers);
				if (lvCers != null) {
					lvCers.setVisibility(View.GONE);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Item jo = getItem(position);
			holder.tvName.setText(jo.name);
			holder.tvNum.setText(Integer.toString(jo.num));
			holder.btRemind.setVisibility(View.VISIBLE);
			// Listeners are reattached on every bind so a recycled row acts on its current Item,
			// not the one it was first built for.
			holder.btRemind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialTel(_activity, jo.tel);
				}
			});
			// Click to open the expired certificates activity.
			holder.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_noticeDialog != null && _noticeDialog.isShowing()) {
						_noticeDialog.dismiss();
					}

					// Passes the clicked row's id as position and all row ids in list order as A.
					// For example, rows with ids 5 and 9 and a click on 9 give position 9 and A
					// [5, 9].
					final int len = _items.length;
					final long[] ids = new long[len];
					for (int i = 0; i < len; i++) {
						ids[i] = _items[i].id;
					}
					Intent intent = new Intent(_activity, ActNoticeExpire.class);
					intent.putExtra("position", jo.id);
					intent.putExtra("A", ids);
					_activity.startActivity(intent);
				}
			});

			return convertView;
		}

		private static final class ViewHolder {
			TextView tvName, tvNum;
			Button btRemind;
		}
	}

	static class Item {
		long id;
		String name;
		String tel;
		int num;

		Item(JSONObject jo) {
			// A missing id or num falls back to 0.
			id = BbgJSONUtil.getLong(jo, "id", 0L);
			name = BbgJSONUtil.getString(jo, "name");
			tel = BbgJSONUtil.getString(jo, "tel");
			num = BbgJSONUtil.getInt(jo, "num", 0);
		}
	}

}
