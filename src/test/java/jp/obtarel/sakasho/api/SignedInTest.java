package jp.obtarel.sakasho.api;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import standin.StandIn;
import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Test-side base: the stand-in server up, the SDK initialized as a Java game does it, and a new player signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {
    protected StandInServer server;
    protected int playerId;

    @Before
    public void signIn() throws Exception {
        server = StandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SakashoSystem.initialize(activity, SakashoSystem.ServerMode.SANDBOX, "game1", "common"));
        playerId = call(SakashoUserToken::createPlayer).json().getInt("player_id");
    }

    @After
    public void signOut() {
        SakashoSystem.finish();
        StandIn.stop(server);
    }

    /** Makes one facade call and runs the main looper until one of its callbacks answered. */
    protected static Answer call(BiConsumer<SakashoSystem.OnSuccess, SakashoSystem.OnError> api) {
        AtomicReference<Answer> answer = new AtomicReference<>();
        api.accept(data -> answer.set(new Answer(data, null)), error -> answer.set(new Answer(null, error)));
        return StandIn.await(answer::get);
    }

    protected static final class Answer {
        final String data;
        final SakashoError error;

        Answer(String data, SakashoError error) {
            this.data = data;
            this.error = error;
        }

        JSONObject json() throws Exception {
            assertNull(String.valueOf(error), error);
            return new JSONObject(data);
        }

        SakashoErrorId errorId() {
            assertNotNull("succeeded with " + data, error);
            return error.getErrorId();
        }
    }
}
