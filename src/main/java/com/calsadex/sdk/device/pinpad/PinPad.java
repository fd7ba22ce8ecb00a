package com.calsadex.sdk.device.pinpad;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;

public abstract class PinPad extends Device {

	public static class Mode {
		/**双倍长密钥*/
		public static final int MODE_3DES = 1;
		/**SM4 国密*/
		public static final int MODE_SM4 = 2;
	}

	public static class KeyType {
		/**pin密钥*/
		public static final int PIN = 0; 
		/**mac密钥*/
		public static final int MAC = 1; 
		/**磁道密钥*/
		public static final int TD = 2; 
		/**主密钥*/
		public static final int MAIN = 3; 
		/**写PTK密钥*/
		public static final int PTK = 4; 

	}

	public static class ALGORITHM {

		/**ECB ENC加密：0x10 - 加密，0x11 - 解密 */
		public static final int ECB_ENCTYPT = 0x10;
		/**ECB ENC加密：0x10 - 加密，0x11 - 解密 */
		public static final int ECB_DECRYPT = 0x11;

		/** CBC加密：0x20 - 加密 */
		public static final int CBC_ENCRYPT = 0x20;
		/** CBC解密：0x21 - 解密 */
		public static final int CBC_DECRYPT = 0x21;

		/** ECB加密：0x40 - 加密，0x41 - 解密 */
		public static final int ECB_ENCRYPT_MAC = 0x40;
		/** ECB加密：0x40 - 加密，0x41 - 解密 */
		public static final int ECB_DECRYPT_MAC = 0x41;

		/** ECB加密：0x80 - 加密，0x81 - 解密 */
		public static final int ECB_ENCRYPT_KEK = 0x80;
		/** ECB加密：0x80 - 加密，0x81 - 解密 */
		public static final int ECB_DECRYPT_KEK = 0x81;
	}


	/**
	 * PinPad类型内置
	 */
	public static final int PINPAD_BUILTIN = 0;
	/**
	 * PinPad类型外置
	 */
	public static final int PINPAD_PLUGGABLE = 1;

	/**
	 * DUKPT密钥
	 */
	public static final int KEY_TYPE_DUKPT = 0;
	/**
	 * TDUKPT密钥
	 */
	public static final int KEY_TYPE_TDUKPT = 1;
	/**
	 * 主密钥
	 */
	public static final int KEY_TYPE_MASTER = 2;
	/**
	 * 公钥
	 */
	public static final int KEY_TYPE_PUBLIC = 3;
	/**
	 * Fix（DES） 密钥
	 */
	public static final int KEY_TYPE_FIX = 4;

	/**
	 * mac算法ISO/X9.9
	 */
	public static final int MAC_TYPE_X99 = 1;
	/**
	 * mac算法ANSI X9.19
	 */
	public static final int MAC_TYPE_X919 = 2;
	/**
	 * mac算法ANSI CBC
	 */
	public static final int MAC_TYPE_CBC = 3;
	/**
	 * mac算法中国银联CUP
	 */
	public static final int MAC_TYPE_CUP = 5;

	/**
	 * pin算法IBM3624
	 */
	public static final int PIN_TYPE_IBM3624 = 1;
	/**
	 * pin算法ANSIX98
	 */
	public static final int PIN_TYPE_ANSI98 = 2;
	/**
	 * pin算法ISO9564_0
	 */
	public static final int PIN_TYPE_ISO9564_0 = 3;
	/**
	 * pin算法ISO9564_1
	 */
	public static final int PIN_TYPE_ISO9564_1 = 4;
	/**
	 * pin算法ISO9564_2
	 */
	public static final int PIN_TYPE_ISO9564_2 = 5;
	/**
	 * pin算法ISO9564_3
	 */
	public static final int PIN_TYPE_ISO9564_3 = 6;

	/**
	 * DES加解密
	 */
	public static final int DES_TYPE_DES = 0;
	/**
	 * 3DES加解密
	 */
	public static final int DES_TYPE_DES3 = 1;

	/**
	 * 自定义view需要通过该Key配置SDK为客户自定义的view
	 */
	public static class PinStyle {

		/**
		 * view背景色
		 */
		public static final String BACKGROUND_COLOR = "backGroundColor";
		/**
		 * 信息提示区一的字体颜色
		 */
		public static final String INFO_FIRST_TEXT_COLOR = "infoFirstTextColor";
		/**
		 * 信息提示区一的字体大小
		 */
		public static final String INFO_FIRST_TEXT_SIZE = "infoFirstTextSize";
		/**
		 * 信息提示区二的字体颜色
		 */
		public static final String INFO_SENCOND_TEXT_COLOR = "infoSecondTextColor";
		/**
		 * 信息提示区二的字体大小
		 */
		public static final String INFO_SENCOND_TEXT_SIZE = "infoSecondTextSize";
		/**
		 * 按钮字体颜色
		 */
		public static final String BTN_TEXT_COLOR = "btnTextColor";
		/**
		 * 数字键盘字体大小
		 */
		public static final String BTN_NUM_TEXT_SIZE = "btnNumTextSize"; 
		/**
		 * 功能按钮字体大小
		 */
		public static final String BTN_FUN_TEXT_SIZE = "btnFunTextSize";

		/**
		 * 数字键盘正常状态颜色
		 */
		public static final String BTN_NUM_NOR_COLOR = "btnNumNormalColor";
		/**
		 * 数字键盘按下状态颜色
		 */
		public static final String BTN_NUM_PRE_COLOR = "btnNumPreColor";
		/**
		 * 功能模块确认按钮正常状态颜色
		 */
		public static final String BTN_OK_NOR_COLOR = "btnOKNormalColor";
		/**
		 * 功能模块确认按钮按下状态颜色
		 */
		public static final String BTN_OK_PRE_COLOR = "btnOKPreColor"; 
		/**
		 * 功能模块删除按钮正常状态颜色
		 */
		public static final String BTN_DELETE_NOR_COLOR = "btnDeleteNormalColor"; 
		/**
		 * 功能模块删除按钮按下状态颜色
		 */
		public static final String BTN_DELETE_PRE_COLOR = "btnDeletePreColor";

		/**
		 * 功能模块取消按钮正常状态颜色
		 */
		public static final String BTN_CANCEL_NOR_COLOR = "btnCancelNormalColor";
		/**
		 * 功能模块取消按钮按下状态颜色
		 */
		public static final String BTN_CANCEL_PRE_COLOR = "btnCancelPreColor";

		/**
		 * 自定义view类型
		 */
		public static final String CUSTOM_VIEW_TYPE = "customViewType";

	}

	/**
	 * 在线PIN输入结果接口
	 */
	public interface OnInputResultListener {
		/**
		 * 回调监听函数
		 * @param result  执行结果
		 * @param pinBlock PIN数据
		 */
		void onInputResult(int result, byte[] pinBlock);
	}

	/**
	 * 密钥灌装结果接口
	 */
	public interface OnSendKeyListerner {
		/**
		 * 回调监听函数
		 * @param result 执行结果
		 */
		void onSendKey(int result);
	}

	/**
	 * 加密键盘类构造函数
	 */
	public PinPad() {
		mType = 5;
	}

	/**
	 * 打开加密键盘设备，设备在使用该API前必须使用
	 * @param keyListerner 密钥灌装结果接口
	 * @return 打开成功则返回值为0
	 */
	public abstract int open(OnSendKeyListerner keyListerner);

	/**
	 * 密钥灌装
	 * @param keyType 密钥类型
	 * @param mkeyID 主密钥索引
	 * @param ukeyID 目标密钥索引
	 * @param ukey 目标密钥数据
	 * @param checkValue 用于密钥校验的数据
	 * @param checkLen 用于密钥校验的数据长度
	 * @return 成功则返回值为0
	 */
	public abstract int updateUserKey(int keyType, int mkeyID, int ukeyID,
									  byte[] ukey, byte[] checkValue, int checkLen);

	/**
	 * 密钥灌装
	 * @param keyType 密钥类型
	 * @param mkeyID 主密钥索引
	 * @param ukeyID 目标密钥索引
	 * @param ukey 目标密钥数据
	 * @return 成功则返回值为0
	 */
	public abstract int updateUserKey(int keyType, int mkeyID, int ukeyID,
									  byte[] ukey);

	/**
	 * 主密钥灌装
	 * @param mkeyID 主密钥索引
	 * @param ukey 主密钥数据
	 * @param checkValue 用于密钥校验的数据
	 * @return 成功则返回值为0
	 */
	public abstract int updateMasterKey(int mkeyID, byte[] ukey,
										byte[] checkValue);

	/**
	 * 主密钥灌装
	 * @param mKeyType 主密钥类型
	 * @param mkeyID 主密钥索引
	 * @param encKey 主密钥数据
	 * @param checkVal 用于密钥校验的数据
	 * @param keyType 密钥类型
	 * @return 成功则返回值为0
	 */
	public abstract int updateMasterKey(int mKeyType, int mkeyID,
										byte[] encKey, byte[] checkVal, int keyType);

	/**
	 * 检测是否存在密钥
	 * @param mkeyID 密钥索引
	 * @param ukeyID 用户密钥索引
	 * @param keyType 预留
	 * @return 存在密钥时，则返回值为0
	 */
	public abstract int isKeyExist(int mkeyID, int ukeyID, int keyType);

	/**
	 * 读终端号
	 * @return 获取到的终端号，调用错误或失败均返回null
	 */
	public abstract byte[] getSerialNo();

	/**
	 * 读取密钥校验
	 * @param keyType 密钥类型
	 * @param masterKeyIndex 主密钥索引
	 * @param keyIndex 密钥索引
	 * @return 获取到的密钥校验数据，调用错误或失败则返回null
	 */
	public abstract byte[] getKCV(int keyType, int masterKeyIndex, int keyIndex);

	/**
	 * 更新公钥
	 * @param mkeyID 目标公钥索引
	 * @param msgType 消息类型
	 * @param data 消息数据
	 * @param dataLen 消息数据长度
	 * @return 成功则返回值为0
	 */
	public abstract int updatePTK(int mkeyID, byte[] msgType, byte[] data,
								  int dataLen);

	/**
	 * 计算mac
	 * @param keyType 密钥类型
	 * @param dataIn 待计算的数据
	 * @param iv 向量
	 * @param algorithm 算法
	 * @param key 密钥
	 * @param keyLen 密钥长度
	 * @return 执行结果
	 */
	public abstract int calculateMac(int keyType, byte[] dataIn, byte[] iv,
									 int algorithm, byte[] key, int keyLen);

	/**
	 * 计算MAC
	 * @param keyID 密钥索引
	 * @param dataIn 待计算的数据
	 * @param dataInLen 待计算的数据长度
	 * @param macOut （OUT）读取到的计算结果
	 * @return 成功则返回值为0
	 */
	public abstract int calculateMac(int keyID, byte[] dataIn, int dataInLen, byte[] macOut);

	/**
	 * 联机PIN计算PinBlock
	 * @param pinAlgorithm pin算法
	 * @param cardID 生成pinblock所需要使用的账号信息，ISO0为6B（卡号后12位），其他算法为16B（卡号后12位+不足位补零）
	 * @param cardIDLen 卡号的len
	 * @param mKeyID 主密钥索引
	 * @param ukeyID 目标密钥索引
	 * @param timeOut 等待超时(ms) 0：/不设置，不超时等待
	 * @param listener PIN输入结果接口
	 */
	public abstract void calculatePinBlock(int pinAlgorithm, byte[] cardID,
										   int cardIDLen,  int mKeyID, int ukeyID, int timeOut,
										   OnInputResultListener listener);

	/**
	 * 联机PIN计算PinBlock
	 * @param pinAlgorithm pin算法
	 * @param cardID 生成pinblock所需要使用的账号信息，ISO0为6B（卡号后12位），其他算法为16B（卡号后12位+不足位补零）
	 * @param cardIDLen 卡号的len
	 * @param timeOut 等待超时(ms) 0：/不设置，不超时等待
	 * @param listener PIN输入结果接口
	 */
	public abstract void calculatePinBlock(int pinAlgorithm, byte[] cardID,
										   int cardIDLen,int timeOut, OnInputResultListener listener);

	/**
	 * 脱机PIN计算PinBlock
	 * @param pinAlgorithm pin算法
	 * @param timeout 等待超时(ms) 0：/不设置，不超时等待
	 * @param enable 开关标志
	 * @param listener PIN输入结果接口
	 */
	public abstract int calculateOfflinePin(int pinAlgorithm, int timeout,
											boolean enable, OnInputResultListener listener);

	/**
	 * 设置密码最大和最小长度
	 * @param pinLimit 密码长度限定
	 * @return 成功则返回值为0
	 */
	public abstract int setPinLimit(byte[] pinLimit);

	/**
	 * 取消进行中的PIN
	 * @return 成功则返回值为0
	 */
	public abstract int cancleInput();

	/**
	 * 确认进行中的PIN，读取pin长度
	 * @return 成功则返回值为0
	 */
	public abstract int confirmInput();

	/**
	 * 在指定pinpad上显示文本。
	 * @param num
	 * @param data 显示的数据
	 * @param enable
	 */
	public abstract int showText(int num, byte[] data, boolean enable);

	/**
	 * 使用PinPad当前加载的密钥，对数据进行加解密
	 * @param edFunc des data endType.<br>
	 * @bit bit[0-3]:0-encryption,1-decryption<br>
	 * @bit bit[4-7]:0-ecb,1-cbc
	 * @param isFixKey 是否使用fix key<br>
	 * @param iv 向量<br>
	 * @param data 输入数据
	 * @param outValue 输出数据
	 * @param keyLen 若采用FIXKEY进行des，则表示使用的索引参数
	 * @return 成功则返回值为0
	 */
	public abstract int encryptData(int edFunc, boolean isFixKey, byte[] iv, byte[] data, byte[] outValue, int keyLen);

	/**
	 * 使用PinPad当前加载的密钥，对数据进行加解密
	 * @param mode des data endType.<br>
	 * @bit bit[0-3]:0-encryption,1-decryption<br>
	 * @bit bit[4-7]:0-ecb,1-cbc
	 * @param keyIndex 密钥索引
	 * @param data 数据<br>
	 * @param input 输入数据
	 * @param output 输出数据
	 * @param outLen 输出数据长度
	 */
	public abstract int encryptData(int mode, int keyIndex, byte[] data, byte[] input, byte[] output, int outLen);

	/**
	 * 使用PinPad当前加载的密钥，对数据进行加解
	 * @param keyIndex 密钥索引
	 * @param data input data
	 * @param output InPutData Encrypted DataBuffer<br>
	 * @return Total length of data
	 */
	public abstract int encryptData(int keyIndex, byte[] data, byte[] output);	

	/**
	 * 自定义加密版UI设置
	 * @param bundle
	 */
	public abstract int setPinViewStyle(Bundle bundle);

}
