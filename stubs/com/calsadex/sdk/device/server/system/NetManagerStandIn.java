// Stand-in for the POS terminal's network manager (INetManager), which these machines lack.
package com.calsadex.sdk.device.server.system;

import android.content.ContentValues;
import android.os.Bundle;

import com.calsadex.sdk.system.aidl.INetManager;
import com.calsadex.sdk.system.aidl.NetworkRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The terminal's network settings: the ethernet port (on/off, 0 DHCP or 1 static, address, mask,
 * gateway, DNS: each checked as a dotted IPv4 address, a mask as contiguous ones; a bad one is
 * refused with -2), the APN (set from ContentValues, which need "apn", or from the
 * "id&&&&apn&&&&mcc&&&&mnc" string), the data route, and a firewall of per-app rules.
 */
public class NetManagerStandIn extends INetManager.Stub {

	public static final int ERR_ADDRESS = -2;

	public boolean ethernet;
	public int connectionType;
	public String ip;
	public String mask;
	public String gateway;
	public String dns;
	public ContentValues apn;
	public int route = -1;
	public Bundle wifi;
	private boolean firewall;
	private final List<NetworkRule> rules = new ArrayList<>();

	@Override
	public synchronized boolean setEnable(boolean enable) {
		firewall = enable;
		return true;
	}

	@Override
	public synchronized boolean isEnabled() {
		return firewall;
	}

	@Override
	public synchronized boolean addRule(NetworkRule rule) {
		if (rule == null || rule.packageName == null) {
			return false;
		}
		rules.add(rule);
		return true;
	}

	@Override
	public synchronized boolean deleteRule(String packageName, String destIp, String destPort) {
		return rules.removeIf(r -> r.packageName.equals(packageName) && String.valueOf(r.dstIps).equals(String.valueOf(destIp))
				&& String.valueOf(r.dstPorts).equals(String.valueOf(destPort)));
	}

	@Override
	public synchronized boolean deleteRuleByPkgName(String packageName) {
		return rules.removeIf(r -> r.packageName.equals(packageName));
	}

	@Override
	public synchronized List<NetworkRule> getAllRules() {
		return new ArrayList<>(rules);
	}

	@Override
	public synchronized List<NetworkRule> getRuleByPkgName(String packageName) {
		List<NetworkRule> found = new ArrayList<>();
		for (NetworkRule r : rules) {
			if (r.packageName.equals(packageName)) {
				found.add(r);
			}
		}
		return found;
	}

	@Override
	public synchronized boolean reset() {
		rules.clear();
		firewall = false;
		return true;
	}

	@Override
	public synchronized boolean clear(String packageName) {
		return deleteRuleByPkgName(packageName);
	}

	@Override
	public synchronized int setEthernetEnable(boolean enable) {
		ethernet = enable;
		return 0;
	}

	@Override
	public synchronized int setConnectionType(int type) {
		connectionType = type;
		return 0;
	}

	@Override
	public synchronized int setStaticIpAddress(String address) {
		return ipv4(address) == null ? ERR_ADDRESS : set(() -> ip = address);
	}

	@Override
	public synchronized int setSubNetMask(String address) {
		Long m = ipv4(address);
		if (m == null || ((~m & 0xFFFFFFFFL) & ((~m & 0xFFFFFFFFL) + 1)) != 0) {
			return ERR_ADDRESS;
		}
		mask = address;
		return 0;
	}

	@Override
	public synchronized int setGatewayAddress(String address) {
		return ipv4(address) == null ? ERR_ADDRESS : set(() -> gateway = address);
	}

	@Override
	public synchronized int setDNSAddress(String address) {
		return ipv4(address) == null ? ERR_ADDRESS : set(() -> dns = address);
	}

	@Override
	public synchronized boolean setApnConnect(String setting) {
		String[] parts = setting == null ? new String[0] : setting.split("&&&&");
		if (parts.length != 4 || parts[1].isEmpty()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("_id", parts[0]);
		values.put("apn", parts[1]);
		values.put("mcc", parts[2]);
		values.put("mnc", parts[3]);
		apn = values;
		return true;
	}

	@Override
	public synchronized boolean setApn(ContentValues values) {
		if (values == null || values.getAsString("apn") == null) {
			return false;
		}
		apn = new ContentValues(values);
		return true;
	}

	@Override
	public synchronized int setDataNetworkPassageway(int order, boolean isDownOtherNetCards) {
		route = order;
		return 0;
	}

	@Override
	public synchronized String getStaticIp() {
		return ip;
	}

	@Override
	public synchronized int setWifiStaticConfig(Bundle config) {
		wifi = config;
		return 0;
	}

	private static int set(Runnable r) {
		r.run();
		return 0;
	}

	/** The address as a number, or null when it is not a dotted IPv4 address. */
	private static Long ipv4(String address) {
		if (address == null || !address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return null;
		}
		long v = 0;
		for (String part : address.split("\\.")) {
			int n = Integer.parseInt(part);
			if (n > 255) {
				return null;
			}
			v = (v << 8) | n;
		}
		return v;
	}
}
