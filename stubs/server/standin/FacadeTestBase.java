package standin;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.obtarel.sakasho.api.SakashoSystem;
import jp.obtarel.sakasho.api.SakashoUserToken;

import static org.junit.Assert.assertTrue;

/**
 * Test-side helper, not the product's: a base for Robolectric tests of the game-server facade. Before each
 * test the stand-in server runs ({@link #server}) and an activity exists ({@link #activity}); after it the
 * SDK is finished and the server stopped. {@link #initialize()} initializes the SDK (SANDBOX, game "game1"),
 * {@link #createPlayer()} then makes a player and opens its session.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FacadeTestBase {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startStandIn() throws Exception {
        server = StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AsyncTasks (the push registration a settings answer starts) run at once, so none outlives its test
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopStandIn() {
        StandIn.settle(server);
        SakashoSystem.finish();
        StandIn.stop(server);
    }

    protected void initialize() {
        assertTrue(SakashoSystem.initialize(activity, SakashoSystem.ServerMode.SANDBOX, "game1", "common"));
    }

    /** Makes a player and returns the answer of its session, once the settings the session loads are in. */
    protected JSONObject createPlayer() throws Exception {
        Answer created = new Answer();
        SakashoUserToken.createPlayer(created, created);
        JSONObject session = created.data();
        StandIn.settle(server);
        return session;
    }
}
