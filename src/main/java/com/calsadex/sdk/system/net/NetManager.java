package com.calsadex.sdk.system.net;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.system.aidl.INetManager;

/**
 * Thin wrapper over the INetManager service. Each call returns a fixed failure value (-1, false or
 * null) when the service is absent or the call throws, so callers never see an exception.
 */
public class NetManager {
	public static final int ETHERNET_TYPE_DHCP = 0;
	public static final int ETHERNET_TYPE_STATIC = 1;
	
	private INetManager mINetManager = null;
    private Context mContext;
    private TelephonyManager mTelephonyManager;
	
	public NetManager(INetManager netManager, TelephonyManager telephonyManager) {
		mINetManager = netManager;
		mTelephonyManager = telephonyManager;
	}
	
	/**
	 * 设置以太网是否可用
	 * @param enable
	 * 		true - 可用<br/>
	 * 		false - 不可用
	 * @return
	 * 		服务返回的结果; -1-服务不可用或调用失败
	 */
	public int setEthernetEnable(boolean enable) {
		// -1 means both "no service" and "call threw"; any other value is passed through unchanged
		// from the service.
		int ret = -1;
		if (mINetManager == null) {
			return ret;
		}
		
		try {
			// Any exception from the remote call is discarded, so ret stays at -1.
			ret = mINetManager.setEthernetEnable(enable);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * 设置以太连接类型
	 * @param dhcp_or_ip	0-dhcp; 1-static ip
	 * @return	-1-参数错误或服务不可用
	 */
	public int setConnectionType(int dhcp_or_ip) {
		int ret = -1;
		if (mINetManager == null) {
			return ret;
		} else {
			// Only 0 (DHCP) and 1 (static) reach the service. Any other value returns -1 at once,
			// so here -1 also means a bad argument.
			if (dhcp_or_ip != ETHERNET_TYPE_DHCP 
					&& dhcp_or_ip != ETHERNET_TYPE_STATIC) {
				return ret;
			}
		}
		
		try {
			ret = mINetManager.setConnectionType(dhcp_or_ip);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * 设置以太网静态IP地址
	 *
	 * @param ip		静态IP
	 * @return	结果
	 * 		-1-服务不可用或调用失败
	 */
	public int setStaticIpAddress(String ip) {
		int ret = -1;
		if (mINetManager == null) {
			return ret;
		}
		
		try {
			ret = mINetManager.setStaticIpAddress(ip);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * 设置子网掩码
	 *
	 * @param addrStr	子网要设置的
	 * @return	结果
	 * 		-1-服务不可用或调用失败
	 */
	public int setSubNetMask(String addrStr) {
		int ret = -1;
		if (mINetManager == null) {
			return ret;
		}
		
		try {
			ret = mINetManager.setSubNetMask(addrStr);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * 设置网关
	 *
	 * @param addrStr 	要设置的网关
	 * @return	结果
	 * 		-1-服务不可用或调用失败
	 */
	public int setGatewayAddress(String addrStr) {
		int ret = -1;
		if (mINetManager == null) {
			return ret;
		}
		
		try {
			ret = mINetManager.setGatewayAddress(addrStr);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * 设置DNS
	 *
	 * @param dnsName	要设置的DNS地址
	 * @return	结果
	 * 		-1-服务不可用或调用失败
	 */
	public int setDNSAddress(String dnsName) {
		int ret = -1;
		if (mINetManager == null) {
			return ret;
		}
		
		try {
			ret = mINetManager.setDNSAddress(dnsName);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	
	/**
	 * 设置Apn连接
	 *
	 * @param values 	apn信息集合
	 * @return	结果
	 * 		false	建立连接失败
	 * 		true	连接成功
	 */
	public boolean setApnConnect(ContentValues values) {
		boolean ret = false;
		if (mINetManager == null) {
			return ret;
		}
		
		try {
			ret = mINetManager.setApn(values);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * 设置默认apn
	 * @param apnName apn名字
	 * @return 结果
	 */
	public boolean setDefaultApn(String apnName) {
		boolean ret = false;
		if (mINetManager == null) {
			return ret;
		}
		
		try {
	        // The id field is fixed at 1 and always comes first in the string.
	        int APN_ID = 1;
	        // A null telephony manager or operator string, or one shorter than three characters,
	        // throws inside this try, and the method returns false.
	        String simOperator = mTelephonyManager.getSimOperator();
	        Log.e("NET", "mId-->"+simOperator);	    
	        // 格式: id&&&&apn&&&&mcc&&&&mnc
	        String setApn = APN_ID + "&&&&";
	        setApn += apnName + "&&&&";
	        // The operator string is split into its first three characters and the rest, two or
	        // three. For example, "46000" with apnName "cmnet" gives "1&&&&cmnet&&&&460&&&&00".
	        setApn += simOperator.substring(0, 3) + "&&&&";		        
	        setApn += simOperator.substring(3);			        		        
	        Log.e("NET", setApn);
	        ret = mINetManager.setApnConnect(setApn);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * 获取静态IP地址
	 *
	 * @return  ip地址
	 * 		有效的ip地址
	 * 		null 服务不可用或调用失败
	 */
	public String getStaticIp() {
		String ret = null;
		
		if (mINetManager == null) {
			return ret;
		}
		
		try {
			ret = mINetManager.getStaticIp();
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * 设置数据网络通道
	 * @param routeOrder		路由顺序
	 * @param isDownOtherNetCards	是否要断掉其他网卡
	 * @return 设置结果<br>
	 *    -1 : 服务不可用或调用失败
	 */
	public int setDataNetworkPassageway(int routeOrder,boolean isDownOtherNetCards){
		int ret = -1;
		if (mINetManager == null) 
			return ret;
		
		try
		{
			ret = mINetManager.setDataNetworkPassageway(routeOrder,isDownOtherNetCards);
		}
		catch (Exception e)
		{
			// Only this method logs the failure; the others drop the exception.
			SzztDebug.e("NET", "setDataNetworkPassageway failed:"+e.getMessage());
		}		
		return ret;
	}	
}
