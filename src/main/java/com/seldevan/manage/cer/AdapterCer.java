/*
 * Binds certificates to list rows showing name and validity range, and on a row tap shows a
 * full-size picture overlay. The caller supplies the overlay views. Each tap installs a fresh
 * swipe listener on the big image that cycles through the certificate's comma-separated pictures.
 */
package com.seldevan.manage.cer;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.common.widget.ImageViewBbg;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.List;

public final class AdapterCer<T extends CertificateDOBase> extends BaseAdapter {

  private LayoutInflater _inf;
  private List<T> _listCertificate;
  private Resources _res;
  private View _vPicBg;
  private ImageViewBbg _ivPicBig;

  public AdapterCer(Context mContext, List<T> listCertificate, View vPicBg, ImageViewBbg ivPicBig) {
    this._inf = LayoutInflater.from(mContext);
    this._listCertificate = listCertificate;
    this._res = mContext.getResources();
    this._vPicBg = vPicBg;
    this._ivPicBig = ivPicBig;
  }

  @Override
  public int getCount() {
    return this._listCertificate.size();
  }

  @Override
  public Object getItem(int position) {
    return this._listCertificate.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View v, ViewGroup parent) {
    ViewHolder holder;
    // Rows are recycled: a new view gets its holder stored as the tag, and a reused one recovers
    // it.
    if (v == null) {
      holder = new ViewHolder();

      v = this._inf.inflate(R.layout.certificate_item, null);
      v.setTag(holder);

      holder.tvName = (TextView) v.findViewById(R.id.ci_tv_cer);
      holder.tvTime = (TextView) v.findViewById(R.id.ci_tv_time);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    final T certificateDO = this._listCertificate.get(position);
    holder.tvName.setText(certificateDO.getName());
    StringBuilder sbTime = new StringBuilder(MyUtils.getDayFull(certificateDO.getBegin())).append(" ~ ");
    // An end of 0 or less is shown as the permanent string after "begin ~ ".
    if (certificateDO.getEnd() > 0) {
      sbTime.append(MyUtils.getDayFull(certificateDO.getEnd()));
    } else {
      sbTime.append(this._res.getString(R.string.permanent));
    }
    holder.tvTime.setText(sbTime);

    // The listener is reset on every bind so a recycled row opens the certificate now at this
    // position, not the one it first showed.
    v.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AdapterCer.this._vPicBg.setVisibility(View.VISIBLE);
        AdapterCer.this._ivPicBig.setVisibility(View.VISIBLE);
        // The first picture is shown at once; for example "a,b,c" gives three entries and posiMax
        // 2.
        final String[] pics = certificateDO.getPic().split(",");
        previewPic(pics[0]);
        if (pics.length > 1) {
          final int posiMax = pics.length - 1;
          // The press x and position live in this listener, so each tap restarts at the first
          // picture.
          AdapterCer.this._ivPicBig.setOnTouchListener(new View.OnTouchListener() {
            private float mPosX;
            private int posi = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
              switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  mPosX = event.getX();
                  break;
                case MotionEvent.ACTION_UP: {
                  float xChange = event.getX() - mPosX;
                  // A horizontal move of more than 120 px between down and up changes the picture,
                  // wrapping at both ends. With posiMax 2, a left swipe from 2 goes to 0 and a
                  // right swipe from 0 goes to 2; smaller moves do nothing.
                  if (xChange < -120) {//左滑，下一张
                    if (posi < posiMax) {
                      ++posi;
                    } else {
                      posi = 0;
                    }
                    previewPic(pics[posi]);
                  } else if (xChange > 120) {//右滑，前一张
                    if (posi > 0) {
                      --posi;
                    } else {
                      posi = posiMax;
                    }
                    previewPic(pics[posi]);
                  }
                }
                case MotionEvent.ACTION_MOVE:
                default:
                  break;
              }
              // Returning true consumes every touch event on the big image.
              return true;
            }
          });
        } else {
          // Clearing the listener stops a swipe handler left from an earlier multi-picture
          // certificate from cycling its old pictures.
          AdapterCer.this._ivPicBig.setOnTouchListener(null);
        }
      }
    });
    return v;
  }

  private void previewPic(String pic) {
    this._ivPicBig.setImagePrivate(new String[]{"ce"}, pic, true);
  }

  private class ViewHolder {

    TextView tvName;
    TextView tvTime;
  }
}
