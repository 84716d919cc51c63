/*
 * A compound view that inflates a layout of goods-category check boxes and turns their states into
 * one int bitmask and back. The constructor looks up every box, and getCtg and setCtg then rely on
 * those lookups. getCtg ORs a separate bit into the result for each checked box, and setCtg sets
 * every box using the same bit getCtg uses for it. The 25 boxes take bits 0x1 through 0x1000000,
 * one bit each, so no bit above 0x1000000 is ever produced and setCtg does not read any.
 */
package com.seldevan.ct.supply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.seldevan.common.util.MyUtils;
import com.vellerix.manage.R;

/**
 * 商品类型组件
 */
public final class WdSupplyCtg extends LinearLayout {
	/**
	 * 蔬菜
	 */
	private CheckBox cbVegetable;
	/**
	 * 水果
	 */
	private CheckBox cbFruit;

	/**
	 * 新鲜肉
	 */
	private CheckBox cbFreshMeat;

	/**
	 * 新鲜猪牛羊肉
	 */
	private CheckBox cbFreshBeefMutton;
	/**
	 * 水产
	 */
	private CheckBox cbAquatic;
	/**
	 * 新鲜肉-其他
	 */
	private CheckBox cbFreshMeatOther;
	/**
	 * 冻肉(带进口肉等)
	 */

	private CheckBox cbFrozenMeat;
	/**
	 * 主食
	 */
	private CheckBox cbStapleFood;
	/**
	 * 副食
	 */
	private CheckBox cbNonStapleFood;
	/**
	 * 豆制品
	 */
	private CheckBox cbBean;

	/**
	 * This box has no label of its own here; it is stored and read as bit 0x200000 by getCtg and
	 * setCtg.
	 */
	private CheckBox cbFoodHalf;

	/**
	 * 米面粮油
	 */
	private CheckBox cbNoodle;
	/**
	 * 餐具
	 */
	private CheckBox cbTableware;
	/**
	 * 调料类
	 */
	private CheckBox cbSeasoning;
	/**
	 * 饮料类
	 */
	private CheckBox cbBeverage;
	/**
	 * 食用油
	 */
	private CheckBox cbOil;
	/**
	 * 鸡蛋
	 */
	private CheckBox cbEgg;
	/**
	 * 奶类
	 */
	private CheckBox cbMilk;

	/**
	 * 酱类
	 */
	private CheckBox cbSauce;

	/**
	 * 即食食品
	 */
	private CheckBox cbImmFood;
	/**
	 * 食品添加剂
	 */
	private CheckBox cbFoodAdditive;

	/**
	 * 腌制品
	 */
	private CheckBox cbPickles;

	/**
	 * 预制菜
	 */
	private CheckBox cbPreMadeDishes;
	/**
	 * 其他食品原料
	 */
	private CheckBox cbOtherIngredient;
	/**
	 * 其他
	 */
	private CheckBox cbOther;

	/**
	 * Inflates the layout into this view and binds all 25 boxes. An id missing from the layout
	 * leaves its field null, and the later getCtg or setCtg call then throws a
	 * NullPointerException.
	 */
	public WdSupplyCtg(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// With a root and attachToRoot set to true, inflate returns the root itself, so rl is this
		// view and each lookup searches the inflated children.
		View rl = LayoutInflater.from(context).inflate(R.layout.supply_wd_ctg, this, true);

		cbVegetable = rl.findViewById(R.id.sda_cb_vegetable);
		cbFruit = rl.findViewById(R.id.sda_cb_fruit);

		cbFreshMeat = rl.findViewById(R.id.sda_cb_fresh_meat);

		cbFreshBeefMutton = rl.findViewById(R.id.sda_cb_fresh_beef_mutton);

		cbAquatic = rl.findViewById(R.id.sda_cb_aquatic);
		cbFreshMeatOther = rl.findViewById(R.id.sda_cb_fresh_meat_other);

		cbFrozenMeat = rl.findViewById(R.id.sda_cb_frozen_meat);

		cbStapleFood = rl.findViewById(R.id.sda_cb_staple_food);
		cbNonStapleFood = rl.findViewById(R.id.sda_cb_non_staple_food);
		cbBean = rl.findViewById(R.id.sda_cb_bean);
		cbFoodHalf = rl.findViewById(R.id.sda_cb_food_half);

		cbNoodle = rl.findViewById(R.id.sda_cb_noodle);
		cbTableware = rl.findViewById(R.id.sda_cb_tableware);
		cbSeasoning = rl.findViewById(R.id.sda_cb_seasoning);
		cbBeverage = rl.findViewById(R.id.sda_cb_beverage);
		cbOil = rl.findViewById(R.id.sda_cb_oil);

		cbEgg = rl.findViewById(R.id.sda_cb_egg);
		cbMilk = rl.findViewById(R.id.sda_cb_milk);

		cbSauce = rl.findViewById(R.id.sda_cb_sauce);
		cbImmFood = rl.findViewById(R.id.sda_cb_imm_food);

		cbFoodAdditive = rl.findViewById(R.id.sda_cb_food_additive);

		cbPickles = rl.findViewById(R.id.sda_cb_pickles);
		cbPreMadeDishes = rl.findViewById(R.id.sda_cb_pre_made_dishes);

		cbOtherIngredient = rl.findViewById(R.id.sda_cb_other_ingredient);

		cbOther = rl.findViewById(R.id.sda_cb_other);
	}

	/**
	 * Starts from 0 and ORs in one bit per checked box. No two boxes share a bit, so the order of
	 * the tests does not matter and no box can hide another. Example: with only vegetable and
	 * fruit checked, the result is 0x1 | 0x400000 = 0x400001; with nothing checked it returns 0.
	 */
	public int getCtg() {
		int ctg = 0;
		if (cbVegetable.isChecked())
			ctg = ctg | 0x1;
		// Bits do not follow the order of the boxes: fruit takes 0x400000 while its neighbours use
		// low bits. A new category therefore needs a bit no box uses yet (0x2000000 and above are
		// free), not simply the next one in sequence.
		if (cbFruit.isChecked())
			ctg = ctg | 0x400000;

		if (cbFreshMeat.isChecked())
			ctg = ctg | 0x8;

		if (cbFreshBeefMutton.isChecked())
			ctg = ctg | 0x800000;

		if (cbAquatic.isChecked())
			ctg = ctg | 0x20;
		if (cbFreshMeatOther.isChecked())
			ctg = ctg | 0x1000000;

		if (cbFrozenMeat.isChecked())
			ctg = ctg | 0x10;

		if (cbStapleFood.isChecked())
			ctg = ctg | 0x2;
		if (cbNonStapleFood.isChecked())
			ctg = ctg | 0x4;
		if (cbBean.isChecked())
			ctg = ctg | 0x40;

		if (cbFoodHalf.isChecked())
			ctg = ctg | 0x200000;


		if (cbNoodle.isChecked())
			ctg = ctg | 0x80;

		if (cbTableware.isChecked())
			ctg = ctg | 0x100;

		if (cbSeasoning.isChecked())
			ctg = ctg | 0x800;

		if (cbBeverage.isChecked())
			ctg = ctg | 0x400;
		
		if (cbOil.isChecked())
			ctg = ctg | 0x1000;
		
		if (cbEgg.isChecked())
			ctg = ctg | 0x2000;
		
		if (cbMilk.isChecked())
			ctg = ctg | 0x4000;
		if (cbSauce.isChecked())
			ctg = ctg | 0x8000;

		if (cbImmFood.isChecked())
			ctg = ctg | 0x10000;

		if (cbFoodAdditive.isChecked())
			ctg = ctg | 0x80000;

		if (cbPickles.isChecked())
			ctg = ctg | 0x20000;

		if (cbPreMadeDishes.isChecked())
			ctg = ctg | 0x40000;

		if (cbOtherIngredient.isChecked())
			ctg = ctg | 0x100000;
		// Any mask changed in this method must be changed to the same value in setCtg, which reads
		// each box back from the bit used here.
		if (cbOther.isChecked())
			ctg = ctg | 0x200;

		return ctg;
	}

	/**
	 * Sets every box, checked or not, so boxes set by an earlier value are cleared rather than
	 * left over. Each box is passed the same mask getCtg uses for it, so the two methods have to
	 * be edited together.
	 */
	public void setCtg(int ctg) {
		cbVegetable.setChecked(MyUtils.and(ctg, 0x1));

		cbFruit.setChecked(MyUtils.and(ctg, 0x400000));

		cbFreshMeat.setChecked(MyUtils.and(ctg, 0x8));

		cbFreshBeefMutton.setChecked(MyUtils.and(ctg, 0x800000));

		cbAquatic.setChecked(MyUtils.and(ctg, 0x20));

		cbFreshMeatOther.setChecked(MyUtils.and(ctg, 0x1000000));

		cbFrozenMeat.setChecked(MyUtils.and(ctg, 0x10));

		cbStapleFood.setChecked(MyUtils.and(ctg, 0x2));
		cbNonStapleFood.setChecked(MyUtils.and(ctg, 0x4));
		cbBean.setChecked(MyUtils.and(ctg, 0x40));

		cbFoodHalf.setChecked(MyUtils.and(ctg, 0x200000));

		cbNoodle.setChecked(MyUtils.and(ctg, 0x80));

		cbTableware.setChecked(MyUtils.and(ctg, 0x100));
		cbSeasoning.setChecked(MyUtils.and(ctg, 0x800));

		cbBeverage.setChecked(MyUtils.and(ctg, 0x400));
		cbOil.setChecked(MyUtils.and(ctg, 0x1000));

		cbEgg.setChecked(MyUtils.and(ctg, 0x2000));
		cbMilk.setChecked(MyUtils.and(ctg, 0x4000));

		cbSauce.setChecked(MyUtils.and(ctg, 0x8000));

		cbImmFood.setChecked(MyUtils.and(ctg, 0x10000));

		cbFoodAdditive.setChecked(MyUtils.and(ctg, 0x80000));

		cbPickles.setChecked(MyUtils.and(ctg, 0x20000));

		cbPreMadeDishes.setChecked(MyUtils.and(ctg, 0x40000));

		cbOtherIngredient.setChecked(MyUtils.and(ctg, 0x100000));

		cbOther.setChecked(MyUtils.and(ctg, 0x200));
	}
}
