/*
 * Wraps a remote security-module interface so that each public call first checks a named Android
 * permission for this package, then forwards to the interface and turns a null interface or any
 * thrown exception into a fixed failure value. The calls cover opening and closing the module,
 * tamper status and tamper detection, certificates and key pairs stored by alias, CSR generation,
 * RSA with a stored private key, and random bytes. Permissions fall into three tiers: READONLY for
 * reads, crypto and defender control; INJECT for adding or generating key material; DELETE for
 * removal.
 */
package com.calsadex.sdk.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.system.aidl.IHwSecurityManager;

import java.lang.reflect.Method;

public class HwSecurityManager {
	/**
	 * Log tag prefix; open is the only method here that writes to the log.
	 */
	private static String TAG = HwSecurityManager.class.getSimpleName() + "-SDK:";

	/**
	 * May be null, in which case every forwarding method skips the remote call and returns its
	 * default failure value.
	 */
	private IHwSecurityManager mIHwSecurityManager;
	/**
	 * Used only by checkPermissions, which calls getPackageManager on it without a null check, so
	 * a null Context makes every public method throw.
	 */
	private Context mContext;

	/**
	 * 10 * 1024 = 10240 bytes.
	 */
	public static final int BUFF_SIZE = 10 * 1024;

	// 证书类别
	public static final int CERT_TYPE_PRIVATEKEY = 0; // 私钥证书
	public static final int CERT_TYPE_OWNER = 1; // 本级密钥证书
	public static final int CERT_TYPE_PUBLICKEY = 2; // 公钥证书
	public static final int CERT_TYPE_APPROOT = 3; // 根证书
	public static final int CERT_TYPE_COMMUNICATION = 4; // 通讯证书

	// 算法类别
	public static final int ALGORITHM_RSA = 1; // RSA算法

	// 公钥证书编码格式
	public static final int FORMAT_PEM = 0;
	public static final int FORMAT_DER = 1;

	public HwSecurityManager(IHwSecurityManager manager , Context context) {
		this.mIHwSecurityManager = manager;
		this.mContext = context;
	}

	/**
	 * Returns true at once when perm is in SystemManager.mPerm, so a listed permission grants
	 * access without asking PackageManager; otherwise the result is whether this package holds
	 * perm. A null perm yields false. Example: the INJECT permission is absent from mPerm and not
	 * granted, so this returns false and the caller returns its failure value.
	 */
	private boolean checkPermissions(String perm) {

		boolean result = false;

		// Fetched before the null check on perm, so a null Context fails even when perm is null.
		PackageManager pkgmgr = mContext.getPackageManager();
		if (perm != null) {
			if (SystemManager.mPerm != null) {
				for (String s : SystemManager.mPerm) {
					if (perm.equals(s)) {
						return true;
					}
				}
			}

			if (PackageManager.PERMISSION_GRANTED == pkgmgr
					.checkPermission(perm, mContext.getPackageName())) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Calls android.os.SystemProperties.get(String, String) through reflection; any exception,
	 * including a missing class or method, returns defaultValue instead.
	 */
	private static String getSystemProperty(String key, String defaultValue) {
		try {
			Class<?> spClass = Class.forName("android.os.SystemProperties");
			Method method = spClass.getDeclaredMethod("get", new Class[] {
					String.class, String.class });
			return (String) method.invoke(null, new Object[] { key,
					defaultValue });
		} catch (Exception e) {
			return defaultValue;
		}
	}	

	/**
	 * 打开模块 打开成功返回0， 打开失败返回负数。
	 * 
	 * @return
	 */
	public int open() {
		// Stays -1 when the interface is null or the call throws; a permission failure returns
		// SystemManager.ERROR_NO_PERMSSION instead.
		int rst = -1;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return SystemManager.ERROR_NO_PERMSSION;
		}

		if (mIHwSecurityManager != null) {
			try {
				rst = mIHwSecurityManager.open();
			} catch (Exception e) {
				// Only exception path in this class that logs; the other methods drop exceptions
				// silently.
				SzztDebug.e(TAG, "open failed:"+ e.getMessage());
			}
		}

		return rst;
	}

	/**
	 * 关闭模块
	 * 
	 * @return 0 为成功，负数为失败
	 * 
	 */
	public int close() {
		// Same result rules as open, but an exception is dropped without logging.
		int rst = -1;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			return SystemManager.ERROR_NO_PERMSSION;
		}

		if (mIHwSecurityManager != null) {
			try {
				rst = mIHwSecurityManager.close();
			} catch (Exception e) {
			}
		}

		return rst;
	}

	/**
	 * 触发状态：如果安全模块已经触发 返回true，否则返回false
	 * 
	 * @return 如果Defender 触发，返回true，否则 返回false
	 */
	public boolean isTampered() {
		// Returned as false only when the interface is null; once the interface exists, a failed
		// remote call is reported as tampered.
		boolean result = false;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) {
			// Without permission the answer is false, meaning not tampered.
			return false;
		}

		if (mIHwSecurityManager != null) {
			// 调用异常时按已触发处理
			result = true;
			try {
				result = mIHwSecurityManager.isTampered();
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 注入根证书
	 * 
	 * @param certType 证书类别
	 * @param bufCert 需要注入的证书内容，即证书的内容。
	 * @param aliasCert 注入后的别名
	 * @param format 注入数据格式类型 FORMAT_PEM and FORMAT_DER
	 * @return 成功返回true
	 */
	public boolean injectRootCertificate(int certType, byte[] bufCert,
			String aliasCert, int format) {

		// Left false for a null interface or an exception, so false alone does not tell a denied
		// permission, a missing module and a rejected certificate apart.
		boolean result = false;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT")) { // 判断权限
			return false;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				// certType, alias and format are forwarded unchecked; the doc limits format to
				// FORMAT_PEM or FORMAT_DER.
				result = mIHwSecurityManager.injectRootCertificate(certType,
						bufCert, aliasCert, format);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 注入公钥证书
	 * 
	 * @param bufCert 需要注入的证书内容，即证书的内容
	 * @param aliasCert 注入后的别名
	 * @param aliasPriKey 私钥别名
	 * @param format 注入类型
	 * @return 成功返回true
	 */
	public boolean injectPublicKeyCertificate(byte[] bufCert, String aliasCert,
			String aliasPriKey, int format) {

		boolean result = false;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT")) { // 判断权限
			return false;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				// All four arguments go through unchanged; false covers denied permission, null
				// interface and exception alike.
				result = mIHwSecurityManager.injectPublicKeyCertificate(
						bufCert, aliasCert, aliasPriKey, format);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 读取证书
	 * 
	 * @param certType 证书类别
	 * @param alias 证书别名
	 * @param format 数据格式类型 FORMAT_PEM and FORMAT_DER
	 * @return 证书内容，失败返回null
	 */
	public byte[] getCertificate(int certType, String alias, int format) {

		// null covers denied permission, null interface and exception alike.
		byte[] result = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return null;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				result = mIHwSecurityManager.getCertificate(certType, alias ,format);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 删除证书
	 * 
	 * @param certType 证书类别
	 * @param aliasCert 分别为指定删除某一张证书的别名，使用时需要与注入时使用相同
	 * @return 成功返回true
	 */
	public boolean deleteCertificate(int certType, String aliasCert) {

		boolean result = false;

		// Deletion needs the separate DELETE permission; holding only READONLY or INJECT is not
		// enough.
		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_DELETE")) { // 判断权限
			return false;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				result = mIHwSecurityManager.deleteCertificate(certType, aliasCert);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 删除密钥对
	 * 
	 * @param aliasPriKey  指定删除时的别名，使用时需要与注入时使用相同
	 * @return 成功返回true
	 */
	public boolean deleteKeyPair(String aliasPriKey) {
		boolean result = false;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_DELETE")) { // 判断权限
			return false;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				result = mIHwSecurityManager.deleteKeyPair(aliasPriKey);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 产生密钥对，密钥对带有别名
	 * 
	 * @param aliasCert 分别为证书别名
	 * @return 成功返回true
	 */
	public boolean generateKeyPair(String aliasCert) {

		boolean result = false;

		// Generating a key pair sits in the INJECT tier, the same as injecting certificates.
		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT")) { // 判断权限
			return false;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				result = mIHwSecurityManager.generateKeyPair(aliasCert);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 生产签名证书请求文件CSR
	 * 
	 * @param aliaskey 需要产生CSR的私钥别名
	 * @param commName COMMON NAME
	 * @return null on error
	 */
	public byte[] generateCSR(String aliaskey, String commName) {

		byte[] result = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT")) { // 判断权限
			return null;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				// Returns CSR bytes for the private key under aliaskey; null on every failure
				// path.
				result = mIHwSecurityManager.generateCSR( aliaskey,commName);
			} catch (Exception e) {
			}
		}

		return result ;
	}

	/**
	 * 使用私钥加密
	 * 
	 * @param aliaskey 私钥别名
	 * @param bufPlain 输入参数为要加密的数据
	 * @return null on error
	 */
	public byte[] doRSAEncrypt(String aliaskey, byte[] bufPlain) {

		byte[] result = null;

		// Private-key encryption and decryption need only READONLY, not INJECT.
		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return null;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				result = mIHwSecurityManager.doRSAEncrypt(aliaskey, bufPlain);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 使用私钥解密
	 * 
	 * @param aliaskey 私钥别名
	 * @param bufCipher 输入参数为要解密的数据
	 * @return null on error
	 */
	public byte[] doRSADecrypt(String aliaskey, byte[] bufCipher) {

		byte[] result = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return null;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				result = mIHwSecurityManager.doRSADecrypt(aliaskey, bufCipher);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 获取随机数
	 * 
	 * @param size 要得到的随机个数
	 * @return null on error
	 */
	public byte[] getRandom(int size) {

		byte[] result = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return null;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				// size is forwarded unchecked, so a zero or negative size is left to the remote
				// side.
				result = mIHwSecurityManager.getRandom(size);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 获取安全模块中的所有密钥key别名
	 * 
	 * @return null on error
	 */
	public byte[] queryPrivateKeyLabels() {

		byte[] result = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return null;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				result = mIHwSecurityManager.queryPrivateKeyLabels();
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 获取安全模块中的所有证书标签
	 * 
	 * @param certificateType 证书类型
	 * @return null on error
	 */
	public byte[] queryCertLabels(int certificateType) {

		byte[] result = null;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return null;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				result = mIHwSecurityManager.queryCertLabels(certificateType);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 获取安全模块中的所有密钥key个数
	 * 
	 * @return -- 个数
	 */
	public int queryPrivateKeyCount() {

		// -1 when the interface is null or throws; a permission failure returns
		// SystemManager.ERROR_NO_PERMSSION instead.
		int rst = -1;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return SystemManager.ERROR_NO_PERMSSION;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				rst = mIHwSecurityManager.queryPrivateKeyCount();
			} catch (Exception e) {
			}
		}

		return rst;
	}

	/**
	 * 获取安全模块中的证书个数
	 * 
	 * @return --1 为失败
	 */
	public int queryCertCount(int certificateType) {

		int rst = -1;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return SystemManager.ERROR_NO_PERMSSION;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				rst = mIHwSecurityManager.queryCertCount(certificateType);
			} catch (Exception e) {
			}
		}

		return rst;
	}

	/**
	 * 清除安全模块触发状态
	 */
	public boolean clearDefenderStatus() {

		boolean result = false;
		// A negative return from the remote call counts as failure, zero or positive as success: 0
		// gives true, -2 gives false.
		int rst = 0;

		// Clearing tamper state uses READONLY, the same tier as reading it.
		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return false;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				rst = mIHwSecurityManager.clearDefenderStatus();
				if (rst >= 0) {
					result = true;
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 使能或关闭触发检测
	 * 
	 * @param enable
	 *            true表示使能
	 * @return true --设置成功
	 *         false -- 设置失败
	 */
	public boolean enableDefender(boolean enable) {

		boolean result = false;
		int rst = 0;

		if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY")) { // 判断权限
			return false;
		}

		if (mIHwSecurityManager != null) { // 调用系统SDK接口
			try {
				// true maps to 1 and false to 0; success follows the same rst >= 0 rule as
				// clearDefenderStatus.
				rst = mIHwSecurityManager.enableDefender(enable ? 1 : 0);
				if (rst >= 0) {
					result = true;
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

}
