/*
 * Adapts an array of feedback picture names to square ImageViewBbg tiles of the given width with
 * 9-pixel padding. Each tile is loaded through setImagePrivate with the directory parts "fb" and
 * "s".
 */
package com.seldevan.manage.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.seldevan.common.widget.ImageViewBbg;

final class AdapterPic extends BaseAdapter {
	private String[] _pics;
	private Context _context;
	private LinearLayout.LayoutParams _params;
	private final String[] _dirs;
	
	AdapterPic(Context mContext, String[] pics, int width) {
		_context = mContext;
		_pics = pics;
		// One LayoutParams instance is shared by every tile, so all tiles are width by width.
		_params = new LinearLayout.LayoutParams(width, width);
		_dirs = new String[] {"fb", "s"};
	}

	@Override
	public int getCount() {
		return _pics.length;
	}

	@Override
	public Object getItem(int position) {
		return _pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ImageViewBbg iv;
		if (v == null) {
			// The image view itself is the row view and is also its own tag.
			v = iv = new ImageViewBbg(_context);
			iv.setPadding(9, 9, 9, 9);
			v.setTag(iv);
			iv.setLayoutParams(_params);
		} else {
			iv = (ImageViewBbg) v.getTag();
		}
		
		iv.setImagePrivate(_dirs, _pics[position], false);
		
		return v;
	}
}
