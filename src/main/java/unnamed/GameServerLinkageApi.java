/*
 * Requests a player token by sending a request with method 1 to the game server linkage player
 * token path, and hands the response to the caller's callback through a CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public class GameServerLinkageApi {

    private static final String LOG_TAG = GameServerLinkageApi.class.getSimpleName();

    /**
     * The private constructor leaves only static use; requestPlayerToken takes no input, so there
     * is nothing to validate.
     */
    private GameServerLinkageApi() {

    }

    /**
     * PlayerTokenをリクエストします
     *
     * @param callback ResponseCallback
     */
    public static void requestPlayerToken(ResponseCallback callback) {

        StringBuilder apiPath = new StringBuilder("/v1/game_server_linkage");
        apiPath.append("/player_token");

        new SakashoHttpRequest()
            .withPath(apiPath.toString())
            .withMethod(1)
            .send(new CookedResponseDelegate(callback));
    }

}
