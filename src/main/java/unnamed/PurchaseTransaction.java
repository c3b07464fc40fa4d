/*
 * Runs one purchase per object. start posts the product and quantity, then keeps the returned
 * transaction id in a field shared by the callbacks. It hands that id to
 * Debit.continueTransaction; on Debit success, finishTransaction sends method code 2 to the
 * transaction's path. When Debit reports an error or a cancel, a cancelTransaction is attempted
 * whose outcome is not passed on, and the listener then gets PURCHASING_FAILED or
 * PURCHASING_CANCELLED. Server errors from either request reach the listener unchanged.
 */
package unnamed;

import com.ralnevan.android.bank.Debit;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ralnevan payment flow: create a transaction on the server, let Debit run it with its dialog, then
 * finish it on the server. The listener gets one outcome per step reached and must be non-null,
 * since the error and call id calls dereference it.
 */
public class PurchaseTransaction {
	static String logTag = PurchaseTransaction.class.getSimpleName();

	private final int productId;

	private final int quantity;

	final ResponseCallback listener;

	/**
	 * Set from the create reply and null until then. The Debit callbacks and finishTransaction
	 * read it.
	 */
	String transactionId;

	public PurchaseTransaction(int productId, int quantity,
			ResponseCallback listener) {
		this.productId = productId;
		this.quantity = quantity;
		this.listener = listener;
	}

	public final void start() {
		JSONObject requestBodyJson = new JSONObject();
		try {
			requestBodyJson.put("product_id", productId);
			requestBodyJson.put("quantity", quantity);
		} catch (JSONException e) {
			SakashoSystem.getLogger();
			ErrorSender.sendError(listener, "Can't build json object: "
					+ e.getMessage());
			return;
		}
		String requestBody = requestBodyJson.toString();

		SakashoHttpRequest request = new SakashoHttpRequest()
				.withPath("/v1/payment/transaction").withMethod(1)
				.withBody(new JsonRequestBody(requestBody));
		request.send(new ResponseCallback() {
			@Override
			public void onSuccess(byte[] data) {
				String responseBody = ByteUtil.bytesToString(data);
				try {
					JSONObject responseJson = new JSONObject(responseBody);
					// getString throws when transaction_id is absent. Such a reply is reported
					// with its raw body, and Debit is never started.
					transactionId = responseJson.getString("transaction_id");
				} catch (JSONException e) {
					ErrorSender.sendError(listener,
							"Can't parse response JSON: " + responseBody);
					return;
				}

				Debit.continueTransaction(transactionId,
						new Debit.OnProcessTransactionWithDialogComplete() {
							@Override
							public void onError(com.ralnevan.android.Error error) {
								// Cancels only when an id exists. The listener is told of the
								// failure without waiting for the cancel result.
								if (transactionId != null) {
									Debit.cancelTransaction(transactionId,
											new Debit.OnProcessTransactionComplete() {
												@Override
												public void onSuccess(
														Debit.Transaction txn) {
													SakashoSystem.getLogger();
												}

												@Override
												public void onError(com.ralnevan.android.Error error) {
													SakashoSystem.getLogger();
												}
											});
								}
								// The Debit error is passed on under PURCHASING_FAILED.
								RalnevanErrorDispatcher
										.notifyError(
												listener,
												ErrorCode.PURCHASING_FAILED,
												error);
							}

							@Override
							public void onSuccess(Debit.Transaction transaction) {
								// The listener hears success only after the server finish call
								// succeeds, not when Debit reports success.
								finishTransaction();
							}

							@Override
							public void onCancel() {
								if (transactionId != null) {
									Debit.cancelTransaction(transactionId,
											new Debit.OnProcessTransactionComplete() {
												@Override
												public void onSuccess(
														Debit.Transaction txn) {
													SakashoSystem.getLogger();
												}

												@Override
												public void onError(com.ralnevan.android.Error error) {
													SakashoSystem.getLogger();
												}
											});
								}
								ErrorSender.sendError(listener,
										ErrorCode.PURCHASING_CANCELLED, null);
							}
						});

			}

			@Override
			public void onError(int errorCode, String message, byte[] data) {
				listener.onError(errorCode, message, data);
			}

			@Override
			public int getCallId() {
				return listener.getCallId();
			}
		});
	}

	void finishTransaction() {
		// Sent with sendDirect; for example, id "abc" gives "/v1/payment/transaction/abc". Server
		// success data is handed to the listener as it is.
		new SakashoHttpRequest().withPath("/v1/payment/transaction/" + transactionId)
				.withMethod(2).sendDirect(new ResponseCallback() {
					@Override public void onSuccess(byte[] data) {
						listener.onSuccess(data);
					}
					@Override public void onError(int errorCode, String message, byte[] data) {
						listener.onError(errorCode, message, data);
					}
					@Override public int getCallId() {
						return listener.getCallId();
					}
				});
	}

}
