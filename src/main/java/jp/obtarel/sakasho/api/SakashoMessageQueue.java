package jp.obtarel.sakasho.api;

import unnamed.ErrorSender;
import unnamed.ResultCallbackAdapter;
import unnamed.ErrorCode;
import unnamed.MessageQueueApi;
import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Static entry points for message queues. Each call takes a new sequence number, builds its
 * context from it and returns that context at once; the outcome arrives only through onSuccess or
 * onError.
 */
public class SakashoMessageQueue {

	/**
	 * only for internal use.
	 */
	private SakashoMessageQueue() {
	}

	/**
	 * Get messages that is expected to be shown to the user from
	 * this sdk caller app user.
	 *
	 * Success: onSuccess is passed a String that has a json array
	 * of json object of the following attributes:
	 *   * id (integer)
	 *   * value (object)
	 *   * expired_at (datetime)
	 *
	 * <pre>
	 * [
	 * 	 { "id" : 1,
	 *   "value" : "You Have Got New Friends Request",
	 *   "expired_at" : "2012-03-07T12:59:02.740+0900" },
	 *   { "id" : 2,
	 *   "value" : "Check Tomorrow! Lot Event!",
	 *   "expired_at" : "2012-03-07T12:59:06.167+0900"
	 *  }
	 * ]
	 * </pre>
	 *
	 * <pre>
	 * e.g.
	 *   SakashoMessageQueue.getMessageQueues(limit, new OnSuccess() {
	 *     public void onSuccess(String jsonString) {
	 *       result.setText(
	 *         "got message queue, the content is below.\n" + jsonString
	 *         );
	 *     }
	 *   }, generalFailureCallback);
	 * </pre>
	 */
	public static SakashoAPICallContext getMessageQueues(int limit, OnSuccess onSuccess, OnError onError) {
		// Uses a newly built SakashoMessageCriteria and passes its getLabel() on, so callers never
		// need to supply a criteria object.
		return getMessageQueues(new SakashoMessageCriteria(), limit, onSuccess, onError);
	}

	/**
	 * Send messages to the specified users that is expected to be shown to the
	 * users
	 *
	 * See:
	 * getMessageQueues()
	 */
	public static SakashoAPICallContext sendMessageQueues(int[] playerIds, String value, String expiredAt, boolean isStrict, OnSuccess onSuccess, OnError onError) {
		// A null label is passed on, so the message is created without a label.
		return sendMessageQueues(playerIds, value, null, expiredAt, isStrict, onSuccess, onError);
	}

	/**
	 * Store a specified client data with send messages to the specified players.
	 * The client data must be a json.
	 *
	 * <pre>
	 * PlayerData data = new PlayerData();
	 * data.put("key", "value");
	 * data.put("number", 1234);
	 * </pre>
	 *
	 * See:
	 * getMessageQueues()
	 */
	public static SakashoAPICallContext sendMessageQueuesAndSave(int[] playerIds,
			String value, String expiredAt, boolean isStrict, String[] keys, String playerSaveData,
			OnSuccess onSuccess, OnError onError) {
		// A null token is passed on.
		return sendMessageQueuesAndSave(playerIds, value, expiredAt, isStrict, keys, playerSaveData, null, onSuccess, onError);
	}

	/**
	 * For the detail of the arguments passed to this method,
	 * check the comment of {@linkplain #sendMessageQueuesAndSave(int[], String, String, boolean, String[], String, OnSuccess, OnError)}.
	 */
	public static SakashoAPICallContext sendMessageQueuesAndSave(int[] playerIds,
			String value, String expiredAt, boolean isStrict, String[] keys, String playerSaveData, String token,
			OnSuccess onSuccess, OnError onError) {
		// The label is always null on this path, even when a token is given. Use the Integer-label
		// overload to send a label.
		return sendMessageQueuesAndSaveImpl(playerIds, value, null, expiredAt, isStrict, keys, playerSaveData, token, onSuccess, onError);
	}

	/**
	 * only for internal use
	 */
	private static SakashoAPICallContext sendMessageQueuesAndSaveImpl(int[] playerIds,
			String value, Integer label, String expiredAt, boolean isStrict, String[] keys, String playerSaveData, String token,
			OnSuccess onSuccess, OnError onError) {
		// The same sequence number goes into both the returned context and the adapter. This is
		// what ties the later callback to this context.
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		MessageQueueApi.sendMessageToPlayers(playerIds, value, label, expiredAt, isStrict, keys, playerSaveData, token,
				new ResultCallbackAdapter(onSuccess, onError, seqnum));
		// Returned before any result exists. Do not read the result from here.
		return ctx;
	}

	/**
	 * delete specified messages by this sdk caller app with client data.
	 *
	 * See:
	 * getMessageQueues()
	 */
	public static SakashoAPICallContext deleteMessageQueuesAndSave(int[] messageIds, String[] keys, String json, OnSuccess onSuccess, OnError onError) {
		// A null token is passed on.
		return deleteMessageQueuesAndSave(messageIds, keys, json, null, onSuccess, onError);
	}

	public static SakashoAPICallContext deleteMessageQueuesAndSave(int[] messageIds, String[] keys, String json, String token,OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		// The delete-with-data request goes through MessageQueueApi.sendQueuedMessages, not
		// deleteMessageQueues.
		MessageQueueApi.sendQueuedMessages(messageIds, keys, json, token, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	/**
	 * delete specified messages by this sdk caller app.
	 *
	 * See:
	 * getMessageQueues()
	 */
	public static SakashoAPICallContext deleteMessageQueues(int[] messageIds, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		MessageQueueApi.deleteMessageQueues(messageIds, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	/**
	 * Get messages that is expected to be shown to the user from this sdk caller app user.
	 *
	 * Success: onSuccess is passed a String that has a json array of json object of the following attributes:
	 * <ul>
	 * <li> id (integer)
	 * <li> value (object)
	 * <li> expired_at (datetime)
	 * </ul>
	 *
	 * <pre>
	 * [{ "id":1, "value":"You Have Got New Friends Request","expired_at":"2012-03-07T12:59:02.740+0900"},
	 *  { "id":2, "value":"Check Tomorrow! Lot Event!","expired_at":"2012-03-07T12:59:06.167+0900"}]
	 * </pre>
	 *
	 * e.g.
	 *
	 * <pre>
	 *  SakashoMessageQueue.getMessageQueues(limit, new OnSuccess() {
	 *    public void onSuccess(String jsonString) {
	 *    	result.setText("got message queue, the content is below.\n" + jsonString);
	 *  },
	 *  generalFailureCallback);
	 * </pre>
	 */
	public static SakashoAPICallContext getMessageQueues(SakashoMessageCriteria label, int limit, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		ResultCallbackAdapter adapter = new ResultCallbackAdapter(onSuccess, onError, seqnum);

		// A null criteria does not throw. ILLEGAL_ARGUMENT is reported through the adapter to
		// onError, and the context is still returned.
		if (label == null) {
			ErrorSender.sendError(adapter, ErrorCode.ILLEGAL_ARGUMENT, null);
		} else {
			// limit is passed on unchecked. Zero or negative values are left to MessageQueueApi.
			MessageQueueApi.getMessageQueues(label.getLabel(), limit, adapter);
		}
		return ctx;
	}

	/**
	 * Send messages to the specified users that is expected to be shown to the
	 * users
	 *
	 * @see #getMessageQueues(int, OnSuccess, OnError)
	 */
	public static SakashoAPICallContext sendMessageQueues(int[] playerIds, String value, Integer label, String expiredAt, boolean isStrict, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		// label may be null, and isStrict is passed on unchanged.
		MessageQueueApi.createMessageQueue(playerIds, value, label, expiredAt, isStrict, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	/**
	 * Store a specified client data with send messages to the specified players.
	 * The client data must be a json.
	 *
	 * <pre>
	 * PlayerData data = new PlayerData();
	 * data.put("key", "value");
	 * data.put("number", 1234);
	 * ...
	 * </pre>
	 *
	 * @see #getMessageQueues(int, OnSuccess, OnError)
	 */
	public static SakashoAPICallContext sendMessageQueuesAndSave(int[] playerIds, String value, Integer label, String expiredAt, boolean isStrict, String[] keys, String playerSaveData, OnSuccess onSuccess, OnError onError) {
		// A null token is passed on.
		return sendMessageQueuesAndSaveImpl(playerIds, value, label, expiredAt, isStrict, keys, playerSaveData, null, onSuccess, onError);
	}
}
