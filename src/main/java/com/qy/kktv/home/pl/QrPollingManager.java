/*
 * Starts background threads that fetch QR codes and then poll for their result. The loadQrCode
 * overloads each start a new, untracked task with the given URL, headers, parser, listener and
 * optional signer. startPolling replaces any running PollingTask with a new one that uses the
 * parser given to the constructor. stopPolling only silences the current task and drops the
 * reference to it.
 */
package com.qy.kktv.home.pl;

import android.content.Context;

import com.qy.kktv.home.pl.qr.GetQrCallBack;
import com.qy.kktv.home.pl.qr.LoadQrCodeTask;
import com.qy.kktv.home.pl.qr.LoadQrTask;

import java.util.Map;

public class QrPollingManager<T> {
    private static final String TAG = "QrPollingManager";
    private Context mContext;
    /**
     * Passed as a raw type to every PollingTask started here.
     */
    private BaseParser mParser;
    /**
     * Only the most recent polling task is held; loadQrCode tasks are never stored, so stopPolling
     * cannot cancel them.
     */
    private PollingTask mPollingTask;

    public QrPollingManager(Context context, BaseParser parser) {
        mContext = context;
        mParser = parser;
    }

    public void loadQrCode(String url, Map<String,String> header, GetQrCallBack loadQrCallBack) {

        LoadQrTask loadQrTask = new LoadQrTask().useUrl(url).useHeaders(header).useListener(loadQrCallBack);
        loadQrTask.start();

    }

    public void loadQrCode(String url, Map<String, String> header, BaseParser baseParser, LoadQrCodeTask.ILoadQrCallBack loadQrCallBack) {

        LoadQrCodeTask loadQrTask = new LoadQrCodeTask().useUrl(url).useHeaders(header).setParser(baseParser).useListener(loadQrCallBack);
        loadQrTask.start();

    }

    public void loadQrCode(String url, Map<String, String> header, BaseParser baseParser, LoadQrCodeTask.ILoadQrCallBack loadQrCallBack, SignRequest signRequest) {
        LoadQrCodeTask loadQrTask = new LoadQrCodeTask().useUrl(url).useHeaders(header).setParser(baseParser).useListener(loadQrCallBack).setSignRequest(signRequest);
        loadQrTask.start();
    }

    public void startPolling(String url, Map<String, String> header, int maxDuration, int pollingTime, LoopCallBack loopCallBack, ScanCallBack scanCallBack, SignRequest signRequest) {
        // A non-positive limit reports timeout right away on the caller's thread without starting
        // a thread.
        if (maxDuration <= 0){
            if (loopCallBack != null){
                loopCallBack.onTimeout();
            }
            return;
        }
        // Silences the previous task first, so only the newest task can call the listeners.
        stopPolling();
        mPollingTask = new PollingTask()
                .setUrl(url)
                .setHeader(header)
                .setSignRequest(signRequest)
                .setListener(loopCallBack)
                .setScanCallBack(scanCallBack)
                .setMaxDuration(maxDuration)
                .setPollingTime(pollingTime)
                .setParser(mParser);
        mPollingTask.start();
    }



    public void startPolling(String url, Map<String, String> header,int maxDuration, int pollingTime, LoopCallBack loopCallBack){

        // Polls without scan callback or URL signing.
        startPolling(url,header,maxDuration,pollingTime,loopCallBack,null,null);
    }

    public void stopPolling(){
        if (mPollingTask != null) {
            mPollingTask.stopPolling();
        }
        // The old thread may finish its current request and sleep, but its results are suppressed
        // by the stop flag.
        mPollingTask = null;
    }

}
