/*
 * Runs one EspTouch provisioning attempt off the UI thread and reports the outcome to a JS
 * callback as a numeric code. doInBackground builds an EsptouchTask from the five byte arrays
 * given to execute and blocks in executeForResults. onPostExecute then turns the first result into
 * a code through RalterioAppProxy.callbackToJS. The lock lets cancel, called from another thread,
 * either interrupt an existing task or leave the cancelled flag that doInBackground checks right
 * after creating one.
 */
package com.ralterio.plugin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class EspTouchAsyncTask extends AsyncTask<byte[], Void, List<IEsptouchResult>> {

    /**
     * Held while doInBackground creates and configures the task and while cancel reads it, so a
     * cancel cannot fall between the task's creation and the isCancelled check.
     */
    private final Object mLock = new Object();

    private final Context mContext;
    private final UniJSCallback callback;
    /**
     * Stays null until doInBackground runs, and is then written once inside the lock.
     */
    private IEsptouchTask task;


    EspTouchAsyncTask(Context context, UniJSCallback callback) {
        mContext = context;
        this.callback = callback;
    }

    /**
     * Marks the AsyncTask cancelled and interrupts the EspTouch task, if one has been created yet;
     * one created later is interrupted as soon as doInBackground creates it.
     */
    void cancel() {
        cancel(true);
        synchronized (mLock) {
            if (task != null) {
                task.interrupt();
            }
        }
    }

    @Override
    protected List<IEsptouchResult> doInBackground(byte[]... params) {
        int taskResultCount;
        synchronized (mLock) {
            byte[] apSsid = params[0];
            byte[] apBssid = params[1];
            byte[] apPassword = params[2];
            byte[] taskResultCountBytes = params[3];
            byte[] pack = params[4];
            // An empty array gives -1. Otherwise the bytes are read as decimal text, e.g. the
            // module passes "1", which gives 1. Non-numeric text throws NumberFormatException.
            taskResultCount = taskResultCountBytes.length == 0 ? -1 : Integer.parseInt(new String(taskResultCountBytes));
            this.task = new EsptouchTask(apSsid, apBssid, apPassword, mContext);
            // Only the first byte of pack is read: 1 turns package broadcast on, and any other
            // value turns it off.
            task.setPackageBroadcast(pack[0] == 1);
            task.setEsptouchListener(new IEsptouchListener() {
                @Override
                public void onEsptouchResultAdded(IEsptouchResult result) {
                    // 连接成功
                    Log.i(RalterioAppProxy.TAG, result.getBssid() + " is connected to the wifi");
                }
            });
            // Covers a cancel() that ran before the task existed: it set the cancelled flag but
            // found task null.
            if (isCancelled()) {
                task.interrupt();
            }
        }
        // Called outside the lock, so cancel() can take the lock and interrupt the task while this
        // call blocks.
        return task.executeForResults(taskResultCount);
    }

    @Override
    protected void onPostExecute(List<IEsptouchResult> result) {

        if (result == null) {
            // 创建任务失败
            Log.i(RalterioAppProxy.TAG, "Create EspTouch task failed, the EspTouch port could be used by other thread");
            RalterioAppProxy.callbackToJS(callback, -5);
            return;
        }

        // Only the first result decides the code. If that result is marked cancelled, no callback
        // is sent at all.
        IEsptouchResult firstResult = result.get(0);
        // check whether the task is cancelled
        if (!firstResult.isCancelled()) {
            // 链接成功
            if (firstResult.isSuc()) {
                Log.i(RalterioAppProxy.TAG, "EspTouch success");
                RalterioAppProxy.callbackToJS(callback, 200);
            } else {
                Log.i(RalterioAppProxy.TAG, "EspTouch fail");
                RalterioAppProxy.callbackToJS(callback, 0);
            }
        }
    }
}
