package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

import jp.obtarel.sakasho.api.SakashoError;
import jp.obtarel.sakasho.api.SakashoSystem;

/**
 * Test-side helper, not the product's: catches what one game-server facade call answered, its data or its
 * error, whichever came. Pass it as both callbacks: {@code Answer a = new Answer(); SakashoX.call(.., a, a);}
 * then {@code a.data()} (the success JSON, failing on an error) or {@code a.error()}.
 */
public final class Answer implements SakashoSystem.OnSuccess, SakashoSystem.OnError {
    public final AtomicReference<Object> value = new AtomicReference<>();

    @Override
    public void onSuccess(String data) {
        value.set(data);
    }

    @Override
    public void onError(SakashoError error) {
        value.set(error);
    }

    public JSONObject data() throws JSONException {
        Object answer = StandIn.await(value::get);
        if (answer instanceof SakashoError) {
            throw new AssertionError(answer.toString());
        }
        return new JSONObject((String) answer);
    }

    public SakashoError error() {
        Object answer = StandIn.await(value::get);
        if (!(answer instanceof SakashoError)) {
            throw new AssertionError("succeeded: " + answer);
        }
        return (SakashoError) answer;
    }
}
