/*
 * Binds the messages of one FeedbackDO to chat rows. Messages whose uid matches the feedback's uid
 * appear on the left with their time and text. All other messages appear on the right as text, as
 * a fixed string, or as a nested picture list built by the inner AdapterPic. Pictures load from
 * the local fb/s files directory and are downloaded through NetBbg on a miss. Taps and long
 * presses on pictures call back into ActFeedbackDetail to preview or delete.
 */
package com.seldevan.manage.feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.store.R;

import java.util.List;

final class AdapterChat extends BaseAdapter {
	private LayoutInflater _inf;
	private List<FeedbackMsgDO> _msgs;
	/**
	 * Uid of the feedback's author; messages carrying it are drawn on the left.
	 */
	private long _buyerId;
	/**
	 * Current user's uid, used to tell the user's own replies from teammates' replies on the right
	 * side.
	 */
	private long _uid;
	/**
	 * Displayed picture width in pixels; heights are scaled from it.
	 */
	private int _widthPic;
	private int _cTimeMy;//my time color
	private int _cTimeOthers;
	private String _dirPicSmall;
	private String _locDirPicSmall;
	private final ActFeedbackDetail _actFeedbackDetail;
	
	AdapterChat(ActFeedbackDetail mContext, FeedbackDO feedbackDO, int widthPic) {
		_actFeedbackDetail = mContext;
		_inf = LayoutInflater.from(mContext);
		_msgs = feedbackDO.getMsgs();
		_buyerId = feedbackDO.getUid();
		_uid = MainDO.getIns().getUid();
		_cTimeMy = mContext.getResources().getColor(R.color.blue_dark);
		_cTimeOthers = mContext.getResources().getColor(R.color.text_def);
		_widthPic = widthPic;
		// Remote directory prefix used for downloads; the local directory uses the same two parts.
		_dirPicSmall = new StringBuilder("fb").append("/s/").toString();
		_locDirPicSmall = MyUtils.getExternalFilesDir(mContext, new String[] {"fb", "s"});
	}


	@Override
	public int getCount() {
		return _msgs.size();
	}

	@Override
	public FeedbackMsgDO getItem(int position) {
		return _msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		
		if (v == null) {
			v = _inf.inflate(com.vellerix.manage.R.layout.chat_item, null);
			holder = new ViewHolder();
			v.setTag(holder);
			
			holder.vLeft = v.findViewById(com.vellerix.manage.R.id.ci_v_left);
			holder.vRight = v.findViewById(com.vellerix.manage.R.id.ci_v_right);
			holder.vWxNotice = v.findViewById(com.vellerix.manage.R.id.ci_tv_notice);
			holder.tvMsgLeft = (TextView) v.findViewById(com.vellerix.manage.R.id.ci_tv_msg_left);
			holder.tvMsgRight = (TextView) v.findViewById(com.vellerix.manage.R.id.ci_tv_msg_right);
			holder.tvNameRight = (TextView) v.findViewById(com.vellerix.manage.R.id.ci_tv_name_right);
			holder.tvTimeLeft = (TextView) v.findViewById(com.vellerix.manage.R.id.ci_tv_time_left);
			holder.tvTimeRight = (TextView) v.findViewById(com.vellerix.manage.R.id.ci_tv_time_right);
			holder.lvPics = (ListView) v.findViewById(com.vellerix.manage.R.id.ci_lv_pic);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		final FeedbackMsgDO msgDO = getItem(position);
		if (msgDO.getUid() == _buyerId) {//from buyer
			holder.vLeft.setVisibility(View.VISIBLE);
			holder.vRight.setVisibility(View.GONE);
			
			holder.tvTimeLeft.setText(MyUtils.getFormatDate(msgDO.getTime()));
			holder.tvMsgLeft.setText(msgDO.getMsg());
			
		} else {//from our side
			holder.vLeft.setVisibility(View.GONE);
			holder.vRight.setVisibility(View.VISIBLE);
			
			// Type 1 means pictures and type 0 means text; any other type shows the fixed msg_tel
			// string.
			if (msgDO.getType() != 1) {//not a picture message
				if (msgDO.getType() == 0) {//text message
					holder.tvMsgRight.setText(msgDO.getMsg());
				} else {
					holder.tvMsgRight.setText(com.vellerix.manage.R.string.msg_tel);
				}
				holder.lvPics.setVisibility(View.GONE);
				holder.tvMsgRight.setVisibility(View.VISIBLE);
			} else {
				// Rows are recycled, so the picture adapter and both listeners are replaced on
				// every bind to capture this row's position and message.
				holder.lvPics.setAdapter(new AdapterPic(msgDO.getPics(), msgDO.getUnsend()));
				holder.tvMsgRight.setVisibility(View.GONE);
				holder.lvPics.setVisibility(View.VISIBLE);
				holder.lvPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int posi, long id) {
						// Passes the message's list position, not the index of the picture that
						// was pressed.
						_actFeedbackDetail.clickItemMsgForDel(position);
						return true;
					}
				});
				holder.lvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int posi, long id){
						_actFeedbackDetail.previewPicOfMsg(msgDO.getPics()[posi]);
					}
				});
			}
			// The notice view appears when getNotice returns 1 or more.
			holder.vWxNotice.setVisibility(msgDO.getNotice() < 1 ? View.GONE : View.VISIBLE);
			
			holder.tvTimeRight.setText(MyUtils.getFormatDate(msgDO.getTime()));
			// The user's own replies show no name and use the first time color; teammates' replies
			// show the sender's name.
			if (_uid == msgDO.getUid()) {//msg from ME
				holder.tvNameRight.setText("");
				holder.tvTimeRight.setTextColor(_cTimeMy);
			} else {//from teammate of mine
				holder.tvTimeRight.setTextColor(_cTimeOthers);
				holder.tvNameRight.setText(msgDO.getName());
			}
			
		}
		
		return v;
	}//getView end
	
	
	private class ViewHolder {
		View vLeft;
		View vRight;
		View vWxNotice;
		TextView tvTimeLeft;
		TextView tvTimeRight;
		TextView tvMsgLeft;
		TextView tvMsgRight;
		TextView tvNameRight;
		ListView lvPics;
	}//ViewHolder.end
	
	
	private void showPic(ImageView iv, Bitmap bitmap) {
		// Keeps the aspect ratio: with a width of 300 and a 600x400 bitmap, the height is
		// 300*400/600 = 200. The multiplication runs before the division, which keeps integer
		// precision.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_widthPic, _widthPic * bitmap.getHeight() / bitmap.getWidth());
		iv.setLayoutParams(params);
		iv.setImageBitmap(bitmap);
	}
	
	
	private void showPicLoc(final ImageView iv, View vUnsend, final String path, boolean unsend) {
		String pathLoc;
		// An absolute path is shown from that file with the unsend marker visible; a bare name is
		// resolved under the local fb/s directory.
		if (path.startsWith("/")) {
			pathLoc = path;
			vUnsend.setVisibility(View.VISIBLE);
		} else {
			pathLoc = new StringBuilder(_locDirPicSmall).append(path).toString();
			vUnsend.setVisibility(View.GONE);
		}
		
		final Bitmap bitmap = BitmapFactory.decodeFile(pathLoc);
		// The tag records the requested path so that a download finishing after the view was
		// rebound to another picture is ignored.
		iv.setTag(pathLoc);
		// On a cache miss, downloads to the same local path and decodes again on success. Until
		// then, and on failure, the view shows no picture.
		if (bitmap == null) {//not in loc
			final String s = pathLoc;
			iv.setImageBitmap(null);
			NetBbg.getPicBbgUi(new NetBbg.GetPicBbg() {

				@Override
				public void response(boolean isSuc) {
					if (isSuc && s.equals(iv.getTag())) {
						showPic(iv, BitmapFactory.decodeFile(s));
					}
				}

				@Override
				public StringBuilder dirAndName() {
					return new StringBuilder(_dirPicSmall).append(path);
				}

				@Override
				protected String pathLoc() {
					return s;
				}
			});
		} else {//in loc
			showPic(iv, bitmap);
		}
	}//showPicLoc.end
	
	
	private class ViewHolderPic {
		ImageView iv;
		View vUnsend;
	}
	
	
	/**
	 * Lists one message's picture names; unsend is indexed by the same positions, so it must be at
	 * least as long as pics.
	 */
	private class AdapterPic extends BaseAdapter {
		private String[] pics;
		private boolean[] unsend;
		
		AdapterPic(String[] pics, boolean[] unsend) {
			this.pics = pics;
			this.unsend = unsend;
		}
		@Override
		public int getCount() {
			return pics.length;
		}
		@Override
		public Object getItem(int position) {
			return pics[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolderPic holder;
			if (v == null) {
				v = _inf.inflate(com.vellerix.manage.R.layout.chat_item_pic, null);
				holder = new ViewHolderPic();
				v.setTag(holder);
				
				holder.iv = (ImageView) v.findViewById(com.vellerix.manage.R.id.cip_iv);
				holder.vUnsend = v.findViewById(com.vellerix.manage.R.id.cip_tv_unsend);
			} else {
				holder = (ViewHolderPic) v.getTag();
			}
			
			showPicLoc(holder.iv, holder.vUnsend, pics[position], unsend[position]);
			return v;
		}
	}//AdapterPic.end
}
