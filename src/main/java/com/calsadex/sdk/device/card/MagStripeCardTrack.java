/*
 * Splits raw magnetic-stripe track bytes into field objects. The constructor sends track 1 through
 * parseTrack1 and sends both track 2 and track 3 through parseTrack2, so track3 uses the Track2
 * layout. Each parser returns null when the bytes cannot be split. isICCard then reads the service
 * code of the parsed track 2.
 */
package com.calsadex.sdk.device.card;

import android.util.Log;

/**
 * Class MagStripeCardTrack is responsible for get magnetic stripe card track.
 * 
 */
public class MagStripeCardTrack {
	private final static String TAG="SZZT-StripecardTrack"; 
	/**
	 * Track 1 bytes are compared only on their low five bits. The start marker (0x05), the
	 * separator ('^' masked) and the end marker (0x1F) are all matched this way.
	 */
	private final static int MASK=0x1F;
	public static class Track1
	{
		public final static int FieldSeparator = '^'; // track 1 separator
		public byte[] data1;
		public byte[] data2;
		public byte[] data3;
		
		@Override
		public String toString(){
			try{
				// If any of data1, data2 or data3 is null, the String constructor throws and the
				// catch returns the error text instead.
				return new String(data1) + new String(data2)+ new String(data3);
			}catch(Exception e){
				return "Track Data Error";
			}
			
		}
		
	}

	/**
	 * track2 data.
	 */
	public static class Track2
	{
 		public final static int STX = ';'; // track2 start charactor
		public final static int FieldSeparator = '='; // track2 separator
		/**
		 * parseTrack2 rejects input shorter than this, and it reads no byte past index 36 even
		 * when more are given.
		 */
		public final static int TRACK_LENGTH = 37;
		public String PAN; /**< 13~19bytes track 2 equivalent data */
		public String ExpireDate; /**< 4 bytes ExpireDate */
		public String ServiceCode; /**< 3 bytes Service Code */
		public String extenedData; /**< 1~? bytes Extened Data */
		
		/**
		 * indicates if the track2 is belong to a IC card or not.
		 * A service code starting with 2 or 6 marks an IC card.
		 * @return
		 * 		<b>true</b> IC card, otherwise not IC card
		 * 		
		 */
		public boolean isICCard()
		{
			return ServiceCode.startsWith("6") || ServiceCode.startsWith("2");
		}
		
		@Override
		public String toString(){
			try{
				return "PAN:" + PAN + " Expire:" + ExpireDate + " Service:" + ServiceCode + " extended:" +extenedData ;
			}catch(Exception e){}
			return "Track Data Error";
		}
	}
	
	public static class Track3
	{
		public final static int FieldSeparator = '='; // track 3 separator
		String formatCode;
		String PAN;
		String countryCode;
		String currencyCode;
		String encryptionVerificationNUmber;
		String expireDate;
		String peroidAuthMount;
		String beginDate;
		String periodLength;
		String TAandSR;
		String index;
		String extendData;
		String controlParam;
		String PINParam;
		String SAN_1;
		String SAN_2;
		String SAN_1_TAandSR;
		String SAN_2_TAandSR;
		String passwordRetryCount;
		String serielNumber;
		String balance;
		String secretNumber;
		String TransferFlag;
	}
	public Track1 track1;
	public Track2 track2;
	public Track2 track3;
 

	public int trackIndex;
	/**
	 * indicate if the magnetic stripe card information is right or wrong. 
	 */
	public boolean bEffective; 
	/**
	 * Each track is parsed on its own, so any of the three fields may be null while the others are
	 * set.
	 */
	public MagStripeCardTrack(byte[] track1,byte[] track2 ,byte[] track3) {
		this.track1=parseTrack1(track1);
		this.track2=parseTrack2(track2);
		this.track3=parseTrack2(track3);
		Log.e(TAG, "track1 parsed "+(this.track1 != null));
		Log.e(TAG, "track2 parsed "+(this.track2 != null));
		Log.e(TAG, "track3 parsed "+(this.track3 != null));
		
	}

	/**
	 * Returns false when track 2 could not be parsed, rather than failing on a null.
	 */
	public boolean isICCard() {
		if(track2!=null)
			return track2.isICCard();
		return false;
	}

	public Track2 parseTrack2(byte[] data) {
		int index = 0;
		int previousIndex = -1;
		int nextIndex = -1;
		Track2 track2 = null;
		if (data == null || data.length < Track2.TRACK_LENGTH) {
			return null;
		}
		track2 = new Track2();
		for (int i=0 ; i< data.length;i++){
			// Only the first '=' counts. If there is none, index stays 0, PAN becomes empty and
			// the expiry is read from bytes 1 to 4.
			if (data[i] == Track2.FieldSeparator){
				index = i;
				break;
			}
		}
		// This needs index to be at most 29. For example, with '=' at 16 the expiry is bytes
		// 17-20, the service code is 21-23 and the extended data is 24-36 (13 bytes).
		if (index + 1 + 4 + 3 > Track2.TRACK_LENGTH) {
			return null;
		}
		track2.PAN = new String(data, 0, index);
		track2.ExpireDate = new String(data, previousIndex= index + 1, 4);
		nextIndex = previousIndex + 4;
		track2.ServiceCode = new String(data, previousIndex = nextIndex, 3);
		nextIndex = previousIndex + 3;
		track2.extenedData = new String(data, nextIndex, Track2.TRACK_LENGTH - nextIndex);
		return track2;
	}

	public Track1 parseTrack1(byte[] data) {
		Track1 track1 = null;
		if (data==null|| data.length==0)
			return track1;
		int totalLength = data.length;
		int startingIndex = 0;
		int nextIndex = 0;
		int endIndex = 0;
		
		// If no byte matches, startingIndex stays 0 and parsing goes on as though byte 0 were the
		// start marker.
		for (int i=0;i< totalLength;i++ )
		{
			if ((data[i]&MASK) == 0x05) //find the STX
			{
				startingIndex = i;
				break;
			}
		}
		
		if (startingIndex == totalLength-1) // STX at the end, no data follows
			return track1;
		//construct the track1 struct!
		track1 = new Track1();
		// The data skips both the start marker and the one byte after it.
		int data1StartingIndex = startingIndex+1+1;
		for (int i = data1StartingIndex;i< totalLength;i++)
		{
			if ((data[i]&MASK) == (Track1.FieldSeparator&MASK))
			{
				nextIndex = i;
				break;
			}
		}
		//now get the track1.data1
		if (!fits(data1StartingIndex, nextIndex - data1StartingIndex + 1, totalLength))
			return null;
		// The length counts the separator itself. With the start at 0 and '^' at 10, data1 is
		// bytes 2-10, which is 9 bytes.
		track1.data1 = new byte[nextIndex - data1StartingIndex + 1];
		System.arraycopy(data, data1StartingIndex, track1.data1, 0, track1.data1.length);
		
		// If no second separator follows, nextIndex keeps the first separator's position, so the
		// length works out to 0 and data2 is empty.
		int data2StartingIndex = nextIndex + 1;
		for (int i = data2StartingIndex;i< totalLength;i++)
		{
			if ((data[i]&MASK) == (Track1.FieldSeparator&MASK))
			{
				nextIndex = i;
				break;
			}
		}
		//now get the track1.data2
		if (!fits(data2StartingIndex, nextIndex - data2StartingIndex + 1, totalLength))
			return null;
		track1.data2 = new byte[nextIndex - data2StartingIndex + 1];
		System.arraycopy(data, data2StartingIndex, track1.data2, 0, track1.data2.length);
		
		int data3StartingIndex = nextIndex + 1;
		for (int i = data3StartingIndex;i< totalLength;i++)
		{
			// If no end marker is found, endIndex stays 0, the length goes negative and fits makes
			// the method return null.
			if ((data[i]&MASK) == 0x1F)
			{
				endIndex = i;
				break;
			}
		}
		//now get the track1.data3
		if (!fits(data3StartingIndex, endIndex - data3StartingIndex + 1, totalLength))
			return null;
		track1.data3 = new byte[endIndex - data3StartingIndex + 1];
		System.arraycopy(data, data3StartingIndex, track1.data3, 0, track1.data3.length);
		
		return track1;
	}

	/**
	 * Guards every copy, so that a missing marker gives null instead of an exception from
	 * System.arraycopy.
	 */
	private static boolean fits(int from, int length, int total) {
		return length >= 0 && from >= 0 && from + length <= total;
	}
}
