/*
 * Adapter for the list of fathers that highlights one checked row: that row gets app-colored text
 * on white, and every other row gets white text on brown. setItemSelected stores the index and
 * triggers a redraw. _posiChecked starts at 0, so the first father is highlighted until another is
 * chosen. Both text colors are resolved once in the constructor. getView inflates a new row on
 * every call and ignores the recycled view, so nothing is stored in a tag. getRqSetSnC builds a
 * request map with fk set to the MainDO id.
 */
package com.seldevan.manage.room;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.manage.app.MainDO;
import com.vellerix.store.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AdaFather extends BaseAdapter {
	private List<RoomDO> _listFather;
	private LayoutInflater _inf;
	private int _posiChecked;
	private int ctWhite;
	private int ctApp;
	private ActRoom _actRoom;

	AdaFather(ActRoom actRoom, List<RoomDO> listFather) {
		_actRoom = actRoom;
		_inf = LayoutInflater.from(actRoom);
		_listFather = listFather;
		Resources mResources = actRoom.getResources();
		ctApp = mResources.getColor(R.color.app_style);
		ctWhite = mResources.getColor(com.seldevan.common.R.color.white);
	}

	@Override
	public int getCount() {
		return _listFather.size();
	}

	@Override
	public Object getItem(int position) {
		return _listFather.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A fresh row is inflated each time, so every row gets its colors from the checked index
		// alone, never from a previous use of the view.
		v = _inf.inflate(com.vellerix.manage.R.layout.room_item_father, null);
		ViewHolder holder = new ViewHolder();
		holder.vAll = v.findViewById(com.vellerix.manage.R.id.rif_v);
		holder.tv = (TextView) v.findViewById(com.vellerix.manage.R.id.rif_tv_name);

		RoomDO cata = _listFather.get(position);
		holder.tv.setText(cata.getName());
		if (position == _posiChecked) {// 选中
			holder.tv.setTextColor(ctApp);
			holder.vAll.setBackgroundResource(com.seldevan.common.R.color.white);
		} else {
			holder.vAll.setBackgroundResource(com.vellerix.manage.R.color.brown1);
			holder.tv.setTextColor(ctWhite);
		}

		return v;
	}

	void setItemSelected(int posi) {
		_posiChecked = posi;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView tv;
		View vAll;
		View vLine;
		View vOffline;
		View vLineBottom;
	}

	private void showSetDialog(RoomDO cata, int position) {
		new AlertDialog.Builder(_actRoom).setTitle(cata.getName()).create().show();
	}

	private Map<String, Object> getRqSetSnC() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fk", MainDO.getIns().getId());
		return map;
	}

	@SuppressLint("InflateParams")
	private void showModifyCatalogDialog(RoomDO cata) {
	}

	private void rqSetC1(final RoomDO c1DO, final String nameNew) {

	}

	private void showDelDialog(final RoomDO cata, final int position) {
	}

}
