/*
 * Wraps a ResponseCallback so that each response body goes through the native cookResponse before
 * it reaches the wrapped callback. Both onSuccess and onError do the conversion on the worker
 * handler, then hand the result back through runOnCallbackThread. Under Unity that runs the result
 * inline, and elsewhere it posts it to the main handler. The native library must load and
 * initializeNative must succeed when the class is first initialized, or loading the class fails. A
 * body that cannot be converted becomes a NETWORK_ERROR on the success path and an empty body on
 * the error path.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.InvalidResponseException;

import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.ResponseCallback;

public class CookedResponseDelegate implements ResponseCallback {

    private static final String logTag = CookedResponseDelegate.class.getSimpleName();

    static {
        // A failed library load is only logged here, and initialization goes on. The missing
        // library then surfaces when initializeNative is called below.
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.getLogger();
        }

        // Throwing from the static initializer makes the class unusable. The first use fails with
        // ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
        if (!initializeNative()) {
            throw new RuntimeException("initializeNative() failed: " + CookedResponseDelegate.class.getSimpleName());
        }
    }

    /**
     * The wrapped callback receives every result of this delegate, and always through
     * runOnCallbackThread.
     */
    ResponseCallback delegate;

    public CookedResponseDelegate(ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(final byte[] body) {
        runOnWorkerThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Conversion runs on the worker thread. An InvalidResponseException turns the
                    // success into a NETWORK_ERROR that carries the exception message.
                    final byte[] cookedBody = cookResponse(body);
                    if (SakashoSystem.isDebugBuild()) {
                        String text = ByteUtil.bytesToString(cookedBody);
                        // Debug builds only: the converted text is cut to 512 characters plus a
                        // marker, so a 2000-character body shows just its first 512.
                        if (text.length() > 512) {
                            text = text.substring(0, 512) + "...(snip)";
                        }
                        SakashoSystem.getLogger();
                        new StringBuilder("Cooked response: ").append(text);
                    }
                    runOnCallbackThread(new Runnable() {
                        @Override
                        public final void run() {
                            delegate.onSuccess(cookedBody);
                        }
                    });
                } catch (final InvalidResponseException e) {
                    SakashoSystem.getLogger();
                    SakashoSystem.getLogger();
                    new StringBuilder("Original response body is: ").append(ByteUtil.bytesToString(body));
                    runOnCallbackThread(new Runnable() {
                        @Override
                        public final void run() {
                            ErrorSender.sendError(delegate, ErrorCode.NETWORK_ERROR, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    @Override
    public final void onError(final int errorCode, final String message, final byte[] body) {
        runOnWorkerThread(new Runnable() {
            @Override
            public final void run() {
                byte[] cookedBody = body;
                // A null or empty body becomes ByteUtil.EMPTY, so the wrapped onError never sees
                // null here.
                if (cookedBody == null || cookedBody.length == 0) {
                    cookedBody = ByteUtil.EMPTY;
                } else if (cookedBody[0] != '{') {
                    try {
                        cookedBody = cookResponse(cookedBody);
                    } catch (InvalidResponseException e) {
                        SakashoSystem.getLogger();
                        SakashoSystem.getLogger();
                        new StringBuilder("Original response body is: ").append(ByteUtil.bytesToString(cookedBody));
                        cookedBody = ByteUtil.EMPTY;
                    }
                }
                SakashoSystem.getLogger();
                new StringBuilder("Cooked response: ").append(ByteUtil.bytesToString(cookedBody));
                // The anonymous Runnable can capture only effectively final locals, so the
                // reassigned body is copied first.
                final byte[] finalCookedBody = cookedBody;
                runOnCallbackThread(new Runnable() {
                    @Override
                    public final void run() {
                        delegate.onError(errorCode, message, finalCookedBody);
                    }
                });
            }
        });
    }

    @Override
    public final int getCallId() {
        // The id comes from the wrapped callback, so code that matches results by call id sees the
        // same id through this wrapper.
        return delegate.getCallId();
    }

    private static void runOnWorkerThread(Runnable task) {
        SakashoSystem.getWorkerHandler().post(task);
    }

    private static void runOnCallbackThread(Runnable task) {
        // Under Unity the task runs directly on the current (worker) thread. Elsewhere it is
        // queued on the main handler.
        if (SakashoSystem.isOnUnity()) {
            task.run();
        } else {
            SakashoSystem.getMainHandler().post(task);
        }
    }

    private static native boolean initializeNative();

    private native byte[] cookResponse(byte[] responseBody) throws InvalidResponseException;

}
