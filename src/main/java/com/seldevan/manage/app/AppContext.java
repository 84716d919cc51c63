/*
 * App-wide constants and the single configuration object that BbgApplication hands to its base
 * class.
 */
package com.seldevan.manage.app;

/**
 * APP管家类 数据
 */
public final class AppContext {

	public static final BbgConfig config = new UtilsBbg();

	/** 请求类型 */
	public static final byte RQ_T = 3;	
	/** 当天毫秒 数 */
	public static final long DAY_LENGTH = 24 * 60 * 60 * 1000;	
	/** 店务通提示验收第一提示的时间间隔，天 */
	public static final int DAY_NOTICE_MANAGER = 7;	
	/** 店务通提示验收第2提示的时间间隔，天 */
	public static final int DAY_NOTICE_MANAGER_FRONT_LINE = 10;
	/** 商户的标签 */
	public static final byte DPM_TYPE = (byte) -1;
	/** 机构类型 */
	public static final byte ORG_TYPE = 0;
	/**
	 * 资质 图片 最大大小 400K字节
	 */
	public static final int MAX_PIC_SIZE_CE = 40 * 1024 * 10;
	/**
	 * 资质图片本地存放地址
	 */
	public final static String PATH_PIC_CERTIFICATE = "ce";

	public final static String PATH_PIC_FEEDBACK = "fb";

}
