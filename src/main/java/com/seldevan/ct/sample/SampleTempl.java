/*
 * Byte flags for sample label printing: the canteen template switch, the grams mode (SAMPLE_G_FIX
 * 0 or SAMPLE_G_REAL 2) and label content bits 4, 8, 16 and 32.
 */
package com.seldevan.ct.sample;

public interface SampleTempl {
	/**
	 * 使用食堂打印的模板(为打印标签做设置准备)
	 */
	byte SAMPLE_PRINT_BY_CANTEEN = 1;

	/**
	 * 整个订单所有打印标签都包含的信息
	 */
	byte SAMPLE_LABEL_SIMPLE = 0;
	byte SAMPLE_G_FIX = 0;
	/**
	 * 可以选择克数，label中有g显示
	 */
	byte SAMPLE_G_REAL = 2;
	/**
	 * 打印标签中包含标题（第x日）
	 */
	byte SAMPLE_LABEL_TITLE = 16;
	/**
	 * 打印标签中包含有效日期
	 */
	byte SAMPLE_LABEL_EXPIRATION = 8;
	/**
	 * 打印标签中包含g数
	 */
	byte SAMPLE_LABEL_G = 4;
	/**
	 * 打印标签中包含责任人
	 */
	byte SAMPLE_LABEL_DESTROY_PEOPLE = 32;

}
