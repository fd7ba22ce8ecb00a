/*
 * Defines a Binder IPC contract of 22 calls, each returning an int, and the two classes that carry
 * those calls between processes. A client gets an IEPP from Stub.asInterface. Within the same
 * process that returns the service object itself; otherwise it returns a Proxy, which writes the
 * descriptor token and the arguments into a Parcel, sends them under a fixed transaction code and
 * reads back the int result. On the service side, Stub.onTransact matches the code, checks the
 * token, reads the arguments in the same order, calls the concrete method and writes the result.
 * Byte arrays travel both ways: the stub writes each array argument back after the call, and the
 * proxy copies it into the caller's array, so those arrays work as in-out buffers.
 */
package com.calsadex.sdk.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method returns an int that the proxy takes unchanged from the reply parcel. Every method
 * declares RemoteException, which the proxy lets propagate from transact or readException.
 */
public interface IEPP
  extends IInterface
{
  /**
   * Over IPC both arrays are sent and then refilled from the reply, so the caller reads any output
   * from the same arrays it passed. dataLen travels as its own int after data.
   */
  public abstract int SM4Encrypt(byte[] data, int dataLen, byte[] retResult)
    throws RemoteException;
  
  /**
   * kcvResult is the only array here; through the proxy it is sent with its current contents and
   * then overwritten in place from the reply.
   */
  public abstract int calcWKeyKCV(int mKeyIdx, int wKeyType, byte[] kcvResult)
    throws RemoteException;
  
  public abstract int cancleInput()
    throws RemoteException;
  
  public abstract int deleteMKey(int mKeyIdx)
    throws RemoteException;
  
  /**
   * Parcel layout follows this parameter order: desKeyId, data, dataLen, desType, desMode,
   * desResult. Both data and desResult come back filled in place.
   */
  public abstract int desByPlainKey(int desKeyId, byte[] data, int dataLen, int desType, int desMode, byte[] desResult)
    throws RemoteException;
  
  public abstract int desEncByWKey(int mKeyIdx, int wKeyType, byte[] data, int dataLen, int desType, int mode, byte[] desResult)
    throws RemoteException;
  
  public abstract int format()
    throws RemoteException;
  
  /**
   * Here the three ints lead, so the parcel layout is mKeyIdx, mode, type, data, macResult, and
   * both arrays are refilled after the call.
   */
  public abstract int getMac(int mKeyIdx, int mode, int type, byte[] data, byte[] macResult)
    throws RemoteException;
  
  public abstract int getRandom(byte[] randomResult, int randomResultLen)
    throws RemoteException;
  
  /**
   * The listener is sent as a binder reference rather than copied as data, so the service side
   * receives a handle whose calls reach the listener object in this process.
   */
  public abstract int init(IEPPListener listener)
    throws RemoteException;
  
  /**
   * Only panBlock is in-out; mKeyId and pinAlgMode are plain ints written after it.
   */
  public abstract int inputOnlinePin(byte[] panBlock, int mKeyId, int pinAlgMode)
    throws RemoteException;
  
  public abstract int inputText(int mode)
    throws RemoteException;
  
  public abstract int isInputting()
    throws RemoteException;
  
  /**
   * Marshalled as mKeyIdx, keyData, keyDataLen, decMKeyIdx, isTmsKey; only keyData is echoed back.
   */
  public abstract int loadEncryptMKey(int mKeyIdx, byte[] keyData, int keyDataLen, int decMKeyIdx, int isTmsKey)
    throws RemoteException;
  
  public abstract int loadPlainDesKey(int keyIdx, byte[] keyData, int keyDataLen)
    throws RemoteException;
  
  public abstract int loadPlainMKey(int mKeyIdx, byte[] keyData, int keyDataLen, int isTmsKey)
    throws RemoteException;
  
  public abstract int loadSM4MKey(byte[] mkey, int keyLen, byte[] kcv)
    throws RemoteException;
  
  public abstract int loadSM4WKey(byte[] wKey, int keyLen, byte[] kcv)
    throws RemoteException;
  
  /**
   * Two ints come before keyData and keyDataLen follows it; keyData is refilled from the reply.
   */
  public abstract int loadWKey(int mKeyIdx, int wKeyType, byte[] keyData, int keyDataLen)
    throws RemoteException;
  
  public abstract int ppDispText(byte[] text, int lineNo)
    throws RemoteException;
  
  public abstract int setSupportPinLen(byte[] pinLen)
    throws RemoteException;
  
  public abstract int setTimeOut(int timeOut)
    throws RemoteException;
  
  /**
   * Service-side base class. A concrete service extends Stub, implements the 22 methods and hands
   * itself out as an IBinder. onTransact turns each incoming parcel back into a direct call on
   * those methods.
   */
  public static abstract class Stub
    extends Binder
    implements IEPP
  {
    /**
     * Passed to attachInterface, queryLocalInterface, writeInterfaceToken and enforceInterface in
     * this file. Client and service must use the same string, or same-process lookup fails and
     * remote calls are rejected.
     */
    private static final String DESCRIPTOR = "com.calsadex.sdk.device.aidl.IEPP";
    /**
     * Transaction codes run from 1 to 22 and each is distinct. onTransact picks a case by this
     * number alone, so proxy and stub must agree on every value. Adding a call needs an unused
     * number, a matching switch case and a Proxy method that writes the same layout the case
     * reads.
     */
    static final int TRANSACTION_SM4Encrypt = 22;
    static final int TRANSACTION_calcWKeyKCV = 2;
    static final int TRANSACTION_cancleInput = 16;
    static final int TRANSACTION_deleteMKey = 10;
    static final int TRANSACTION_desByPlainKey = 9;
    static final int TRANSACTION_desEncByWKey = 7;
    static final int TRANSACTION_format = 11;
    static final int TRANSACTION_getMac = 8;
    static final int TRANSACTION_getRandom = 12;
    static final int TRANSACTION_init = 1;
    static final int TRANSACTION_inputOnlinePin = 14;
    static final int TRANSACTION_inputText = 13;
    static final int TRANSACTION_isInputting = 15;
    static final int TRANSACTION_loadEncryptMKey = 4;
    static final int TRANSACTION_loadPlainDesKey = 6;
    static final int TRANSACTION_loadPlainMKey = 3;
    static final int TRANSACTION_loadSM4MKey = 20;
    static final int TRANSACTION_loadSM4WKey = 21;
    static final int TRANSACTION_loadWKey = 5;
    static final int TRANSACTION_ppDispText = 18;
    static final int TRANSACTION_setSupportPinLen = 19;
    static final int TRANSACTION_setTimeOut = 17;
    
    /**
     * Registering this object under the descriptor is what lets queryLocalInterface in asInterface
     * find it when caller and service share a process.
     */
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Returns null for a null binder. It returns the object itself when queryLocalInterface finds
     * a local IEPP, and otherwise wraps the binder in a new Proxy on each call. In the local case
     * methods run directly with no parceling, so array arguments are the caller's own objects, not
     * copies.
     */
    public static IEPP asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IEPP))) {
        return (IEPP)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Returning true marks a code as handled, and unknown codes fall through to Binder's default
     * handling. Each case must read fields in exactly the order its Proxy method wrote them,
     * because a Parcel is a flat sequence with no field names.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query (INTERFACE_TRANSACTION)
      case INTERFACE_TRANSACTION: 
        reply.writeString(DESCRIPTOR);
        return true;
      // Shows the in-out pattern. Arrays are read as fresh copies and the method may write into
      // them. After the int result, both arrays are written back in the order input then output,
      // and Proxy.SM4Encrypt reads them in that same order.
      case TRANSACTION_SM4Encrypt: 
      {
        // enforceInterface throws SecurityException when the token at the head of the parcel is
        // not DESCRIPTOR, so no argument is read from a parcel meant for another interface.
        data.enforceInterface(DESCRIPTOR);
        byte[] input = data.createByteArray();
        int inputLen = data.readInt();
        byte[] output = data.createByteArray();
        int result = SM4Encrypt(input, inputLen, output);
        // writeNoException must come before the result, because the proxy calls readException
        // before readInt.
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(input);
        reply.writeByteArray(output);
        return true;
      }
      case TRANSACTION_loadSM4WKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] wKey = data.createByteArray();
        int keyLen = data.readInt();
        // kcv is read after the int keyLen, mirroring Proxy.loadSM4WKey, which writes wKey,
        // keyLen, kcv.
        byte[] kcv = data.createByteArray();
        int result = loadSM4WKey(wKey, keyLen, kcv);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(wKey);
        reply.writeByteArray(kcv);
        return true;
      }
      case TRANSACTION_loadSM4MKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] mKey = data.createByteArray();
        int keyLen = data.readInt();
        byte[] kcv = data.createByteArray();
        int result = loadSM4MKey(mKey, keyLen, kcv);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(mKey);
        reply.writeByteArray(kcv);
        return true;
      }
      case TRANSACTION_setSupportPinLen: 
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] pinLen = data.createByteArray();
        int result = setSupportPinLen(pinLen);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(pinLen);
        return true;
      }
      case TRANSACTION_ppDispText: 
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] text = data.createByteArray();
        int lineNo = data.readInt();
        int result = ppDispText(text, lineNo);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(text);
        return true;
      }
      case TRANSACTION_setTimeOut: 
      {
        data.enforceInterface(DESCRIPTOR);
        // The single int argument is read inline. No array is echoed, so the reply holds only the
        // exception header and the result.
        int result = setTimeOut(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_cancleInput: 
      {
        data.enforceInterface(DESCRIPTOR);
        int result = cancleInput();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_isInputting: 
      {
        data.enforceInterface(DESCRIPTOR);
        int result = isInputting();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_inputOnlinePin: 
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] panBlock = data.createByteArray();
        int mKeyId = data.readInt();
        int pinAlgMode = data.readInt();
        int result = inputOnlinePin(panBlock, mKeyId, pinAlgMode);
        reply.writeNoException();
        reply.writeInt(result);
        // panBlock is written back after the result because the proxy reads it into the caller's
        // buffer; omitting it would make the proxy read past the end of the reply.
        reply.writeByteArray(panBlock);
        return true;
      }
      case TRANSACTION_inputText: 
      {
        data.enforceInterface(DESCRIPTOR);
        int result = inputText(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getRandom: 
      {
        data.enforceInterface(DESCRIPTOR);
        byte[] randomResult = data.createByteArray();
        int randomResultLen = data.readInt();
        int result = getRandom(randomResult, randomResultLen);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(randomResult);
        return true;
      }
      case TRANSACTION_format: 
      {
        data.enforceInterface(DESCRIPTOR);
        int result = format();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_deleteMKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        int result = deleteMKey(data.readInt());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      // Trace for desByPlainKey(3, data, 16, t, m, out): the parcel holds token, 3, data, 16, t,
      // m, out in that order, and this case reads desKeyId first and then the array, matching
      // Proxy.desByPlainKey.
      case TRANSACTION_desByPlainKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        int desKeyId = data.readInt();
        byte[] input = data.createByteArray();
        int inputLen = data.readInt();
        int desType = data.readInt();
        int desMode = data.readInt();
        byte[] desResult = data.createByteArray();
        int result = desByPlainKey(desKeyId, input, inputLen, desType, desMode, desResult);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(input);
        reply.writeByteArray(desResult);
        return true;
      }
      // Three ints come first here. Reading an array first would treat mKeyIdx as a length prefix
      // and misalign every field after it.
      case TRANSACTION_getMac: 
      {
        data.enforceInterface(DESCRIPTOR);
        int mKeyIdx = data.readInt();
        int mode = data.readInt();
        int type = data.readInt();
        byte[] input = data.createByteArray();
        byte[] macResult = data.createByteArray();
        int result = getMac(mKeyIdx, mode, type, input, macResult);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(input);
        reply.writeByteArray(macResult);
        return true;
      }
      case TRANSACTION_desEncByWKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        int mKeyIdx = data.readInt();
        int wKeyType = data.readInt();
        byte[] input = data.createByteArray();
        int inputLen = data.readInt();
        int desType = data.readInt();
        int mode = data.readInt();
        byte[] desResult = data.createByteArray();
        int result = desEncByWKey(mKeyIdx, wKeyType, input, inputLen, desType, mode, desResult);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(input);
        reply.writeByteArray(desResult);
        return true;
      }
      case TRANSACTION_loadPlainDesKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        int keyIdx = data.readInt();
        byte[] keyData = data.createByteArray();
        int keyDataLen = data.readInt();
        int result = loadPlainDesKey(keyIdx, keyData, keyDataLen);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(keyData);
        return true;
      }
      case TRANSACTION_loadWKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        int mKeyIdx = data.readInt();
        int wKeyType = data.readInt();
        byte[] keyData = data.createByteArray();
        int keyDataLen = data.readInt();
        int result = loadWKey(mKeyIdx, wKeyType, keyData, keyDataLen);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(keyData);
        return true;
      }
      // Only keyData is echoed back; decMKeyIdx and isTmsKey are inputs only.
      case TRANSACTION_loadEncryptMKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        int mKeyIdx = data.readInt();
        byte[] keyData = data.createByteArray();
        int keyDataLen = data.readInt();
        int decMKeyIdx = data.readInt();
        int isTmsKey = data.readInt();
        int result = loadEncryptMKey(mKeyIdx, keyData, keyDataLen, decMKeyIdx, isTmsKey);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(keyData);
        return true;
      }
      case TRANSACTION_loadPlainMKey: 
      {
        data.enforceInterface(DESCRIPTOR);
        int mKeyIdx = data.readInt();
        byte[] keyData = data.createByteArray();
        int keyDataLen = data.readInt();
        int isTmsKey = data.readInt();
        int result = loadPlainMKey(mKeyIdx, keyData, keyDataLen, isTmsKey);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(keyData);
        return true;
      }
      case TRANSACTION_calcWKeyKCV: 
      {
        data.enforceInterface(DESCRIPTOR);
        int mKeyIdx = data.readInt();
        int wKeyType = data.readInt();
        byte[] kcvResult = data.createByteArray();
        int result = calcWKeyKCV(mKeyIdx, wKeyType, kcvResult);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(kcvResult);
        return true;
      }
      // The listener arrives as an IBinder and is converted with IEPPListener.Stub.asInterface
      // before init is called.
      case TRANSACTION_init: 
      {
        data.enforceInterface(DESCRIPTOR);
        IEPPListener listener = IEPPListener.Stub.asInterface(data.readStrongBinder());
        int result = init(listener);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      }
    }
    
    /**
     * Client side of the contract: it holds the remote binder and turns each method into one
     * synchronous transact. Each method follows the same steps. It obtains two parcels, writes the
     * token and arguments, transacts, checks for a remote exception, reads the int result and any
     * echoed arrays, and then recycles both parcels in finally.
     */
    private static class Proxy
      implements IEPP
    {
      /**
       * The service's binder; set once at construction and used by every transact.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public int SM4Encrypt(byte[] data, int dataLen, byte[] retResult)
        throws RemoteException
      {
        // Parcels come from a shared pool via obtain and must go back through recycle. That is
        // done in finally, so a RemoteException from transact or readException does not keep them
        // out of the pool.
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeByteArray(data);
          dataParcel.writeInt(dataLen);
          dataParcel.writeByteArray(retResult);
          // Flags 0 makes this a two-way call: this thread blocks until the service's reply has
          // been written into replyParcel.
          this.mRemote.transact(TRANSACTION_SM4Encrypt, dataParcel, replyParcel, 0);
          // readException rethrows an exception reported in the reply before any result is read;
          // on success the stub has written the no-exception header.
          replyParcel.readException();
          result = replyParcel.readInt();
          // The stub echoes the array it created from this parcel, so its length equals
          // data.length and readByteArray copies the service's changes into data in place.
          replyParcel.readByteArray(data);
          replyParcel.readByteArray(retResult);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int calcWKeyKCV(int mKeyIdx, int wKeyType, byte[] kcvResult)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(mKeyIdx);
          dataParcel.writeInt(wKeyType);
          // kcvResult is sent with its current size and contents so the service receives a buffer
          // of that length to fill.
          dataParcel.writeByteArray(kcvResult);
          this.mRemote.transact(TRANSACTION_calcWKeyKCV, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(kcvResult);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      /**
       * Only the token is sent; the reply holds just the exception header and the int.
       */
      public int cancleInput()
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_cancleInput, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int deleteMKey(int mKeyIdx)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(mKeyIdx);
          this.mRemote.transact(TRANSACTION_deleteMKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int desByPlainKey(int desKeyId, byte[] data, int dataLen, int desType, int desMode, byte[] desResult)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(desKeyId);
          dataParcel.writeByteArray(data);
          dataParcel.writeInt(dataLen);
          dataParcel.writeInt(desType);
          dataParcel.writeInt(desMode);
          dataParcel.writeByteArray(desResult);
          this.mRemote.transact(TRANSACTION_desByPlainKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          // Arrays are read back in the stub's write order, data before desResult; swapping them
          // would copy one array's contents into the other, and Parcel throws when their lengths
          // differ.
          replyParcel.readByteArray(data);
          replyParcel.readByteArray(desResult);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int desEncByWKey(int mKeyIdx, int wKeyType, byte[] data, int dataLen, int desType, int mode, byte[] desResult)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(mKeyIdx);
          dataParcel.writeInt(wKeyType);
          dataParcel.writeByteArray(data);
          dataParcel.writeInt(dataLen);
          dataParcel.writeInt(desType);
          dataParcel.writeInt(mode);
          dataParcel.writeByteArray(desResult);
          // The write order above must mirror the TRANSACTION_desEncByWKey case: two ints, data,
          // dataLen, desType, mode, desResult.
          this.mRemote.transact(TRANSACTION_desEncByWKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(data);
          replyParcel.readByteArray(desResult);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int format()
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          // Like cancleInput, this carries no arguments beyond the token.
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_format, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int getMac(int mKeyIdx, int mode, int type, byte[] data, byte[] macResult)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(mKeyIdx);
          dataParcel.writeInt(mode);
          dataParcel.writeInt(type);
          // data and macResult are written after the three ints, the same order the getMac case
          // reads them in.
          dataParcel.writeByteArray(data);
          dataParcel.writeByteArray(macResult);
          this.mRemote.transact(TRANSACTION_getMac, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(data);
          replyParcel.readByteArray(macResult);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int getRandom(byte[] randomResult, int randomResultLen)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          // The caller supplies the output buffer, and randomResultLen follows it as its own int.
          dataParcel.writeByteArray(randomResult);
          dataParcel.writeInt(randomResultLen);
          this.mRemote.transact(TRANSACTION_getRandom, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(randomResult);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      /**
       * Returns the same descriptor the stub checks; this method is not declared in IEPP.
       */
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public int init(IEPPListener listener)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          IBinder listenerBinder;
          // A null listener is passed on as a null binder instead of calling asBinder on null.
          if (listener != null) {
            listenerBinder = listener.asBinder();
          } else {
            listenerBinder = null;
          }
          dataParcel.writeStrongBinder(listenerBinder);
          this.mRemote.transact(TRANSACTION_init, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int inputOnlinePin(byte[] panBlock, int mKeyId, int pinAlgMode)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeByteArray(panBlock);
          dataParcel.writeInt(mKeyId);
          dataParcel.writeInt(pinAlgMode);
          this.mRemote.transact(TRANSACTION_inputOnlinePin, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(panBlock);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int inputText(int mode)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          // mode is the only argument, and no array comes back.
          dataParcel.writeInt(mode);
          this.mRemote.transact(TRANSACTION_inputText, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int isInputting()
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          // The reply holds only the exception header and the int result.
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_isInputting, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int loadEncryptMKey(int mKeyIdx, byte[] keyData, int keyDataLen, int decMKeyIdx, int isTmsKey)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(mKeyIdx);
          dataParcel.writeByteArray(keyData);
          // keyDataLen, decMKeyIdx and isTmsKey follow the array in the order the stub reads them.
          dataParcel.writeInt(keyDataLen);
          dataParcel.writeInt(decMKeyIdx);
          dataParcel.writeInt(isTmsKey);
          this.mRemote.transact(TRANSACTION_loadEncryptMKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(keyData);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int loadPlainDesKey(int keyIdx, byte[] keyData, int keyDataLen)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(keyIdx);
          dataParcel.writeByteArray(keyData);
          // keyDataLen is written after keyData, matching the TRANSACTION_loadPlainDesKey case.
          dataParcel.writeInt(keyDataLen);
          this.mRemote.transact(TRANSACTION_loadPlainDesKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(keyData);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int loadPlainMKey(int mKeyIdx, byte[] keyData, int keyDataLen, int isTmsKey)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(mKeyIdx);
          dataParcel.writeByteArray(keyData);
          dataParcel.writeInt(keyDataLen);
          // isTmsKey is the last field, after keyDataLen, as the TRANSACTION_loadPlainMKey case
          // expects.
          dataParcel.writeInt(isTmsKey);
          this.mRemote.transact(TRANSACTION_loadPlainMKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(keyData);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int loadSM4MKey(byte[] mkey, int keyLen, byte[] kcv)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeByteArray(mkey);
          dataParcel.writeInt(keyLen);
          dataParcel.writeByteArray(kcv);
          this.mRemote.transact(TRANSACTION_loadSM4MKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          // mkey and kcv are both in-out; the stub echoes mKey before kcv, and they are read back
          // in that order.
          replyParcel.readByteArray(mkey);
          replyParcel.readByteArray(kcv);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int loadSM4WKey(byte[] wKey, int keyLen, byte[] kcv)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeByteArray(wKey);
          dataParcel.writeInt(keyLen);
          dataParcel.writeByteArray(kcv);
          this.mRemote.transact(TRANSACTION_loadSM4WKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          // Same layout as loadSM4MKey, but sent under its own transaction code.
          replyParcel.readByteArray(wKey);
          replyParcel.readByteArray(kcv);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int loadWKey(int mKeyIdx, int wKeyType, byte[] keyData, int keyDataLen)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          dataParcel.writeInt(mKeyIdx);
          dataParcel.writeInt(wKeyType);
          // keyData sits between the two leading ints and keyDataLen, the order the
          // TRANSACTION_loadWKey case reads.
          dataParcel.writeByteArray(keyData);
          dataParcel.writeInt(keyDataLen);
          this.mRemote.transact(TRANSACTION_loadWKey, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(keyData);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int ppDispText(byte[] text, int lineNo)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          // text is sent as raw bytes, followed by lineNo, and the array is refilled from the
          // reply after the call.
          dataParcel.writeByteArray(text);
          dataParcel.writeInt(lineNo);
          this.mRemote.transact(TRANSACTION_ppDispText, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(text);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int setSupportPinLen(byte[] pinLen)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          // The array is the only argument and is refilled from the reply like the other array
          // arguments.
          dataParcel.writeByteArray(pinLen);
          this.mRemote.transact(TRANSACTION_setSupportPinLen, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
          replyParcel.readByteArray(pinLen);
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
      
      public int setTimeOut(int timeOut)
        throws RemoteException
      {
        Parcel dataParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        int result;
        try
        {
          dataParcel.writeInterfaceToken(DESCRIPTOR);
          // One int goes in and one int comes back; nothing else is marshalled.
          dataParcel.writeInt(timeOut);
          this.mRemote.transact(TRANSACTION_setTimeOut, dataParcel, replyParcel, 0);
          replyParcel.readException();
          result = replyParcel.readInt();
        }
        finally
        {
          replyParcel.recycle();
          dataParcel.recycle();
        }
        return result;
      }
    }
  }
}
