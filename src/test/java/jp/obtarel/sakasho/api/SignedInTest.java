/*
 * Gives each test an initialized SDK and a newly created player, whose id is kept in playerId. It
 * also offers a helper that runs one facade call with a single Answer as both callbacks.
 */
package jp.obtarel.sakasho.api;

import org.junit.Before;

import java.util.function.BiConsumer;

import standin.Answer;
import standin.FacadeTestBase;

/**
 * Test-side base: on top of FacadeTestBase, the SDK initialized and a new player signed in ({@link #playerId}).
 */
public abstract class SignedInTest extends FacadeTestBase {
    /**
     * Set by signIn before every test from the created player's answer.
     */
    protected int playerId;

    @Before
    public void signIn() throws Exception {
        initialize();
        playerId = createPlayer().getInt("player_id");
    }

    /** Makes one facade call with a new Answer as both of its callbacks. */
    protected static Answer call(BiConsumer<SakashoSystem.OnSuccess, SakashoSystem.OnError> api) {
        Answer answer = new Answer();
        api.accept(answer, answer);
        return answer;
    }
}
