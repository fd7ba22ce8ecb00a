/*
 * Defines a Binder IPC contract for a service that keeps network rules (package name, destination
 * IP, destination port) and sets Ethernet, APN, data-path and WiFi static options. A client calls
 * Stub.asInterface on a binder: in the same process it gets the Stub implementation itself,
 * otherwise it gets a Proxy. The Proxy packs each call into a Parcel under a numeric transaction
 * code and blocks for the reply. On the serving side Stub.onTransact checks the interface token,
 * reads the arguments in the order the Proxy wrote them, calls the concrete method and writes back
 * a no-exception marker and the result. Both processes must agree on the descriptor, the codes and
 * the argument order.
 */
package com.calsadex.sdk.system.aidl;

import android.content.ContentValues;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 网络管理功能，主要包括设置APN接入点，设置AP（外网连接网络）和STA （内网连接网络）网卡工作模式/状态，获取网络状态信息等
 */
public interface INetManager extends IInterface {
    /**
     * Server-side base class: a service extends it and implements the INetManager methods, and
     * Binder delivers each incoming call to onTransact, which dispatches to them.
     */
    public static abstract class Stub extends Binder implements INetManager {
        /**
         * Each Proxy call writes this token first, and each handled case in onTransact checks it
         * with enforceInterface, so both processes must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.calsadex.sdk.system.aidl.INetManager";
        /**
         * These codes are the wire identity of each method: the Proxy sends them and onTransact
         * switches on them. A number changed on only one side sends calls to the wrong method or
         * to the default branch. They start at 1, which equals IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_addRule = 1;
        static final int TRANSACTION_deleteRule = 2;
        static final int TRANSACTION_deleteRuleByPkgName = 3;
        static final int TRANSACTION_getAllRules = 4;
        static final int TRANSACTION_getRuleByPkgName = 5;
        static final int TRANSACTION_reset = 6;
        static final int TRANSACTION_clear = 7;
        static final int TRANSACTION_setEnable = 8;
        static final int TRANSACTION_isEnabled = 9;
        static final int TRANSACTION_setEthernetEnable = 10;
        static final int TRANSACTION_setConnectionType = 11;
        static final int TRANSACTION_setStaticIpAddress = 12;
        static final int TRANSACTION_setSubNetMask = 13;
        static final int TRANSACTION_setGatewayAddress = 14;
        static final int TRANSACTION_setDNSAddress = 15;
        static final int TRANSACTION_setApnConnect = 16;
        static final int TRANSACTION_setApn = 17;
        static final int TRANSACTION_setDataNetworkPassageway = 18;
        static final int TRANSACTION_getStaticIp = 19;
        static final int TRANSACTION_setWifiStaticConfig = 20;

        /**
         * Client-side implementation used when the binder lives in another process. Each method
         * obtains a request and a reply Parcel, writes the token and the arguments, and blocks in
         * transact. Both parcels are recycled in finally, even when transact or readException
         * throws.
         */
        private static class Proxy implements INetManager {
            /**
             * The remote binder that every call goes through; asBinder returns it so the caller
             * can pass the same binder on.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote binder, not this proxy, so identity checks on binders still match
             * across proxies.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns a local constant without a remote call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * A nullable Parcelable travels behind a presence flag: 1 followed by the rule's
             * fields, or 0 alone. The TRANSACTION_addRule case reads that flag first, so writing
             * the rule without it would shift every later read on the other side.
             */
            @Override
            public boolean addRule(NetworkRule newRule) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token has to come first, because enforceInterface on the service side
                    // reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (newRule != null) {
                        _data.writeInt(1);
                        newRule.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 makes this a two-way call, so the thread blocks until the service
                    // has filled _reply.
                    mRemote.transact(TRANSACTION_addRule, _data, _reply, 0);
                    // This must run before the result is read. It rethrows an exception the
                    // service recorded in the reply; otherwise it consumes the no-exception marker
                    // that sits in front of the return value.
                    _reply.readException();
                    // Booleans travel as ints, and any nonzero value reads as true, matching the 1
                    // or 0 the service writes.
                    result = _reply.readInt() == 0 ? false : true;
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean deleteRule(String packageName, String destIp, String destPort) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(destIp);
                    _data.writeString(destPort);
                    mRemote.transact(TRANSACTION_deleteRule, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() == 0 ? false : true;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean deleteRuleByPkgName(String packageName) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_deleteRuleByPkgName, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() == 0 ? false : true;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public List<NetworkRule> getAllRules() throws RemoteException {
                List<NetworkRule> result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAllRules, _data, _reply, 0);
                    _reply.readException();
                    // The list is rebuilt with NetworkRule.CREATOR from what writeTypedList
                    // produced. If the service returned null, the length was written as -1 and
                    // this yields null rather than an empty list, so callers should handle both.
                    result = _reply.createTypedArrayList(NetworkRule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public List<NetworkRule> getRuleByPkgName(String pkgName) throws RemoteException {
                // Same wire format as getAllRules, with the package name sent first as the only
                // argument.
                List<NetworkRule> result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_getRuleByPkgName, _data, _reply, 0);
                    _reply.readException();
                    // The same null-versus-empty behaviour as getAllRules applies.
                    result = _reply.createTypedArrayList(NetworkRule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean reset() throws RemoteException {
                // Takes no arguments, so the request holds only the interface token.
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() == 0 ? false : true;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean clear(String packageName) throws RemoteException {
                // Takes one string, written after the token and read back as _arg0 by the
                // TRANSACTION_clear case.
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_clear, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() == 0 ? false : true;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean setEnable(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0; onTransact turns any nonzero value back
                    // into true.
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_setEnable, _data, _reply, 0);
                    _reply.readException();
                    // The value is returned from inside try, and finally still recycles both
                    // parcels after the int has been read.
                    return _reply.readInt() == 0 ? false : true;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                // The request holds only the token; the reply carries the 1/0 flag the service
                // wrote.
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isEnabled, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() == 0 ? false : true;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * 以太网开关方法，开启和关闭以太网连接。
             *
             * @param enable true开启，false关闭
             */
            @Override
            public int setEthernetEnable(boolean enable) throws RemoteException {
                // The int the service wrote is returned unchanged; its codes are defined by the
                // implementing service, not here.
                int connectionType = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as a plain int, in the same way as setEnable.
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setEthernetEnable, _data, _reply, 0);
                    _reply.readException();
                    connectionType = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return connectionType;
            }

            /**
             * 以太网配置方法，配置以太网连接方式（DHCP或静态IP）。
             * @param dhcp_or_ip 连接方式
             */
            @Override
            public int setConnectionType(int dhcp_or_ip) throws RemoteException {
                // The same int-in, int-out pattern as setEthernetEnable.
                int connectionType = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int is sent as-is with no range check on this side; the service decides
                    // which values it accepts.
                    _data.writeInt(dhcp_or_ip);
                    mRemote.transact(Stub.TRANSACTION_setConnectionType, _data, _reply, 0);
                    _reply.readException();
                    connectionType = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return connectionType;
            }

            /**
             * 以太网配置方法，配置以太网静态地址。
             *
             * @param ip 如：192.168.1.5
             */
            @Override
            public int setStaticIpAddress(String ip) throws RemoteException {
                int connectionType = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The address string is forwarded without parsing; any format check happens in
                    // the service.
                    _data.writeString(ip);
                    mRemote.transact(Stub.TRANSACTION_setStaticIpAddress, _data, _reply, 0);
                    _reply.readException();
                    connectionType = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return connectionType;
            }

            /**
             * 以太网配置方法，配置以太网静态掩码。
             *
             * @param ip 如：255.255.255.0
             */
            @Override
            public int setSubNetMask(String ip) throws RemoteException {
                // Identical marshalling to setStaticIpAddress; only the transaction code differs,
                // so sending the wrong code would apply the string to another setting.
                int connectionType = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ip);
                    mRemote.transact(Stub.TRANSACTION_setSubNetMask, _data, _reply, 0);
                    _reply.readException();
                    connectionType = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return connectionType;
            }

            /**
             * 以太网配置方法，配置以太网静态网关。
             *
             * @param ip 如：192.168.1.1
             */
            @Override
            public int setGatewayAddress(String ip) throws RemoteException {
                // Same single-string request and int reply as setSubNetMask.
                int connectionType = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ip);
                    mRemote.transact(Stub.TRANSACTION_setGatewayAddress, _data, _reply, 0);
                    _reply.readException();
                    connectionType = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return connectionType;
            }

            /**
             * 以太网配置方法，配置以太网静态dns。
             *
             * @param dns :192.168.69.201
             */
            @Override
            public int setDNSAddress(String dns) throws RemoteException {
                // Same single-string request and int reply; the text is not validated here.
                int connectionType = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dns);
                    mRemote.transact(Stub.TRANSACTION_setDNSAddress, _data, _reply, 0);
                    _reply.readException();
                    connectionType = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return connectionType;
            }

            @Override
            public boolean setApnConnect(String opt) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(opt);
                    mRemote.transact(Stub.TRANSACTION_setApnConnect, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() == 0 ? false : true;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean setApn(ContentValues values) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence-flag scheme as addRule: ContentValues.writeToParcel writes its
                    // key/value map after the 1, and a null argument sends only 0.
                    if (values != null) {
                        _data.writeInt(1);
                        values.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    mRemote.transact(Stub.TRANSACTION_setApn, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() == 0 ? false : true;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * 设置数据网络通道.
             *
             * @param external_or_sta       网络通道类型
             * @param isDownOtherNetCards   是否关闭其他网卡
             * @throws RemoteException
             */
            @Override
            public int setDataNetworkPassageway(int external_or_sta, boolean isDownOtherNetCards) throws RemoteException {
                // The service's int reply is returned unchanged.
                int connectionType = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two ints go out in a fixed order, the channel value first and then the
                    // boolean as 1/0. The TRANSACTION_setDataNetworkPassageway case reads them
                    // back as _arg0 and then _arg1. Both are plain ints, so a swapped order would
                    // go undetected.
                    _data.writeInt(external_or_sta);
                    _data.writeInt(isDownOtherNetCards ? 1 : 0);
                    mRemote.transact(TRANSACTION_setDataNetworkPassageway, _data, _reply, 0);
                    _reply.readException();
                    connectionType = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return connectionType;
            }

            @Override
            public String getStaticIp() throws RemoteException {
                String ip;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStaticIp, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service wrote a null string.
                    ip = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ip;
            }
            /**
             * 配置WiFi静态参数。
             *
             * @param config 配置参数，可为null
             */
            @Override
            public int setWifiStaticConfig(Bundle config) throws RemoteException  {
                // No default value is needed: every path either assigns it from the reply or
                // throws before the return.
                int ret ;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null is allowed here. It is sent as a 0 flag, and the service receives a
                    // null Bundle.
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_setWifiStaticConfig, _data, _reply, 0);
                    _reply.readException();
                    // The int the service wrote is returned unchanged.
                    ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }
        }

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it directly,
         * which is how asInterface skips marshalling for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when obj belongs to this
         * process, and otherwise a new Proxy around obj. Two calls for the same remote binder
         * therefore return different proxy objects.
         */
        public static INetManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers an object registered under the same descriptor that does
            // not implement INetManager; such a binder is treated as remote.
            if (iin == null || !(iin instanceof INetManager)) {
                return new Proxy(obj);
            }
            return (INetManager) iin;
        }

        /**
         * The Stub itself is the binder that is published to clients.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Binder may call this on several threads at once, so the abstract methods must tolerate
         * concurrent calls. Each case reads arguments in the Proxy's order, calls the method, and
         * writes the no-exception marker and then the result. Returning true tells Binder the code
         * was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers IBinder.getInterfaceDescriptor from a remote caller. This code carries
                // no interface token, so enforceInterface is not called.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addRule: {
                    // Rejects the call with a SecurityException when the token is not DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors the Proxy's flag: a 0 becomes a null rule passed to addRule, so the
                    // implementation must handle null.
                    NetworkRule _arg0 = (data.readInt() != 0) ? NetworkRule.CREATOR.createFromParcel(data) : null;
                    boolean result = addRule(_arg0);
                    // The marker has to precede the result, because the Proxy calls readException
                    // before readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_deleteRule: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strings are read back in the order the Proxy wrote them.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    boolean result = deleteRule(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_deleteRuleByPkgName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean result = deleteRuleByPkgName(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_getAllRules: {
                    data.enforceInterface(DESCRIPTOR);
                    List<NetworkRule> result = getAllRules();
                    reply.writeNoException();
                    // writeTypedList accepts null and writes -1, which the Proxy turns back into a
                    // null list.
                    reply.writeTypedList(result);
                    break;
                }
                case TRANSACTION_getRuleByPkgName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    List<NetworkRule> result = getRuleByPkgName(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    break;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = reset();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean result = clear(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_setEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true.
                    boolean _arg0 = (data.readInt() != 0);
                    boolean result = setEnable(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_setEthernetEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Decoded the same way as setEnable; the int result is written back unchanged.
                    boolean _arg0 = (data.readInt() != 0);
                    int result = setEthernetEnable(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_setConnectionType: {
                    data.enforceInterface(DESCRIPTOR);
                    // The raw int is passed straight to the implementation.
                    int _arg0 = data.readInt();
                    int result = setConnectionType(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_setStaticIpAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int result = setStaticIpAddress(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_setSubNetMask: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int result = setSubNetMask(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_setGatewayAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int result = setGatewayAddress(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_setDNSAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int result = setDNSAddress(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_setApnConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean result = setApnConnect(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_setApn: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same flag convention: a 0 yields a null ContentValues for setApn.
                    ContentValues _arg0 = (data.readInt() != 0) ? ContentValues.CREATOR.createFromParcel(data) : null;
                    boolean result = setApn(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_setDataNetworkPassageway: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The second int of the pair written by the Proxy; the order matters because
                    // both values are plain ints.
                    boolean _arg1 = (data.readInt() != 0) ;
                    int result = setDataNetworkPassageway(_arg0,_arg1);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_getStaticIp: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getStaticIp();
                    reply.writeNoException();
                    // A null result is written as a null string and read back as null by
                    // getStaticIp.
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_setWifiStaticConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // The flag decides between building a Bundle from the parcel and passing null.
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int result = setWifiStaticConfig(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                default:
                    // Unknown codes go to Binder's default handling, which returns false for codes
                    // it does not know, so the caller's transact reports the call as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached only after a case that ends with break, signalling that the code was
            // handled.
            return true;
        }
    }
    
    /**
     * The order of these declarations does not affect the wire format; only the TRANSACTION_
     * constants do.
     */
    boolean setEnable(boolean enable) throws RemoteException;
    boolean isEnabled() throws RemoteException;
    
    /**
     * addRule takes the three values bundled in a NetworkRule, while deleteRule takes the same
     * three values as separate strings.
     */
    boolean addRule(NetworkRule newRule) throws RemoteException;
    boolean deleteRule(String packageName, String destIp, String destPort) throws RemoteException;
    boolean deleteRuleByPkgName(String packageName) throws RemoteException;
    /**
     * Through the Proxy, both list getters may return null when the service returns null.
     */
    List<NetworkRule> getAllRules() throws RemoteException;
    List<NetworkRule> getRuleByPkgName(String packageName) throws RemoteException;
    boolean reset() throws RemoteException;
    boolean clear(String packageName) throws RemoteException;

    /**
     * These return ints produced by the service rather than booleans, and both Proxy and Stub pass
     * the values through unchanged.
     */
    int setEthernetEnable(boolean enable) throws RemoteException;
    int setConnectionType(int dhcp_or_ip) throws RemoteException;
    int setStaticIpAddress(String ip) throws RemoteException;
    int setSubNetMask(String ip) throws RemoteException;
    int setGatewayAddress(String ip) throws RemoteException;
    int setDNSAddress(String dns) throws RemoteException;
    boolean setApnConnect(String trueOnFalseOff) throws RemoteException;
    boolean setApn(ContentValues values) throws RemoteException;
    int setDataNetworkPassageway(int external_or_sta, boolean isDownOtherNetCards) throws RemoteException;
    String getStaticIp() throws RemoteException;
    /**
     * config may be null; it reaches the service as null through the presence flag.
     */
    int setWifiStaticConfig(Bundle config) throws RemoteException;

}
