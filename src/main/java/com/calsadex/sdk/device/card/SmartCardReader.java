package com.calsadex.sdk.device.card;

import com.calsadex.sdk.device.Device;

/**
 * This class is used for operating the Smart Card.
 */
public abstract class SmartCardReader extends Device
{	

	/******************************************************************************/
	/** 											ENUMS						  **/
	/******************************************************************************/
	
	/*************************NOTIFICATIONS CODE*****************************/
	public static final int EVENT_SMARTCARD_READY						= 1;// Card is ready. 
	/**
	 * Event codes 1 and 2, passed as the what argument of SCReaderListener.notify.
	 */
	public static final int EVENT_SMARTCARD_NOT_READY					= 2;// Card is not ready or has been withdrawn. 
	
	/*******key type definition******/
	public static final int	KEY_TYPE_A											= 1;
	/**
	 * Values for the keyType argument of verify.
	 */
	public static final int	KEY_TYPE_B											= 2;
	
	/*************************CARD TYPE********************************/
	public static final int CONTACT_CARD_TYPE_A_CPU			= 0;
	/**
	 * Type B CPU is 256, as in ContactlessCardReader; the memory card types take 1 to 6.
	 */
	public static final int CONTACT_CARD_TYPE_B_CPU			= 256;
	public static final int CONTACT_CARD_TYPE_4442			= 1;
	public static final int CONTACT_CARD_TYPE_4428			= 2;   
	public static final int CONTACT_CARD_TYPE_AT24C02	= 3;		   
	public static final int CONTACT_CARD_TYPE_AT88SC102	= 4; 
	public static final int CONTACT_CARD_TYPE_AT88SC1604		= 5; 
	public static final int CONTACT_CARD_TYPE_AT88SC1608		= 6; 
	
	/******************************************************************************/
	/** 											CALLBACKS						  **/
	/******************************************************************************/
	public interface SmartCardReaderForCardListener
	{
		/***
		 * @param slot
		 * 			slot index number
		 * @param event
		 * 			event type
		 * @param status
		 * 			Integer error code
		 */
		void onNotify(int slot, int event, int status);
	}
	/******************************************************************************/
	/** 											METHODS                       **/
	/******************************************************************************/
	/*************************Open ***************************/
	/**
	 * open SmartCard device.
	 * @param slot
	 *		smart card slot number
	 * @param paramListener
	 * 		use for callback function
	 * @return
	 * 		0:  -- SUCCESS
	 * @see SCReaderListener
	 */
	public abstract int open(int slot, SCReaderListener paramListener);

	/**************************** Power Off ********************************/
	/**
	 * to power off a specific slot
	 * @param slot
	 * 		smart card slot number
	 * @return
	 * 		0: Operation success.
	 *
	 */
	public abstract int powerOff(int slot);
	/***************************** Power On *********************************/
	/**
	 * @param slot
	 * 		smart card slot number
	 * @param atrRecv
	 * 		receives the ATR data
	 * @return
	 *		 0:  Success
     *      >0:  Failure. Returns an error code.
	 */
	public abstract int powerOn(int slot, byte[] atrRecv);

	/*************************GET ATR ***********************************/
	/**
	 * @return
	 * 		Object ATR of the card
	 * 
	 */
	public abstract ATR getATR();

	/*************************GetCardType ***********************************/
	/**
	 * 
	 * @return
	 * 		int card type get
	 * @see CONTACT_CARD_TYPE_A_CPU or so on
	 * 
	 */
	public abstract int getCardType(int slot);
	
	/*************************MIFARE*****************************************/
	/**
	 * verify verifies  authentication key used to verify the key for the sector.
	 * @param slot
	 * @param psData
	 * 		Verification key
	 * @param keyType
	 * 		key type includes:<p><blockquote>
     *     <b>KEY_TYPE_A（Key A）:</b>  Key A verification sector</b><p> 
     *     <b>KEY_TYPE_B（Key B）:</b>  Key B verification sector </b><p></blockquote> 
     *     </li>
	 * 
	 * @return
	 *  status of the operation
	 * 
	 */
	public abstract int verify(int slot, byte[] psData, int keyType);
	
	/**
	 * The command writes block data of some sector in the card<p>
	 * @param nSlot
	 * @param nBlockAddr
	 * 			Block address<p>
	 * @param psWriteData
	 * 			Data to write
	 * @param nLength
	 * 			Length of the write data
	 * @return
	 *	status of the operation
	 * 
	 */
	public abstract int write(int nSlot, int nBlockAddr, int nLength, byte[] psWriteData);
	
    /**
     * Area codes run from 0x00 to 0x0B; USER0..USER7 are consecutive, so USERn = 0x04 + n.
     */
    public interface MemoryCardArea
    {
        static final int        MAIN                = 0x00;
        static final int        PROTECTED           = 0x01;
        static final int        SECURITY            = 0x02;
        static final int        CONFIG              = 0x03;
        static final int        USER0               = 0x04;
        static final int        USER1               = 0x05;
        static final int        USER2               = 0x06;
        static final int        USER3               = 0x07;
        static final int        USER4               = 0x08;
        static final int        USER5               = 0x09;
        static final int        USER6               = 0x0A;
        static final int        USER7               = 0x0B;
    }
	
    /**
     * Write keys are USER_WRn = n and read keys are USER_RDn = 0x08 + n, so USER_RD3 = 0x0B; the
     * other keys follow from 0x10.
     */
    public interface MemoryKeyType
    {
        // 0x00~0x07
        static final int        USER_WR0            = 0x00;
        static final int        USER_WR1            = 0x01;
        static final int        USER_WR2            = 0x02;
        static final int        USER_WR3            = 0x03;
        static final int        USER_WR4            = 0x04;
        static final int        USER_WR5            = 0x05;
        static final int        USER_WR6            = 0x06;
        static final int        USER_WR7            = 0x07;

        // 0x08~0x0F
        static final int        USER_RD0            = 0x08;
        static final int        USER_RD1            = 0x09;
        static final int        USER_RD2            = 0x0A;
        static final int        USER_RD3            = 0x0B;
        static final int        USER_RD4            = 0x0C;
        static final int        USER_RD5            = 0x0D;
        static final int        USER_RD6            = 0x0E;
        static final int        USER_RD7            = 0x0F;

        static final int        INIT_AUTH           = 0x10;
        static final int        VERIFY_AUTH         = 0x11;
        /**
         * MemoryKeyType.MAIN is 0x12, not MemoryCardArea.MAIN (0x00); qualify the name with its
         * interface.
         */
        static final int        MAIN                = 0x12;
        static final int        EZ1                 = 0x13;
        static final int        EZ2                 = 0x14;
    }

	/******************************************************************************/
	/** 											CALLBACKS						  **/
	/******************************************************************************/
	public interface SCReaderListener
	{
		/***
		 * @param slot
		 * 			slot index number
		 * @param what
		 * 			event type
		 * @see EVENT_SMARTCARD_READY or so on
		 */
		void notify(int slot, int what);
	}
	
	/*************************WAIT FOR INSERT *******************************************/
	/**
	 * Wait for a smart card to be inserted into the opened slot.
	 * @param slot
	 * 		smart card slot number
	 * @param timeout
	 * @return
	 * 		0:  - SUCCESS
	 * 
	 */
	public abstract int waitForCard(int slot, int timeout);

	/******************************** Close *********************************/
	/**
	 * close reader
	 * @param slot
	 * 		smart card slot number
	 * @return
	 * 
	 */
	public abstract int close(int slot);


	/******************************************************************************/
	/** 											METHODS                       **/
	/******************************************************************************/
	/***************************** Query Presence *********************************/
	/**
	 * Queries whether a card is present in the slot.
	 * @param slot
	 * 		smart card slot number
	 * @return
	 * 
	 */
	public abstract int queryPresence(int slot);

	/*************************** cancle command******************************************/
	/**
	 * Cancels the currently executed wait request.
	 * @param slot
	 * 		smart card slot number
	 * 
	 */
	public abstract void cancle(int slot);
	
	/*************************APDU Interface****************************** 
	 * Sends an APDU to the card in the slot and receives the response.
	 */
	public abstract int transmit(int slot, byte[] psSENDBuffer, byte[] psRECVBuffer);

	/*********************************lock********************************************/
	/**
	 * Locks the card slot.
	 * @return
	 * @see Device
	 */
	public abstract int lock(int slot);
		  
	/*********************************unlock********************************************/
	/**
	 * Unlocks the card slot.
	 * @param slot
	 *        the slot number.
	 * @return
	 */
	public abstract int unlock(int slot);

	/**
	 * Returns the slot count as an int.
	 */
	public abstract int queryMaxSlotNumber();

	/**
	 * This listener also receives an event and a status, unlike the SCReaderListener given to
	 * open.
	 */
	public abstract int listenerForCard(int slot, int event, SmartCardReaderForCardListener listener);
	
	public interface SlotVolt
	{
		/**
		 * These are mode codes 1 to 3, not voltages; 5 V is 0x03.
		 */
		static final byte		MODE_1_8_VOLT = 0x01;
		static final byte		MODE_3_VOLT = 0x02;
		static final byte		MODE_5_VOLT = 0x03;
	}
	
	/**
	 * Returns the indexes of slots that are currently open.
	 */
	public abstract int[] getOpenedSlotIndexes();
	
	public abstract SmartCardSlotInfo getSlotInfo(int slot);
	
	/**
	 * Returns an int status, unlike getSlotInfo, which returns the info object.
	 */
	public abstract int setSlotInfo(int slot, SmartCardSlotInfo info);
	
	public abstract int isCardReady(int slot);
	
	/**
	 * Takes no length argument, unlike write.
	 */
	public abstract int read(int slot, int area, int address, byte[] psReadData);
	
    /**
     * Protected, so only subclasses construct it; Device's constructor runs first, then mType is
     * set to 3.
     */
    protected SmartCardReader() {
		mType = 3;
	}
    
}
