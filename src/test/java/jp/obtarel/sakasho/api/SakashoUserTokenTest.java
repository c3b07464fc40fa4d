package jp.obtarel.sakasho.api;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SakashoUserTokenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SakashoSystem.initialize(activity, SakashoSystem.ServerMode.SANDBOX, "game1", "common"));
    }

    @After
    public void tearDown() {
        SakashoSystem.finish();
        StandIn.stop(server);
    }

    @Test
    public void createPlayerMakesAPlayerAndOpensItsSession() throws Exception {
        AtomicReference<String> data = new AtomicReference<>();
        AtomicReference<SakashoError> error = new AtomicReference<>();
        SakashoUserToken.createPlayer(data::set, error::set);
        String json = StandIn.await(() -> data.get() != null ? data.get() : error.get() != null ? error.get().toString() : null);
        JSONObject result = new JSONObject(json);
        assertEquals(1, result.getInt("player_id"));
        assertEquals("game1", result.getString("active_game_id"));
        assertEquals("game1", SakashoSystem.getConnectingGameId());
    }
}
