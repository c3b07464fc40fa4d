package jp.obtarel.sakasho.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

/** What one facade call answered: its data or its error, whichever came. */
final class Answer implements SakashoSystem.OnSuccess, SakashoSystem.OnError {
    final AtomicReference<Object> value = new AtomicReference<>();

    @Override
    public void onSuccess(String data) {
        value.set(data);
    }

    @Override
    public void onError(SakashoError error) {
        value.set(error);
    }

    JSONObject data() throws JSONException {
        Object answer = StandIn.await(value::get);
        if (answer instanceof SakashoError) {
            throw new AssertionError(answer.toString());
        }
        return new JSONObject((String) answer);
    }

    SakashoError error() {
        Object answer = StandIn.await(value::get);
        if (!(answer instanceof SakashoError)) {
            throw new AssertionError("succeeded: " + answer);
        }
        return (SakashoError) answer;
    }
}
