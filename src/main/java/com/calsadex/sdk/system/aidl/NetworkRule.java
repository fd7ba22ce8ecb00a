/*
 * Carries one network rule, made of a package name, destination IPs and destination ports, between
 * processes. writeToParcel and the Parcel constructor, reached through CREATOR, must keep the same
 * three-field order.
 */
package com.calsadex.sdk.system.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网络规则
 */
public class NetworkRule implements Parcelable {
	/** 包名 */
	public String packageName;
	/** 目标IP */
	public String dstIps;
	/** 目标端口 */
	public String dstPorts;

	public NetworkRule(String packageName, String dstIp, String dstPort) {
		this.packageName = packageName;
		this.dstIps = dstIp;
		this.dstPorts = dstPort;
	}

	public NetworkRule() {
	}

	@Override
	public String toString() {
		return String.format("package name = %s, destination ip = %s, destination port = %s",
				packageName != null ? packageName : "null", dstIps != null ? dstIps : "null",
				dstPorts != null ? dstPorts : "null");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(dstIps);
		dest.writeString(dstPorts);
	}

	public static final Creator<NetworkRule> CREATOR = new Creator<NetworkRule>() {
		public NetworkRule createFromParcel(Parcel source) {
			return new NetworkRule(source);
		}

		public NetworkRule[] newArray(int size) {
			return new NetworkRule[size];
		}
	};

	/**
	 * Reads the fields in exactly the writeToParcel order. A field added to one method but not the
	 * other shifts every later string in the parcel, including rules in lists read by
	 * createTypedArrayList.
	 */
	public NetworkRule(Parcel parcel) {
		this.packageName = parcel.readString();
		this.dstIps = parcel.readString();
		this.dstPorts = parcel.readString();
	}
}
