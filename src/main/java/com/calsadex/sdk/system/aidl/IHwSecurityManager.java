/*
 * Defines a binder interface of nineteen remote calls that pass labels, key aliases, certificate
 * bytes and integer options to a service and get back ints, booleans or byte arrays. Callers get
 * an implementation from Stub.asInterface. It returns the service object itself when that object
 * lives in the calling process, and otherwise wraps the binder in Proxy. Proxy writes the
 * interface token and the arguments into a Parcel, sends them under a fixed transaction code, then
 * reads an exception header and the result from the reply. On the service side, Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the method a subclass supplies
 * and writes the header and result back.
 */
package com.calsadex.sdk.system.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method here declares RemoteException because the call may cross a process boundary through
 * Proxy. When asInterface returns a local Stub, the same method runs directly with no parceling.
 */
public interface IHwSecurityManager extends IInterface {
    /**
     * Service-side base class. A subclass implements the interface methods, and Binder delivers
     * incoming calls to onTransact, which unpacks them and calls those methods. The constructor
     * registers this object under DESCRIPTOR so that asInterface can recognize it.
     */
    public static abstract class Stub extends Binder implements IHwSecurityManager
    {
        /**
         * Used for every token write, enforce check and descriptor reply below. Client and
         * service must use the same string, or calls fail the interface check on the receiving
         * side.
         */
        private static final String DESCRIPTOR = "com.calsadex.sdk.system.aidl.IHwSecurityManager";
        /**
         * These codes are what travels over the binder, so renumbering any of them breaks any peer
         * built against the old numbers. Proxy and onTransact both use these constants.
         */
        static final int TRANSACTION_clearDefenderStatus = 18;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_deleteCertificate = 7;
        static final int TRANSACTION_deleteKeyPair = 8;
        static final int TRANSACTION_doRSADecrypt = 12;
        static final int TRANSACTION_doRSAEncrypt = 11;
        static final int TRANSACTION_enableDefender = 19;
        static final int TRANSACTION_generateCSR = 10;
        static final int TRANSACTION_generateKeyPair = 9;
        static final int TRANSACTION_getCertificate = 6;
        static final int TRANSACTION_getRandom = 13;
        static final int TRANSACTION_injectPublicKeyCertificate = 5;
        static final int TRANSACTION_injectRootCertificate = 4;
        static final int TRANSACTION_isTampered = 3;
        /**
         * open has the lowest code, 1. The codes run from 1 to 19 with none skipped, and each must
         * stay unique because onTransact selects its case by this value alone.
         */
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_queryCertCount = 17;
        static final int TRANSACTION_queryCertLabels = 15;
        static final int TRANSACTION_queryPrivateKeyCount = 16;
        static final int TRANSACTION_queryPrivateKeyLabels = 14;

        /**
         * Client-side implementation used when asInterface finds no local object for the binder.
         * Each method is one synchronous round trip through mRemote and keeps no state between
         * calls.
         */
        private static class Proxy
        implements IHwSecurityManager
        {
            /**
             * The binder passed to asInterface. Every call is sent through it, and asBinder
             * returns it, so handing this proxy onward hands on the same remote object.
             */
            private IBinder mRemote;

            Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int clearDefenderStatus() throws RemoteException {
                // Both parcels come from the shared pool and must be returned with recycle. The
                // finally block does that on every path, including when transact or readException
                // throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first because onTransact calls enforceInterface
                    // before reading anything else. A different descriptor makes the service side
                    // reject the call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so transact blocks until the service has
                    // filled reply.
                    this.mRemote.transact(TRANSACTION_clearDefenderStatus, data, reply, 0);
                    // Consumes the header that onTransact writes with writeNoException. If the
                    // service reported an exception instead, it is rethrown here and the result is
                    // never read.
                    reply.readException();
                    // The int is returned unchanged. What its values mean is up to the service
                    // implementation.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int close() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same round trip as clearDefenderStatus with no arguments; only the
                    // transaction code differs.
                    this.mRemote.transact(TRANSACTION_close, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean deleteCertificate(int certType, String label) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments go in the same order that onTransact reads them.
                    // Swapping two writes of the same type would silently pass the wrong values.
                    data.writeInt(certType);
                    data.writeString(label);
                    this.mRemote.transact(TRANSACTION_deleteCertificate, data, reply, 0);
                    reply.readException();
                    // The service writes 1 for true and 0 for false. This side treats any nonzero
                    // int as true, so a reply of 2 still reads as true.
                    int status = reply.readInt();
                    return 0 != status;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean deleteKeyPair(String label) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null label is written as a null string, and onTransact's readString gives
                    // the service null.
                    data.writeString(label);
                    this.mRemote.transact(TRANSACTION_deleteKeyPair, data, reply, 0);
                    reply.readException();
                    int status = reply.readInt();
                    return 0 != status;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int enableDefender(int enable) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument is a plain int, not a boolean, so every value reaches the
                    // service as given.
                    data.writeInt(enable);
                    this.mRemote.transact(TRANSACTION_enableDefender, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] doRSADecrypt(String privateKeyAlias, byte[] encrytText) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(privateKeyAlias);
                    // writeByteArray writes the length and then the bytes. A null array is written
                    // with length -1 and reaches the service as null from createByteArray.
                    data.writeByteArray(encrytText);
                    this.mRemote.transact(TRANSACTION_doRSADecrypt, data, reply, 0);
                    reply.readException();
                    // createByteArray builds a new array from the reply. If the service returned
                    // null, the caller gets null rather than an empty array.
                    return reply.createByteArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] doRSAEncrypt(String privateKeyAlias, byte[] plainText) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(privateKeyAlias);
                    // Same layout as doRSADecrypt: the alias string first, then the byte array,
                    // matching the read order in onTransact.
                    data.writeByteArray(plainText);
                    this.mRemote.transact(TRANSACTION_doRSAEncrypt, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] generateCSR(String label, String dn) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(label);
                    // onTransact reads label first and dn second. Both are strings, so a swap
                    // would not fail but would give each value to the other parameter.
                    data.writeString(dn);
                    this.mRemote.transact(TRANSACTION_generateCSR, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean generateKeyPair(String label) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(label);
                    this.mRemote.transact(TRANSACTION_generateKeyPair, data, reply, 0);
                    reply.readException();
                    // Same int-to-boolean rule as deleteCertificate: only 0 reads as false.
                    int status = reply.readInt();
                    return 0 != status;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getCertificate(int certType, String label, int format) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(certType);
                    data.writeString(label);
                    // The layout is int, string, int, which the getCertificate case reads as
                    // certType, label and format.
                    data.writeInt(format);
                    this.mRemote.transact(TRANSACTION_getCertificate, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not declared in the interface. It returns the same string that every call writes as
             * its token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public byte[] getRandom(int size) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // size travels as a signed int. This side does not compare the length of the
                    // returned array with size; the caller gets whatever the service wrote.
                    data.writeInt(size);
                    this.mRemote.transact(TRANSACTION_getRandom, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean injectPublicKeyCertificate(byte[] cert, String label, String privateKeyLabel, int format)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The byte array comes first here, while injectRootCertificate puts certType
                    // before it. Each proxy method must match its own case in onTransact, not a
                    // shared pattern.
                    data.writeByteArray(cert);
                    data.writeString(label);
                    data.writeString(privateKeyLabel);
                    data.writeInt(format);
                    this.mRemote.transact(TRANSACTION_injectPublicKeyCertificate, data, reply, 0);
                    reply.readException();
                    int status = reply.readInt();
                    return 0 != status;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean injectRootCertificate(int certType, byte[] cert, String label, int format) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Layout is int, byte array, string, int, read back in that order as certType,
                    // cert, label and format.
                    data.writeInt(certType);
                    data.writeByteArray(cert);
                    data.writeString(label);
                    data.writeInt(format);
                    this.mRemote.transact(TRANSACTION_injectRootCertificate, data, reply, 0);
                    reply.readException();
                    int status = reply.readInt();
                    return 0 != status;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isTampered() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isTampered, data, reply, 0);
                    reply.readException();
                    int status = reply.readInt();
                    // A zero reply reads as false, and every other value reads as true.
                    return 0 != status;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int open() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_open, data, reply, 0);
                    reply.readException();
                    // Returns the service's int unchanged, like close.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] queryCertLabels(int certType) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(certType);
                    this.mRemote.transact(TRANSACTION_queryCertLabels, data, reply, 0);
                    reply.readException();
                    // Returns the bytes exactly as the service wrote them. Nothing on this side
                    // splits them into separate labels.
                    return reply.createByteArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryCertCount(int certType) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(certType);
                    this.mRemote.transact(TRANSACTION_queryCertCount, data, reply, 0);
                    reply.readException();
                    // certType is the only argument, and the count comes back as a bare int.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] queryPrivateKeyLabels() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_queryPrivateKeyLabels, data, reply, 0);
                    reply.readException();
                    // As with queryCertLabels, the caller receives the raw bytes and does any
                    // decoding itself.
                    return reply.createByteArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryPrivateKeyCount() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_queryPrivateKeyCount, data, reply, 0);
                    reply.readException();
                    // No arguments are written after the token; the reply holds the header and one
                    // int.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * attachInterface stores this object with DESCRIPTOR on the Binder.
         * queryLocalInterface(DESCRIPTOR) on this binder then returns this object within the same
         * process, so asInterface skips Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When queryLocalInterface yields an IHwSecurityManager,
         * that object is returned, and calls on it run directly with no parcels. Any other binder,
         * such as one from another process whose local query gives null, is wrapped in a new
         * Proxy. Each call creates a new Proxy, so two calls with the same remote binder return
         * different wrapper objects.
         */
        public static IHwSecurityManager asInterface(IBinder binder) {
            IHwSecurityManager manager = null;
            if(binder != null) {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                // The instanceof test covers a binder that attached this descriptor to an object
                // of another type. Without it, the cast below would throw instead of falling back
                // to Proxy.
                if((local == null) || (!(local instanceof IHwSecurityManager))) {
                    manager = new Proxy(binder);
                }
                else {
                    manager = (IHwSecurityManager)local;
                }
            }
            return manager;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so this instance is what gets passed to other
            // processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for every listed case. Unknown codes leave through the default branch and
            // never reach the final return.
            boolean handled = true;
            // result and value are scratch variables shared by all cases. Each case assigns them
            // before use, so no case depends on what another case left behind.
            boolean result = false;
            int value;
            switch(code) {
                case TRANSACTION_open: {
                    data.enforceInterface(DESCRIPTOR);
                    value = this.open();
                    reply.writeNoException();
                    reply.writeInt(value);
                    break;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    value = this.close();
                    reply.writeNoException();
                    reply.writeInt(value);
                    break;
                }
                case TRANSACTION_isTampered: {
                    data.enforceInterface(DESCRIPTOR);
                    result = this.isTampered();
                    reply.writeNoException();
                    // Booleans travel as 1 or 0, matching the nonzero test in Proxy.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_injectRootCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    // value holds certType here. The reads follow the int, byte array, string, int
                    // order that the proxy writes.
                    value = data.readInt();
                    byte[] cert = data.createByteArray();
                    String label = data.readString();
                    int format = data.readInt();
                    result = this.injectRootCertificate(value, cert, label, format);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_injectPublicKeyCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unlike injectRootCertificate, this layout starts with the byte array and
                    // carries no certType.
                    byte[] cert = data.createByteArray();
                    String label = data.readString();
                    String privateKeyLabel = data.readString();
                    int format = data.readInt();
                    result = this.injectPublicKeyCertificate(cert, label, privateKeyLabel, format);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_getCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    int certType = data.readInt();
                    String label = data.readString();
                    int format = data.readInt();
                    // A null result from the implementation is written as a null array and reaches
                    // the caller as null.
                    byte[] bytes = this.getCertificate(certType, label, format);
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                    break;
                }
                case TRANSACTION_deleteCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    // value holds certType, read before label just as deleteCertificate in Proxy
                    // writes them.
                    value = data.readInt();
                    String label = data.readString();
                    result = this.deleteCertificate(value, label);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_deleteKeyPair: {
                    data.enforceInterface(DESCRIPTOR);
                    // The single string is the only argument. A null written by the caller arrives
                    // here as null.
                    String label = data.readString();
                    result = this.deleteKeyPair(label);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_generateKeyPair: {
                    data.enforceInterface(DESCRIPTOR);
                    String label = data.readString();
                    result = this.generateKeyPair(label);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_generateCSR: {
                    data.enforceInterface(DESCRIPTOR);
                    String label = data.readString();
                    String dn = data.readString();
                    // label is read before dn, in the order the proxy writes them.
                    byte[] bytes = this.generateCSR(label, dn);
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                    break;
                }
                case TRANSACTION_doRSAEncrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    String privateKeyAlias = data.readString();
                    byte[] bytes = data.createByteArray();
                    // bytes is reused: it first holds the input read from the parcel, then the
                    // array the method returns.
                    bytes = this.doRSAEncrypt(privateKeyAlias, bytes);
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                    break;
                }
                case TRANSACTION_doRSADecrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    String privateKeyAlias = data.readString();
                    byte[] bytes = data.createByteArray();
                    // Same reuse as the encrypt case. The input array is replaced by the decrypted
                    // result before it is written.
                    bytes = this.doRSADecrypt(privateKeyAlias, bytes);
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                    break;
                }
                case TRANSACTION_getRandom: {
                    data.enforceInterface(DESCRIPTOR);
                    // value is the requested size, passed on as received. Nothing here checks its
                    // range, so a negative size reaches the implementation.
                    value = data.readInt();
                    byte[] bytes = this.getRandom(value);
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                    break;
                }
                case TRANSACTION_queryPrivateKeyLabels: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read after the token check.
                    byte[] bytes = this.queryPrivateKeyLabels();
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                    break;
                }
                case TRANSACTION_queryCertLabels: {
                    data.enforceInterface(DESCRIPTOR);
                    // value holds certType, the only argument of this call.
                    value = data.readInt();
                    byte[] bytes = this.queryCertLabels(value);
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                    break;
                }
                case TRANSACTION_queryPrivateKeyCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // The count is written as one int after the header.
                    value = this.queryPrivateKeyCount();
                    reply.writeNoException();
                    reply.writeInt(value);
                    break;
                }
                case TRANSACTION_queryCertCount: {
                    data.enforceInterface(DESCRIPTOR);
                    value = data.readInt();
                    // value is overwritten here: it first holds certType from the parcel, then the
                    // count returned for it.
                    value = this.queryCertCount(value);
                    reply.writeNoException();
                    reply.writeInt(value);
                    break;
                }
                case TRANSACTION_clearDefenderStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the implementation's int goes back unchanged.
                    value = this.clearDefenderStatus();
                    reply.writeNoException();
                    reply.writeInt(value);
                    break;
                }
                case TRANSACTION_enableDefender: {
                    data.enforceInterface(DESCRIPTOR);
                    value = data.readInt();
                    // As in queryCertCount, value first holds the argument and then the returned
                    // int.
                    value = this.enableDefender(value);
                    reply.writeNoException();
                    reply.writeInt(value);
                    break;
                }
                // interface descriptor query
                case INTERFACE_TRANSACTION: {
                    // Unlike the other cases, this reply has no token check and no exception
                    // header. The caller reads a bare string.
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                default: {
                    // Codes not listed here go to Binder.onTransact, and its return value is
                    // passed back unchanged.
                    return super.onTransact(code, data, reply, flags);
                }
            }

            return handled;
        }
    }

    /**
     * Through Proxy this call sends only the token, and the int result is returned as the service
     * wrote it.
     */
    int clearDefenderStatus() throws RemoteException;

    int close() throws RemoteException;

    /**
     * On the wire this is certType as an int and then label. The boolean comes back as an int, and
     * Proxy turns it into true when it is nonzero.
     */
    boolean deleteCertificate(int certType, String label) throws RemoteException;

    boolean deleteKeyPair(String label) throws RemoteException;

    /**
     * enable is sent as an int, so implementations receive the full value, not only 0 or 1.
     */
    int enableDefender(int enable) throws RemoteException;

    /**
     * Through Proxy, a null encrytText and a null result both cross the binder as null.
     */
    byte[] doRSADecrypt(String privateKeyAlias, byte[] encrytText) throws RemoteException;

    byte[] doRSAEncrypt(String privateKeyAlias, byte[] plainText) throws RemoteException;

    /**
     * Both strings travel as they are, and the result comes back as a raw byte array.
     */
    byte[] generateCSR(String label, String dn) throws RemoteException;

    boolean generateKeyPair(String label) throws RemoteException;

    /**
     * The wire order is certType, label, format. Proxy and onTransact must keep that order
     * together.
     */
    byte[] getCertificate(int certType, String label, int format) throws RemoteException;

    /**
     * Only size is sent. The returned length is whatever the implementation produces.
     */
    byte[] getRandom(int size) throws RemoteException;

    /**
     * The wire order is cert, label, privateKeyLabel, format, which differs from
     * injectRootCertificate.
     */
    boolean injectPublicKeyCertificate(byte[] cert, String label, String privateKeyLabel, int format) throws RemoteException;

    /**
     * The wire order is certType, cert, label, format.
     */
    boolean injectRootCertificate(int certType, byte[] cert, String label, int format) throws RemoteException;

    /**
     * The implementation's boolean is sent as 1 or 0 and read back with a nonzero test.
     */
    boolean isTampered() throws RemoteException;

    int open() throws RemoteException;

    /**
     * certType is sent as an int, and the count returns as an int with no other processing.
     */
    int queryCertCount(int certType) throws RemoteException;

    /**
     * The result is passed through as bytes and is not split into labels on either side of the
     * binder.
     */
    byte[] queryCertLabels(int certType) throws RemoteException;

    int queryPrivateKeyCount() throws RemoteException;

    /**
     * Takes no arguments. The returned bytes reach the caller exactly as the implementation
     * produced them.
     */
    byte[] queryPrivateKeyLabels() throws RemoteException;
}
