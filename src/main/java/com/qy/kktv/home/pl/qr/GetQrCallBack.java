/*
 * Reports a fetched QrInfo to the caller, or a failure with no detail.
 */
package com.qy.kktv.home.pl.qr;

import com.qy.kktv.home.d.QrInfo;

public interface GetQrCallBack {

    public void onSuccess(QrInfo qrInfo);

    public void onFail();
}
