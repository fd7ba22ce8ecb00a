package com.calsadex.sdk.device.card;

import android.graphics.Bitmap;

import com.calsadex.sdk.device.Device;

/**
 * Subclasses get mType 8.
 */
public abstract class IDCardReader extends Device {
	public final static String TAG = IDCardReader.class.getSimpleName();

	/**
	 * 读身份证回调接口
	 */
	public interface OnIDCardListener {
		/**
		 * @param status
		 * 		读卡情况
		 */
		void onNotify(int status);
	}

	public IDCardReader() {
		super();
		mType = 8;
	}

	/**
	 * Holds the raw data together with the decoded text fields and the photo bitmap.
	 */
	public static class IDCardInfo {
		public byte[] data;// 原始数据

		public String name;  /**< 姓名 */
		public String sex;   /**< 性别 */
		public String nation;/**< 国籍 */
		public String brithDay;/**< 出生日期 */
		public String sina;   /**< 签发机关 */
		public String startTime;/**< 起始日期 */
		public String endTime;/**< 终止日期 */
		public String idCardNo;/**< 身份证号码 */
		public String address;/**< 通讯地址 */
		
		public Bitmap bitmap; /**< 照片 */
	}

	/**
	 * 打开设备
	 * @return
	 * 		0:  SUCCESS
	 */
	public abstract int open(byte[] key, int length);
	
	/**
	 * 取消读卡
	 * @return
	 */
	public abstract int cancle();

	/**
	 * 异步获取身份证数据
	 * @param timeout
	 * @param listener
	 */
	public abstract void readCard(int timeout, OnIDCardListener listener);

	/**
	 * 同步等待获取身份证数据
	 * @return
	 */
	public abstract IDCardInfo getCardInfo();
	
	/**
	 * Overload that takes a caller array and returns an int, while the no-argument form returns an
	 * IDCardInfo.
	 */
	public abstract int getCardInfo(byte[] data);
	
	/**
	 * 关闭身份证阅读器
	 * @return
	 */
	@Override
	public abstract int close();
}
