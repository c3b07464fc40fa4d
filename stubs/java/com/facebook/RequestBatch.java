package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x request batch: its requests are sent one after another on a background
 * thread (each to its own Graph path, not as one batch call); then, on the main thread, each request's callback
 * gets its response and the batch callbacks run.
 */
public class RequestBatch {
    public interface Callback {
        void onBatchCompleted(RequestBatch batch);
    }

    private final Request[] requests;
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public RequestBatch(Request... requests) {
        this.requests = requests;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * This returns nothing, whereas the SDK returns the RequestAsyncTask it started.
     */
    public final void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response[] responses = new Response[requests.length];
                for (int i = 0; i < requests.length; i++) {
                    responses[i] = requests[i].executeAndWait();
                }
                Request.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < requests.length; i++) {
                            if (requests[i].callback != null) {
                                requests[i].callback.onCompleted(responses[i]);
                            }
                        }
                        for (Callback callback : callbacks) {
                            callback.onBatchCompleted(RequestBatch.this);
                        }
                    }
                });
            }
        }).start();
    }
}
