package unnamed;

/**
 * 非同期API呼び出しの際に使用されるコールバックのためのインターフェース<br>
 */
public interface ResponseCallback {

    /** branch for get data success */
    public void onSuccess(byte[] body);

    /**
     * branch for get data failed.
     * 
     * @param errorCode
     *            error code that notify
     * @param domain
     *            identify error type
     * @param detail
     *            error detail
     */
    public void onError(int errorCode, String domain, byte[] detail);

    /** API呼び出しのID */
    public int getCallId();

}
