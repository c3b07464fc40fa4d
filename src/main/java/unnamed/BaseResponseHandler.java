/*
 * Callback contract with two abstract methods; a subclass must implement both, and onFailure also
 * receives the error that ended the request.
 */
package unnamed;

import org.apache.http.Header;

/**
 * Receives the result of one HttpClient request on the main thread. A status of 0 means no
 * response came (the headers and body are then null).
 */
public abstract class BaseResponseHandler {
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] body);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error);
}
