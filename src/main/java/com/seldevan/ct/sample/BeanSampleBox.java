/*
 * Summarises one day's meal for sample boxes. For each shop it takes the entries stored under that
 * shop's id, counts them and lists their first fields, and it separately names shops with no
 * entry. Boxes sort by day, then by meal.
 */
package com.seldevan.ct.sample;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.DpmDOInBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BeanSampleBox implements Comparable<BeanSampleBox>{
	private final int day;
	private byte meal;
	private int total;
	private StringBuilder shops, unSample;
	
	/**
	 * Example: shop A (id 5) mapped to [["x"],["y"]] adds "A-2: x、y" and 2 to total. A shop whose
	 * id is absent joins unSample.
	 */
	BeanSampleBox(final int day, final byte meal, final JSONObject joShops, final List<DpmDOInBase> shops){
		this.day= day;
		this.meal= meal;
		this.shops= new StringBuilder();
		this.unSample= new StringBuilder();
		int total= 0;
		for(int i= 0, sz= shops.size(); i< sz; ++i){
			DpmDOInBase dpmDO= shops.get(i);
			JSONArray jaOgs= BbgJSONUtil.getJSONArray(joShops, Long.toString(dpmDO.getId()));
			if(jaOgs!= null){
				int len= jaOgs.length();
				total+= len;
				this.shops.append(dpmDO.getName()).append("-").append(len).append(": ");
				for(int j= 0; j< len; ++j){
					try {
						this.shops.append(jaOgs.getJSONArray(j).get(0)).append("、");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Turns the trailing "、", or the space when a shop has zero entries, into a line
				// break.
				this.shops.replace(this.shops.length()- 1, this.shops.length(), "\n");
			}else
				unSample.append(dpmDO.getName()).append("、");
		}
		// The last line break is cut only when something was counted. If every listed shop had
		// empty arrays, it remains and total stays 0.
		if(total> 0){
			this.shops.delete(this.shops.length()- 1, this.shops.length());
			this.total= total;
		}
		// If every shop had entries, the text is "无" instead of being left empty.
		if(unSample.length()> 0)
			unSample.deleteCharAt(unSample.length()- 1);
		else
			unSample.append("无");
	}
	
	final int getDay(){
		return this.day;
	}
	
	final byte getMeal(){
		return this.meal;
	}
	
	final void setMeal(byte meal){
		this.meal= meal;
	}
	
	final int getTotal(){
		return this.total;
	}
	
	final StringBuilder getShops(){
		return this.shops;
	}
	
	final StringBuilder getUnSample(){
		return this.unSample;
	}
	
	final StringBuilder getMealText(){
		StringBuilder sb= new StringBuilder();
		// Keeps only the month and day part; the month is stored zero-based.
		int day= this.day% 10000;
		sb.append(day/ 100+ 1).append("-").append(day% 100).append(" ");
		// Meal values 1, 2 and 4 get a label, and any other value leaves the text with just the
		// date.
		switch(this.meal){
			case 1:
				sb.append("早餐");
				break;
			case 2:
				sb.append("午餐");
				break;
			case 4:
				sb.append("晚餐");
				break;
		}
		return sb;
	}

	@Override
	public int compareTo(BeanSampleBox o) {
		// Orders by day first, then by meal value, so one day's breakfast sorts before its dinner.
		return this.day> o.day? (1):(this.day< o.day? (-1): this.meal> o.meal? (1):(this.meal== o.meal?(0): (-1)));
	}
}
