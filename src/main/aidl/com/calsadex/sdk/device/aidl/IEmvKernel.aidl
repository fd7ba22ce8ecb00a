package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IEmvKernelListener;

interface IEmvKernel {
    int initialize(IEmvKernelListener listener);
    String getVersion();
    int getTagData(int tag, out byte[] data);
    int preprocess(int type);
    int setTransAmount(long amount);
    int setOtherAmount(long amount);
    int setTransType(byte transType);
    int setAccountTypeSelected(int accountType);
    int process();
    int isNeedAdvice();
    int isNeedSignature();
    int setForceOnline(int flag);
    int getCardCandidateList(out byte[] list);
    int setCardCandidateListResult(int index);
    int setIdCheckResult(int result);
    int setOnlinePinEntered(int result, in byte[] pin, int len);
    int setPinByPassConfirmed(int confirmed);
    int setOnlineResult(int result, in byte[] data, int len);
    int clearAidParam();
    int updateAidParam(int action, in byte[] param);
    int clearCAPKParam();
    int updateCAPKParam(int action, in byte[] param);
    int setTerminalParam(in byte[] param);
    int setCardType(int cardType);
    int addCardBlack(in byte[] data);
    int addCertBlack(in byte[] data);
    int clearCardBlack();
    int clearCertBlack();
    int processExit();
    int setIssrefResult(int result);
    int setOfflinePinEntered(int result, in byte[] pin, int len);
    int getTransLog(int index, out byte[] log, int capacity);
    int getICCTagData(int tag, out byte[] data);
    int setICCTagData(int tag, in byte[] data);
    int getAidParam(int index, out byte[] param);
    int getCapkParam(int index, out byte[] param);
    int getTerminalParam(out byte[] param);
    int setECComfirm(int confirm);
}
