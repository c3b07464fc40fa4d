/*
 * Wraps a JSON string as a UTF-8 StringEntity sent as application/json. It also keeps a second
 * form of the same text for getBodyText. That form is made by passing the bytes from
 * ByteUtil.stringToBytes through BytesEncoder.encodeToString.
 */
package unnamed;

import java.nio.charset.UnsupportedCharsetException;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * application/json 形式のリクエストボディ
 */
public class JsonRequestBody implements RequestBody {
    private static final String TAG = JsonRequestBody.class.getSimpleName();
    private HttpEntity entity;
    private String body;

    /**
     * @param body JSON文字列
     */
    public JsonRequestBody(String body) {
        SakashoSystem.getLogger();
        new StringBuilder("body=").append(body);
        try {
            // The charset is given by name; a failure here is turned into an unchecked
            // RuntimeException.
            entity = new StringEntity(body, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            // ここに到達することはありえない
            throw new RuntimeException("Can't happen!", e);
        }
        // getBodyText returns this encoded form, not the JSON string itself.
        this.body = BytesEncoder.encodeToString(ByteUtil.stringToBytes(body));
    }

    @Override
    public final String getContentType() {
        return "application/json";
    }

    @Override
    public final HttpEntity getEntity() {
        return entity;
    }

    @Override
    public final String getBodyText() {
        return body;
    }
}
