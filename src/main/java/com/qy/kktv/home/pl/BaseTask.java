/*
 * Runs work on its own thread and delivers the result to the main thread. run calls
 * doInBackgroundSafely, wraps the result with this task in a TaskResult, and sends it through a
 * handler bound to the main looper. That handler then calls onPostExecuteSafely, so subclasses
 * override both hooks and start the thread.
 */
package com.qy.kktv.home.pl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class BaseTask<Result> extends Thread {
    private static final String TAG = "SafeTask";

    private static final int MESSAGE_POST_RESULT = 0x1;

    private static class TaskResult<Data> {
        final BaseTask mTask;
        final Data mData;

        TaskResult(BaseTask task, Data data) {
            mTask = task;
            mData = data;
        }
    }

    /**
     * Shared by all tasks; subclasses may also post to it to run code on the main thread.
     */
    protected static Handler sInternalHandler = new InternalHandler();

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:

                    try {
                        // Exceptions from the callback are logged, not rethrown, so one failing
                        // task cannot break the shared handler.
                        result.mTask.onPostExecuteSafely(result.mData);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    break;
            }
        }
    }

    @Override
    public void run() {
        // If doInBackgroundSafely throws, nothing is posted and onPostExecuteSafely never runs for
        // this task.
        try {
            Result result = doInBackgroundSafely();
            Message message = sInternalHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(
                    this, result));
            message.sendToTarget();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        super.run();
    }


    protected Result doInBackgroundSafely() throws Exception {
        return null;
    }

    protected void onPostExecuteSafely(Result result) throws Exception {
    }


}
