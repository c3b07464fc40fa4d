/*
 * Supplies the fixed empty request body: a zero-byte application/octet-stream entity, with body
 * text encoded once from those same zero bytes so it is identical on each call.
 */
package unnamed;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class OctetStreamBody implements RequestBody {
    private static final String CONTENT_TYPE = "application/octet-stream";
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static final String EMPTY_BODY_TEXT = BytesEncoder.encodeToString(EMPTY_BYTES);
    private final HttpEntity entity = new ByteArrayEntity(EMPTY_BYTES);

    @Override // unnamed.RequestBody
    public final String getContentType() {
        return CONTENT_TYPE;
    }

    @Override // unnamed.RequestBody
    public final HttpEntity getEntity() {
        return this.entity;
    }

    @Override // unnamed.RequestBody
    public final String getBodyText() {
        return EMPTY_BODY_TEXT;
    }
}
