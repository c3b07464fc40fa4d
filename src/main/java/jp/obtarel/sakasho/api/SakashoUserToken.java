/*
 * Player account and token operations, each delegated to SakashoPlayerAuth with a
 * ResultCallbackAdapter that wraps the caller's success and error callbacks. The asynchronous
 * calls draw a fresh sequence number from the core SakashoSystem and put that same number in both
 * the returned SakashoAPICallContext and the adapter, tying results to the call. The debug-only
 * operations instead use id 0 and do nothing outside debug builds.
 */
package jp.obtarel.sakasho.api;

import unnamed.ResultCallbackAdapter;
import unnamed.SakashoPlayerAuth;

public class SakashoUserToken {

	private SakashoUserToken() { }

	public static SakashoAPICallContext createPlayer(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
	{
		// A new sequence number per call; it is shared by the returned context and the adapter
		// below.
		int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
		SakashoAPICallContext res = new SakashoAPICallContext(seq);

		ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
		SakashoPlayerAuth.createPlayerAccount(callback);
		
		return res;	
	}
	
	public static SakashoAPICallContext createPlayerFromPassphrase(String passphrase, final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
	{
		int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
		SakashoAPICallContext res = new SakashoAPICallContext(seq);
		
		ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
		SakashoPlayerAuth.createPlayerFromPassphrase(passphrase, callback);

		return res;
	}
	
	public static SakashoAPICallContext getPlayerStatus(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
	{
		int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
		SakashoAPICallContext res = new SakashoAPICallContext(seq);
		ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
		// Status is obtained by logging in with the device account.
		SakashoPlayerAuth.loginDeviceAccount(callback);

		return res;
	}
	
	public static void clearDeviceLoginData()
	{
		SakashoPlayerAuth.clearPlayerData();		
	}

	public static void setDeviceName(String deviceName, String gameId)
	{
		// Outside debug builds this is a silent no-op; the same holds for setUserToken below.
		if (!jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild())
			return;
		
		SakashoPlayerAuth.setDeviceName(deviceName, gameId);
	}
	
	public static void setUserToken(String userToken, String gameId)
	{
		if (!jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild())
			return;
		
		SakashoPlayerAuth.setUserToken(userToken, gameId);
	}
	
	public static SakashoAPICallContext getDeviceName(String gameId, final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
	{
		// The context is built with id 0 before the debug check, so non-debug callers still get a
		// context but neither callback is invoked here; 0 is also an id that
		// SakashoSystem.cancelAPICall refuses.
		SakashoAPICallContext ctx = new SakashoAPICallContext(0);
		
		if (!jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild())
			return ctx;
		
		ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, 0);
		SakashoPlayerAuth.getDeviceName(gameId, callback);

		return ctx;
	}

	public static SakashoAPICallContext getUserToken(String gameId, final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
	{
		SakashoAPICallContext ctx = new SakashoAPICallContext(0);
		
		if (!jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild())
			return ctx;
		
		ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, 0); 
		SakashoPlayerAuth.getUserToken(gameId, callback);

		return ctx;
	}
}
