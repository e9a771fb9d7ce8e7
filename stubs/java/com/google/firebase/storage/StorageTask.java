// Stand-in for Firebase Storage (firebase-storage): the task returned by getMetadata() and
// getFile(). Its work runs on a background thread; every listener is called later on the main
// looper, never inside addOn...Listener, and a listener added after the end is still called once.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unlike Firebase's StorageTask, which extends Task and can be paused or cancelled, this is a
 * plain class with only success, failure and progress listeners; getMetadata returns one too,
 * where Firebase returns a plain Task.
 */
public class StorageTask<ResultT> {

    private final List<OnSuccessListener<? super ResultT>> successListeners =
            new ArrayList<OnSuccessListener<? super ResultT>>();
    private final List<OnFailureListener> failureListeners = new ArrayList<OnFailureListener>();
    private final List<OnProgressListener<? super ResultT>> progressListeners =
            new ArrayList<OnProgressListener<? super ResultT>>();

    private boolean complete;
    private ResultT result;
    private Exception failure;
    /** The latest progress snapshot, handed to progress listeners that come late. */
    private ResultT lastProgress;

    StorageTask() {
    }

    public synchronized StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (failure == null) {
            postSuccess(listener, result);
        }
        return this;
    }

    public synchronized StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        if (!complete) {
            failureListeners.add(listener);
        } else if (failure != null) {
            postFailure(listener, failure);
        }
        return this;
    }

    public synchronized StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        if (!complete) {
            progressListeners.add(listener);
        }
        if (lastProgress != null) {
            postProgress(listener, lastProgress);
        }
        return this;
    }

    /**
     * Runs work on a new background thread; its return value is the result, anything it throws
     * the failure.
     */
    void runInBackground(final Callable<ResultT> work) {
        // Each task runs on its own new daemon thread, where Firebase runs storage work on its
        // shared executors.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ResultT value;
                try {
                    value = work.call();
                } catch (Exception e) {
                    // The exception from work reaches failure listeners unwrapped, such as a
                    // FileNotFoundException, where Firebase hands them a StorageException.
                    fail(e);
                    return;
                }
                succeed(value);
            }
        }, "storage-task");
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void publishProgress(ResultT snapshot) {
        lastProgress = snapshot;
        for (OnProgressListener<? super ResultT> listener : progressListeners) {
            postProgress(listener, snapshot);
        }
    }

    private synchronized void succeed(ResultT value) {
        complete = true;
        result = value;
        for (OnSuccessListener<? super ResultT> listener : successListeners) {
            postSuccess(listener, value);
        }
        clearListeners();
    }

    private synchronized void fail(Exception exception) {
        complete = true;
        failure = exception;
        for (OnFailureListener listener : failureListeners) {
            postFailure(listener, exception);
        }
        clearListeners();
    }

    private void clearListeners() {
        successListeners.clear();
        failureListeners.clear();
        progressListeners.clear();
    }

    private void postSuccess(final OnSuccessListener<? super ResultT> listener, final ResultT value) {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(value);
            }
        });
    }

    private void postFailure(final OnFailureListener listener, final Exception exception) {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(exception);
            }
        });
    }

    private void postProgress(final OnProgressListener<? super ResultT> listener, final ResultT snapshot) {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(snapshot);
            }
        });
    }

    private static void onMainLooper(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
