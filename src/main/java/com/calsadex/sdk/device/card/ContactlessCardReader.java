package com.calsadex.sdk.device.card;

import com.calsadex.sdk.device.Device;

/**
 * Subclasses get mType 0; IDCardReader sets 8 and SmartCardReader sets 3.
 */
public abstract class ContactlessCardReader extends Device {
	
	public ContactlessCardReader() {
		super();
		mType = 0;
	}

	/******************************************************************************/
	/** 											ENUMS						  **/
	/******************************************************************************/
	
	/*************************COMMANDS******************************************/
	public static final int CONTACTLESS_CARD_MODE_AUTO	= 0;
	/**
	 * Mode values run 0 to 3 in sequence, unlike the card type codes below.
	 */
	public static final int CONTACTLESS_CARD_MODE_TYPE_A	= 1;
	public static final int CONTACTLESS_CARD_MODE_TYPE_B	= 2;
	public static final int CONTACTLESS_CARD_MODE_TYPE_C	= 3;
	
	
	/******************************************************************************/
	/** 											CALLBACKS						  **/
	/******************************************************************************/
	public interface onContactlessListener {
		/***
		 * @param type
		 * 			event type
		 * @param status
		 * 			Integer error code
		 */
		void onNotify(int type, int status);
	}
	
	/***************************RC500 COMMON CMDS********************************/
	public static final int RC500_COMMON_CMD_GET_READER_VERSION	= 0x40;
	/**
	 * Command ids are given in hex, separate from the mode and card type numbers.
	 */
	public static final int RC500_COMMON_CMD_RF_CONTROL			= 0x38;
	
	/************************CARD TYPE***********************************/
	public static final int CONTACTLESS_CARD_TYPE_A_CPU				= 0;/**< CPU卡 */
	public static final int CONTACTLESS_CARD_TYPE_A_CLASSIC_MINI	= 1;    /**< MINI卡 */
	public static final int CONTACTLESS_CARD_TYPE_A_CLASSIC_1K		= 2;    /**< S50卡 */
	public static final int CONTACTLESS_CARD_TYPE_A_CLASSIC_4K		= 3;    /**< S70卡 */
	public static final int CONTACTLESS_CARD_TYPE_A_UL_64			= 4;    /**< UL 64卡 */
	public static final int CONTACTLESS_CARD_TYPE_A_UL_192			= 5;    /**< UL 192卡 */
	public static final int CONTACTLESS_CARD_TYPE_A_MP_2K_SL1		= 6;    /**< MP 2K SL1 */
	public static final int CONTACTLESS_CARD_TYPE_A_MP_4K_SL1		= 7;    /**< MP 4K SL1 */
	public static final int CONTACTLESS_CARD_TYPE_A_MP_2K_SL2		= 8;    /**< MP 2K SL2 */
	public static final int CONTACTLESS_CARD_TYPE_A_MP_4K_SL2		= 9;    /**< MP 4K SL2 */
	/**
	 * Type B starts at 256, leaving 0 to 255 for type A codes. These codes are not the
	 * ATR.CARD_TYPE_* bit flags: A CPU is 0 here but 1 in ATR.
	 */
	public static final int CONTACTLESS_CARD_TYPE_B_CPU				= 256;	/** B CPU card*/
	
	/******************************************************************************/
	/** 											METHODS                       **/
	/******************************************************************************/
	/*************************Open ***************************/
	/**
	 * to open the contactless card reader device 
	 * @return
	 * 0:  SUCCESS
	 */
	public abstract int open();
	
	/**************************** Power Off ********************************/
	/**
	 *  to power off the card
	 * @return
	 */
	public abstract int powerOff();
	
	/***************************** Power On *********************************/
	public abstract int powerOn(byte[] atr);
	
	/******************************GetCardType **************************************/
	/**
	 * 
	 * @return
	 * 		int card type get
	 * @see CONTACTLESS_CARD_TYPE_A_CPU or so on
	 */
	public abstract int getCardType();
	
	/******************************GetAts **************************************/
	/**
	 * 
	 * @return
	 * 		byte[] ATS of the card
	 */
	public abstract byte[] getAts();

	/*************************SEND COMMAND***************************/
	public abstract int sendCommand(int commandId, byte[]se);

	/*************************WAIT FOR REMOVE *******************************************/
	/**
	 *  wait until the contactless card is removed
	 * @return
	 * 0:  success
	 */
	public abstract int waitRemove();

	/*************************CANCLE COMMOND**********************************/
	/**
	 * cancel the command being executed
	 * @return
	 */
	public abstract int cancel();
	
	/****************************** Card is ready *********************************/
	/***
	 * whether card is ready or not
	 * @param timeOut
	 * the timeout is not allowed to be negative
	 * @return status value of op
	 * 		0 : card ready
	 * 		otherwise ERROR_XXX define in class Device
	 */
	public abstract int waitForCard(int timeOut);

	/*************************GET ATR ***********************************/
	/**
	 * @return
	 * 		Object ATR of the card
	 */
	public abstract ATR getATR();
	
	/**
	 * Takes an input array and an output array and returns an int; the overload further down also
	 * takes a command id.
	 */
	public abstract int transmit(byte[] in, byte[] out);

	/*************************POLLING CARD******************************/
	public abstract void listenForCard(int mode, onContactlessListener listener);
	
	/*************************REMOVE LISTENER******************************/
	public interface OnCardRemoveListener
	{
		/**
		 * Called with no arguments, so the listener cannot tell which card was removed.
		 */
		public void onRemove();
	};

	public abstract void listenCardRemove(OnCardRemoveListener listener);

	/*************************MIFARE******************************/
	public abstract int writeMifare(int blockNumber, int keyType, byte[] buffer);

	/**
	 * Like the other Mifare calls, it takes a block number and key type first and returns an int
	 * status.
	 */
	public abstract int mifareOpValue(int blockNumber, int keyType, int operate, byte[] psData);

	public abstract int transmit(int cmd, byte[] data, byte[] recvData);


	public abstract int readMifare(int blockNumber, int keyType, byte[] buffer);

	public abstract int verifyPinMifare(int blockNumber, int keyType, byte[] buffer);
	
	/**
	 * A plain holder: the UID, the two ATQA bytes kept separately, and SAK.
	 */
	public static class CardInfo {
		public byte[] uid;
		public byte ATQA0;
		public byte ATQA1;
		public byte SAK;
	}
	
	public abstract CardInfo getCardInfo();
	
	public abstract byte[] getUid();
}
