/*
 * Holds a JSON string as bytes and sends them as an octet-stream entity after the native
 * cookRequest. Its body text is BytesEncoder's encoding of the unconverted bytes.
 */
package jp.obtarel.sakasho.core.network.body;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import unnamed.ByteUtil;
import unnamed.BytesEncoder;
import unnamed.RequestBody;

public class CookedRequestBody implements RequestBody {

    private static final String logTag = CookedRequestBody.class.getSimpleName();

    static {
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.getLogger();
        }
    }

    private byte[] body;

    /**
     * Computed once in the constructor from the raw bytes, before any cookRequest, so it stays the
     * same across getEntity calls.
     */
    private String signature;

    public CookedRequestBody(String json) {
        SakashoSystem.getLogger();
        new StringBuilder("CookedRequestBody:rawData=").append(json);
        body = ByteUtil.stringToBytes(json);
        signature = BytesEncoder.encodeToString(body);
    }

    @Override
    public final String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public final HttpEntity getEntity() {
        // cookRequest runs on every call, building each entity fresh from the stored raw bytes.
        return new ByteArrayEntity(cookRequest(body));
    }

    @Override
    public final String getBodyText() {
        return signature;
    }

    private native byte[] cookRequest(byte[] body);

}
