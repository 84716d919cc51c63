/*
 * A radio-button block that reports one of two stat types: 1 when the finished option is checked
 * and 0 otherwise. The choice lives in a static flag, so every instance shares it and a newly
 * built one restores it into its button.
 */
package com.seldevan.manage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.seldevan.cons.RqStatType;
import com.vellerix.manage.R;

/**
 * 查询数据的选择项
 */
public final class WdSupplyStatType extends LinearLayout implements RqStatType {
	private static boolean _isGotGoods;
	private RadioButton _rbGotGoods;

	public WdSupplyStatType(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.supply_wd_stat_type,
				this, true);
		_rbGotGoods = (RadioButton) findViewById(R.id.swst_rb_finish);
		// Checked before any listener is attached, so restoring the state fires no callback.
		if (_isGotGoods) {
			_rbGotGoods.setChecked(true);
		}
	}

	public interface OnStatTypeChangedListener {
		/** 统计类型改变 */
		void onStatTypeChanged(byte type);
	}

	public void setOnStatTypeChangedListener(final OnStatTypeChangedListener listener) {
		_rbGotGoods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The static flag changes before the listener reads it back through getStatType.
				_isGotGoods = isChecked;
				listener.onStatTypeChanged(getStatType());
			}
		});
	}

	public byte getStatType() {
		return _isGotGoods ? (byte) 1 : 0;
	}
}
