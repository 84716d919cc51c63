/*
 * Adapter that shows each RoomDO as its name and the name of the org renting it. It keeps the
 * caller's list reference, so rooms the caller adds, removes or renames appear after
 * notifyDataSetChanged. Rows are recycled, with their two text views kept in a ViewHolder stored
 * in the view's tag.
 */
package com.seldevan.manage.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.manage.R;

import java.util.List;

final class AdaRoom extends BaseAdapter {
	private List<RoomDO> _listRoom;
	private LayoutInflater _inf;

	AdaRoom(Context mContext, List<RoomDO> listRoom) {
		_inf = LayoutInflater.from(mContext);
		_listRoom = listRoom;
	}

	@Override
	public int getCount() {
		return _listRoom.size();
	}

	@Override
	public Object getItem(int position) {
		return _listRoom.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = _inf.inflate(R.layout.room_item_room, null);
			holder = new ViewHolder();
			v.setTag(holder);
			holder.tvName = (TextView) v.findViewById(R.id.rir_tv_name);
			holder.tvOrgName = (TextView) v.findViewById(R.id.rir_tv_org);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		RoomDO roomDO = _listRoom.get(position);
		holder.tvName.setText(roomDO.getName());
		// Unrented rooms get a blank org name, because a recycled row would otherwise keep the
		// previous room's org.
		if(roomDO.getOrg()!=null){
			holder.tvOrgName.setText(roomDO.getOrg().getName());
		}else{
			holder.tvOrgName.setText("");
		}
		return v;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvOrgName;
	}

}
