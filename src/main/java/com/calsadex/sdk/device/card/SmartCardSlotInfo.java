package com.calsadex.sdk.device.card;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of one smart card slot, sent to the service with power-on and set-slot-info.
 */
public class SmartCardSlotInfo implements Parcelable {
	/** Voltage mode, one of SmartCardReader.SlotVolt. */
	public byte slotVolt = 0x02;

	public SmartCardSlotInfo() {
	}

	protected SmartCardSlotInfo(Parcel in) {
		slotVolt = in.readByte();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(slotVolt);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SmartCardSlotInfo> CREATOR = new Creator<SmartCardSlotInfo>() {
		@Override
		public SmartCardSlotInfo createFromParcel(Parcel in) {
			return new SmartCardSlotInfo(in);
		}

		@Override
		public SmartCardSlotInfo[] newArray(int size) {
			return new SmartCardSlotInfo[size];
		}
	};
}
