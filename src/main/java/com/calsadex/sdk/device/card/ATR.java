package com.calsadex.sdk.device.card;

/**
 * Holds and parses the ATR bytes of an ISO 7816 card.
 */
public class ATR {
	/**
	 * Card type values are single bits (1, 16 and 256), so one card can carry several types OR-ed
	 * together, e.g. A and B give 17.
	 */
	public final static int CARD_TYPE_UNKNOWN = 0;
	public final static int CARD_TYPE_A					= 1;
	public final static int CARD_TYPE_B					= 1 << 4;
	public final static int CARD_TYPE_C					= 1 << 8;
								
										
	public byte TS;
	public byte T0;
	public byte TA1;
	public byte TB1;
	public byte TC1;
	public byte TD1;
	public byte TA2;
	public byte TB2;
	public byte TC2;
	public byte TD2;
	public byte TA3;
	public byte TB3;
	public byte TC3;
	public byte TD3;
	public byte TA4;
	public byte TB4;
	public byte TC4;
	public byte TD4;
	public byte[] THistory;
	public byte TCK;
	
	public byte[] buffer;              ///< Buffer used to store parsed data received
	public int nLength;                ///< Length of the buffer 
	
	private int mCardType = CARD_TYPE_UNKNOWN;
	private boolean mbHasTCK = true;
	
	/** Used to indicate if the atr bytes have been parsed */
	private boolean mbATRParsed;
	
	/** Buffer size needed to store the maximal possible size of a received ATR*/
	public static int ATR_BUFFER_LENGTH = 64;
	
	/**
	 * Constructor for initializing an empty atr with a buffer of
	 * ATR_BUFFER_LENGTH bytes.
	 */
	public ATR()
	{
		// Capacity comes from ATR_BUFFER_LENGTH when constructed, because that field is static and
		// not final.
		buffer = new byte[ATR_BUFFER_LENGTH];
		nLength = 0; // no atr data yet
	}
	/**
	 * Constructor for initializing the atr with specified buffer.
	 * @param receivedATR
	 * 		IN the atr bytes already spicified, and it will be parsed.
	 */
	public ATR(byte[] receivedATR)
	{
		// The caller's array is kept by reference, so later writes to it change this ATR; a null
		// array throws here.
		nLength = receivedATR.length;
		buffer = receivedATR;
		parseATR();
	}
	
	/**
	 * Parses the atr bytes once, only for the ISO 7816 TS values 0x3B and 0x3F.
	 */
	public void parseATR() {
		// need not parse the atr data
		if (mbATRParsed)
			return;
		
		// Null buffer, empty data or a length past the array end leaves mbATRParsed false, so a
		// later call tries again.
		if (buffer == null || nLength <= 0 || nLength > buffer.length)
			return;
		
		TS = buffer[0];
		
		// Only TS 0x3B and 0x3F are parsed; any other TS leaves every field at zero and the card
		// type unknown.
		switch (TS) {
			case 0x3B:
			case 0x3F:
				// Parsing is skipped unless every interface byte announced by T0 and the TD bytes
				// lies within nLength.
				if (hasAllInterfaceBytes()) {
					parse7816();
					mbATRParsed = true;
				}
			break;
			
			case 0x07:
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Counts the bits set in the high nibble of T0 and each TD to find where the interface bytes
	 * end. For T0 = 0xD5 there are three bits, so index becomes 5 and TD1 is buffer[4].
	 */
	private boolean hasAllInterfaceBytes() {
		if (nLength < 2)
			return false;
		int index = 2;
		byte td = buffer[1];
		for (int level = 0; level < 4; level++) {
			index += Integer.bitCount(td & 0xF0);
			if (index > nLength)
				return false;
			// Stops when a TD has bit 0x80 clear, or at the fourth level, since parse7816 reads
			// nothing past TD4.
			if ((td & 0x80) != 0x80 || level == 3)
				break;
			td = buffer[index - 1];
		}
		return true;
	}
	
	private void parse7816() {
		int nCurrentParsedLength = 2;
		int nHistoricalCharacter;
		boolean[] hasTABCD = new boolean[4];

		T0 = buffer[1];
		// The low nibble of T0 gives the number of historical bytes, 0 to 15.
		nHistoricalCharacter = T0 & 0x0F;
		
		if (0 != nHistoricalCharacter)
			THistory = new byte[nHistoricalCharacter];

		checkABCDExist(hasTABCD, T0);
		
		if (hasTABCD[0]) {
			TA1 = buffer[nCurrentParsedLength++];
			hasTABCD[0] = false;
		}
		if (hasTABCD[1]) {
			TB1 = buffer[nCurrentParsedLength++];
			hasTABCD[1] = false;
		}
		if (hasTABCD[2]) {
			TC1 = buffer[nCurrentParsedLength++];
			hasTABCD[2] = false;
		}
		if (hasTABCD[3]) {
			TD1 = buffer[nCurrentParsedLength++];
			hasTABCD[3] = false;
			checkABCDExist(hasTABCD, TD1);
		} else {
			// TCK is assumed present whenever TD1 exists and absent only when T0 announces no TD1.
			mbHasTCK = false;
		}

		if (hasTABCD[0]) {
			TA2 = buffer[nCurrentParsedLength++];
			hasTABCD[0] = false;
		}
		if (hasTABCD[1]) {
			TB2 = buffer[nCurrentParsedLength++];
			hasTABCD[1] = false;
		}
		if (hasTABCD[2]) {
			TC2 = buffer[nCurrentParsedLength++];
			hasTABCD[2] = false;
		}
		if (hasTABCD[3]) {
			TD2 = buffer[nCurrentParsedLength++];
			hasTABCD[3] = false;
			checkABCDExist(hasTABCD, TD2);
		}

		if (hasTABCD[0]) {
			TA3 = buffer[nCurrentParsedLength++];
			// TA3 is turned into card type bits as soon as it is read.
			parseCardType();
			hasTABCD[0] = false;
		}
		if (hasTABCD[1]) {
			TB3 = buffer[nCurrentParsedLength++];
			hasTABCD[1] = false;
		}
		if (hasTABCD[2]) {
			TC3 = buffer[nCurrentParsedLength++];
			hasTABCD[2] = false;
		}
		if (hasTABCD[3]) {
			TD3 = buffer[nCurrentParsedLength++];
			hasTABCD[3] = false;
			checkABCDExist(hasTABCD, TD3);
		}

		if (hasTABCD[0]) {
			TA4 = buffer[nCurrentParsedLength++];
			hasTABCD[0] = false;
		}
		
		if (hasTABCD[1]) {
			TB4 = buffer[nCurrentParsedLength++];
			hasTABCD[1] = false;
		}
		
		if (hasTABCD[2]) {
			TC4 = buffer[nCurrentParsedLength++];
			hasTABCD[2] = false;
		}
		
		if (hasTABCD[3]) {
			TD4 = buffer[nCurrentParsedLength++];
			hasTABCD[3] = false;
		}
		
		int nLastIndex = nLength - 1;

		// historical char or tck
		if (mbHasTCK) {
			// The last byte is taken as TCK, so it is left out of the historical bytes.
			TCK = buffer[nLength - 1];
			nLastIndex = nLength - 2;
		}

		if (THistory == null || THistory.length == 0) {
			return;
		}

		// Copies the bytes between the interface bytes and TCK, at most THistory.length of them;
		// if fewer are present the rest stay zero.
		for (int index = nCurrentParsedLength; index <= nLastIndex; index++) {
			if ((index - nCurrentParsedLength) < THistory.length)
				THistory[index - nCurrentParsedLength] = buffer[index];
		}
		
		parseHistoricalBytes();
	}
	
	private void parseHistoricalBytes() {
		// historical bytes are not interpreted
	}
	
	/**
	 *@param hasTABCD
	 *		OUT, and the parsed result of the TA1-TD1/TD2 and so on will be returned
	 *		to the invoker.
	 *@param TD
	 *		IN, used for parsing the TD byte which is one of the TD1-TD4 or else.
	 */
	private void checkABCDExist(boolean[] hasTABCD, byte TD) {
		// All four flags are cleared first so bits from the previous TD do not carry over.
		for (int i = 0; i < hasTABCD.length; i++)
			hasTABCD[i] = false;
		if ((TD & 0x80) == 0x80)
			hasTABCD[3] = true;
		if ((TD & 0x40) == 0x40)
			hasTABCD[2] = true;
		if ((TD & 0x20) == 0x20)
			hasTABCD[1] = true;
		if ((TD & 0x10) == 0x10)
			hasTABCD[0] = true;
	}
	
	private void parseCardType() {
		// TA3 bits 0x01, 0x02 and 0x04 map to A, B and C; TA3 = 0x03 gives 1 | 16 = 17.
		if ((TA3 & 0x01) == 0x01) {
			mCardType |= CARD_TYPE_A;
		}
		
		if ((TA3 & 0x02) == 0x02) {
			mCardType |= CARD_TYPE_B;
		}
		
		if ((TA3 & 0x04) == 0x04) {
			mCardType |= CARD_TYPE_C;
		}
	}
	
	/**
	 * After this, parseATR returns without parsing because buffer is null.
	 */
	public void destroy() {
		buffer = null;
	}
	
	/**
	 * get card type
	 * @return card type, CARD_TYPE_A, CARD_TYPE_B and CARD_TYPE_C combined,
	 *                   or CARD_TYPE_UNKNOWN
	 */
	public int getCardType() {
		// Parses on first use; returns CARD_TYPE_UNKNOWN if the ATR cannot be parsed.
		if (!mbATRParsed)
			parseATR();
		
		return mCardType;
	}
	
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	
        sb.append("0x"); 
        for (int i = 0; i < nLength; i++) {
        	sb.append(String.format("%02X ", buffer[i]));
        }
        
        // Raw bytes are always printed; the parsed fields are added only after a successful parse.
        if (!mbATRParsed)
        	return sb.toString();
        
        sb.append("\n");
        sb.append("parsed ATR:");
        
        sb.append("TS=" + String.format("0x%02X ", TS));
        sb.append(" T0=" + String.format("0x%02X ", T0));
        sb.append(" cardType=" + mCardType);
        
        if (null != THistory) {
        	sb.append(" History:0x");
        	for (int i = 0; i < THistory.length; i++) {
        		sb.append(String.format("%02X ", THistory[i]));
        	}
        }
        
        if (mbHasTCK) {
        	sb.append(" TCK=" + String.format("0x%02X ", TCK));
        }
        
        return sb.toString();
    }
}
