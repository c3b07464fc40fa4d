/*
 * Runs an in-app purchase as a chain of asynchronous callbacks, and separately a recovery pass
 * over unfinished purchases, both guarded by shared static state. A purchase gets the store
 * product id and price from the game server and the store, records and creates a server
 * transaction, and opens a purchasing activity. It then launches the store UI, sends the receipt
 * and consumes the purchase. Only one purchase or recovery runs at a time: tryStartFlow claims the
 * busy flag, and the failure and completion paths call finishFlow to free it. The recovering flag
 * decides whether a watchdog thread fails a purchase that stalls.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlow {
	static String logTag = PurchaseFlow.class.getSimpleName();

	/**
	 * Flow whose step 4 continuePurchaseFlow will run; null when idle and during recovery, which
	 * claims the slot with null.
	 */
	private static PurchaseFlow current;
	/**
	 * Set by tryStartFlow and cleared only by finishFlow and reset; while it is set, new purchases
	 * and recoveries are rejected with ANOTHER_PROCESS_IN_PROGRESS.
	 */
	private static boolean busy;
	/**
	 * Claimed by tryStartRecovery and cleared when a new flow starts; the purchase watchdog reads
	 * it to decide whether to fail the flow.
	 */
	private static boolean recovering;
	/**
	 * Activity passed to launchPurchaseFlow, kept so that finishFlow can close it.
	 */
	private static Activity activity;

	BillingService billing;
	/**
	 * Carries product id, store id, price, server transaction id and state across the steps; it is
	 * persisted through BillingService before and after the server transaction is created.
	 */
	final BillingService.PurchaseTransaction transaction = new BillingService.PurchaseTransaction();
	final int quantity;
	final ResponseCallback listener;

	private PurchaseFlow(BillingService service, int productId, int quantity, ResponseCallback listener) {
		this.billing = service;
		this.transaction.productId = productId;
		this.quantity = quantity;
		this.listener = listener;
	}

	/**
	 * Clears the slot and busy flag and drops the stored activity without finishing it; recovering
	 * keeps its value.
	 */
	static void reset() {
		current = null;
		busy = false;
		activity = null;
	}

	/**
	 * Starts steps 1 to 3, and the result reaches listener later; a rejected start reports
	 * ANOTHER_PROCESS_IN_PROGRESS without touching the running flow's state.
	 */
	public static void startPurchase(final BillingService service, final int productId, final int quantity, final ResponseCallback listener) {
		final PurchaseFlow flow = new PurchaseFlow(service, productId, quantity, listener);

		if ( !tryStartFlow(flow) ) {
			ErrorSender.sendError(flow.listener, ErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
			return;
		}

		// Checked after the slot is claimed, so the slot must be freed before the error is
		// reported.
		if ( flow.billing.getBillingHelper() == null ) {
			finishFlow();
			ErrorSender.sendError(flow.listener, ErrorCode.IAB_APP_PUBLIC_KEY_NOT_FOUND, null);
			return;
		}

		PurchaseFlow.current = flow;

		// ------------------------------------------------------------------ //
		// step.1 get platform product id
		// ------------------------------------------------------------------ //

		SakashoSystem.getLogger();
		String path = new StringBuilder()
				.append("/v2/payment/product/").append(flow.transaction.productId)
				.append("?currency_id=3")
				.toString();
		BillingService.getRequest(path, new ResponseCallback() {
			@Override
			public void onSuccess(byte[] bytes) {
				String body = ByteUtil.bytesToString(bytes);
				SakashoSystem.getLogger();

				JSONObject productJson = null;
				try {
					// A body without a product object counts as an internal client error.
					productJson = new JSONObject(body).getJSONObject("product");
				} catch (JSONException e) {
					SakashoSystem.getLogger();
					finishFlow();
					ErrorSender.sendError(flow.listener, ErrorCode.INTERNAL_CLIENT_ERROR, null);
					return;
				}

				flow.transaction.platformProductId = JsonUtil.optStringOr(productJson, "platform_product_id", null);
				// Blank ids, such as all spaces, count as unregistered.
				if ( flow.transaction.platformProductId == null || flow.transaction.platformProductId.trim().length() == 0 ) {
					finishFlow();
					ErrorSender.sendError(flow.listener, ErrorCode.PLATFORM_PRODUCT_ID_NOT_REGISTERED, null);
					return;
				}

				// ------------------------------------------------------------------ //
				// step.2 get product price from iab server
				// ------------------------------------------------------------------ //

				SakashoSystem.getLogger();

				List<String> productIds = new ArrayList<String>();
				productIds.add( flow.transaction.platformProductId );

				// Returns false when the query cannot start, which the check after this call
				// handles; errors after the query starts arrive in this listener.
				boolean fetchStarted = flow.billing.querySkuDetails(productIds, new BillingHelper.SkuDetailsListener() {
					@Override
					public void onSkuDetailsQueried(BillingResult result, Map<String, SkuDetails> skus) {
						SkuDetails sku = null;
						if ( result.isFailure() ) {
							SakashoSystem.getLogger();
						} else {
							sku = skus.get(flow.transaction.platformProductId);
						}
						SakashoSystem.getLogger();

						// sku stays null when the query failed or the id is missing from the map.
						// The dereferences below rely on extractPrice returning 0 in that case, so
						// the flow stops first.
						BillingService service = flow.billing;
						int price = service.extractPrice(sku);
						// A zero price, whatever its cause, stops the flow before anything is
						// persisted, and the store result goes into the message.
						if ( price == 0 ) {
							finishFlow();
							ErrorSender.sendError(flow.listener, ErrorCode.STORE_SERVER_ERROR, "Failed to get price: " + result);
							return;
						}

						flow.transaction.price = price;
						flow.transaction.priceAmountMicros = sku.priceAmountMicros;
						flow.transaction.currencyCode = sku.priceCurrencyCode;

						// ------------------------------------------------------------------ //
						// step.3 create transaction
						// ------------------------------------------------------------------ //

						SakashoSystem.getLogger();

						JSONObject json = new JSONObject();
						try {
							json.put("product_id", flow.transaction.productId);
							json.put("quantity", flow.quantity);
							json.put("price", flow.transaction.price);
							json.put("price_amount_micros", flow.transaction.priceAmountMicros);
							json.put("currency_code", flow.transaction.currencyCode);
						} catch (JSONException e) {
							SakashoSystem.getLogger();
							finishFlow();
							ErrorSender.sendError(flow.listener, "Can't build json object: " + e.getMessage());
							return;
						}

						final String requestJson = json.toString();

						// State 1 is recorded before the server call; a false return is reported
						// as PRODUCT_TRANSACTION_EXISTS, and no transaction is created on the
						// server.
						flow.transaction.state = 1;
						if ( !flow.billing.persistTransaction(false, flow.transaction) ) {
							finishFlow();
							ErrorSender.sendError(flow.listener, ErrorCode.PRODUCT_TRANSACTION_EXISTS, null);
							return;
						}
						flow.billing.createTransaction(requestJson, new ResponseCallback() {
							@Override
							public void onSuccess(byte[] bytes) {
								String body = ByteUtil.bytesToString(bytes);
								SakashoSystem.getLogger();

								JSONObject responseJson = null;
								try {
									responseJson = new JSONObject(body);
									// A response without transaction_id ends in reportResult with
									// state 1, which also updates the server and may release the
									// pending id.
									flow.transaction.transactionId = responseJson.getString("transaction_id");
								} catch (JSONException e) {
									SakashoSystem.getLogger();
									flow.reportResult(1, ErrorCode.INTERNAL_CLIENT_ERROR, null);
									return;
								}

								// Persisted again so the stored record now holds the server
								// transaction id.
								flow.billing.persistTransaction(true, flow.transaction);
								SakashoSystem.getLogger();
								// The store UI is launched later by launchPurchaseFlow. That
								// method receives its Activity through continuePurchaseFlow, and
								// finishFlow finishes that Activity.
								final Activity activity = SakashoSystem.getActivity();
								Intent intent = new Intent(activity.getApplicationContext(), SakashoIabPurchasingActivity.class);
								activity.startActivity(intent);

								// Watchdog: it polls every 100 ms for up to 5 seconds, about 50
								// checks, for the recovering flag. If no one has claimed the flag,
								// this thread claims it through tryStartRecovery, frees the slot
								// and reports PURCHASING_FAILED on the UI thread. If the flag was
								// already claimed, the flow is left running.
								new Thread(new Runnable() {
									@Override
									public void run() {
										SakashoSystem.getLogger();
										long start = System.currentTimeMillis();
										while (true) {
											if ( PurchaseFlow.isRecoveryRunning() ) break;
											if ( (System.currentTimeMillis() - start) >= (1000 * 5) ) break;

											try {
												// An interrupt only ends the current sleep; polling
												// goes on until a break condition holds.
												Thread.sleep(100);
											} catch (InterruptedException e) {
												// no operation
											}
										}

										boolean ok = PurchaseFlow.tryStartRecovery();
										if ( ok ) {
											SakashoSystem.getLogger();
											finishFlow();
											SakashoSystem.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													ErrorSender.sendError(flow.listener, ErrorCode.PURCHASING_FAILED, null);
												}
											});
										} else {
											SakashoSystem.getLogger();
										}
									}
								}) .start();
							}

							@Override
							public void onError(int responseCode, String errorCode, byte[] responseBody) {
								String body = ErrorJsonBuilder.extractErrorCode(errorCode, responseBody);
								// Only the three terminal codes release the product's pending id
								// here; the slot is freed in every case.
								if ( isTerminalError(body) ) {
									flow.billing.releasePendingId(flow.transaction.productId);
								}
								finishFlow();
								if ( flow.listener != null ) flow.listener.onError(responseCode, body, responseBody);
							}

							@Override
							public int getCallId() {
								// 0 is returned when there is no listener to take an id from.
								return flow.listener != null ? flow.listener.getCallId() : 0;
							}
						});
					}
				});

				if ( !fetchStarted ) {
					SakashoSystem.getLogger();
					finishFlow();
					ErrorSender.sendError(flow.listener, ErrorCode.STORE_SERVER_ERROR, "Failed to begin querying sku details");
					return;
				}
			}
			@Override
			public void onError(int responseCode, String errorCode, byte[] responseBody) {
				SakashoSystem.getLogger();

				finishFlow();
				if ( flow.listener != null ) flow.listener.onError(responseCode, errorCode, responseBody);
			}
			@Override
			public int getCallId() {
				return flow.listener != null ? flow.listener.getCallId() : 0;
			}
		});
	}

	/**
	 * Runs step 4 for the current flow, if any; holding the class lock keeps finishFlow from
	 * clearing current between the check and the call.
	 */
	public static synchronized void continuePurchaseFlow(Activity activity) {
		SakashoSystem.getLogger();

		if ( PurchaseFlow.current != null ) {
			PurchaseFlow.current.launchPurchaseFlow(activity);
		}
	}

	/**
	 * True only while a flow is current and its billing service reports ready, so it is false
	 * during recovery, which leaves current null.
	 */
	public static synchronized boolean isFlowActive() {
		SakashoSystem.getLogger();

		return PurchaseFlow.current != null ? PurchaseFlow.current.billing.isReady() : false;
	}

	/**
	 * Forwards an activity result to the current flow's billing service and returns false when no
	 * flow is current.
	 */
	public static synchronized boolean handlePurchasingResult(int requestCode, int resultCode, Intent data) {
		SakashoSystem.getLogger();

		return PurchaseFlow.current != null ? PurchaseFlow.current.billing.handleActivityResult(requestCode, resultCode, data) : false;
	}

	/**
	 * Step 4 opens the store UI for the platform product and then runs steps 5 and 6, or reports a
	 * cancel or a failure. The last argument joins product id, transaction id, price, micros and
	 * currency with colons: 7, "abc", 120, 120000000, "JPY" gives "7:abc:120:120000000:JPY".
	 */
	private void launchPurchaseFlow(final Activity activity) {
		SakashoSystem.getLogger();

		final PurchaseFlow flow = this;
		// Stored before the launch so that finishFlow closes this activity on any later outcome.
		PurchaseFlow.activity = activity;

		// ------------------------------------------------------------------ //
		// step.4 launch purchase flow
		// ------------------------------------------------------------------ //

		boolean startPurchaseSuccess = flow.billing.launchPurchaseFlow(
				activity,
				flow.transaction.platformProductId,
				new BillingHelper.PurchaseListener() {
					@Override
					public void onPurchaseFinished(BillingResult result, Purchase purchase) {
						SakashoSystem.getLogger();
						if ( result.isSuccess() ) {
							// ------------------------------------------------------------------ //
							// step.5 send receipt
							// ------------------------------------------------------------------ //

							sendReceipt(
									flow.billing,
									flow.transaction.productId, flow.transaction.transactionId,
									flow.transaction.price, flow.transaction.priceAmountMicros, flow.transaction.currencyCode,
									purchase,
									new ResponseCallback() {
										@Override
										public void onSuccess(byte[] bytes) {
											finishFlow();
											if ( flow.listener != null ) flow.listener.onSuccess(bytes);
										}
										@Override
										public void onError(int responseCode, String errorCode, byte[] responseBody) {
											finishFlow();
											if ( flow.listener != null ) flow.listener.onError(responseCode, errorCode, responseBody);
										}
										@Override
										public int getCallId() {
											return flow.listener != null ? flow.listener.getCallId() : 0;
										}
									} );
						} else {
							SakashoSystem.getLogger();
							// Response codes 1 and -1005 count as a cancel: the local record drops
							// to state 0 and the server transaction is updated to 0. Other
							// failures only free the slot and report STORE_SERVER_ERROR.
							boolean isPurchaseFlowCanceled = (result.responseCode == 1)
									|| (result.responseCode == -1005);
							if ( isPurchaseFlowCanceled ) {
								flow.transaction.state = 0;
								flow.billing.persistTransaction(true, flow.transaction);
								flow.reportResult(0, ErrorCode.PURCHASING_CANCELLED, null);
							} else {
								finishFlow();
								ErrorSender.sendError(flow.listener, ErrorCode.STORE_SERVER_ERROR, "Purchase flow failed: " + result);
							}
						}
					}
				},
				new StringBuilder()
						.append(flow.transaction.productId).append(":")
						.append(flow.transaction.transactionId).append(":")
						.append(flow.transaction.price).append(":")
						.append(flow.transaction.priceAmountMicros).append(":")
						.append(flow.transaction.currencyCode)
						.toString()
		);
		// A launch failure goes through reportResult with state 1, so the server transaction is
		// updated before the error reaches the listener.
		if ( !startPurchaseSuccess ) {
			flow.reportResult(1, ErrorCode.STORE_SERVER_ERROR, "Failed to begin launching purchase flow");
			return;
		}
	}

	/**
	 * Sends the state to the server, then always frees the slot and reports code. The pending id
	 * is released only when updateTransaction reports processed, which also covers retryable
	 * errors.
	 */
	private void reportResult(int state, final ErrorCode code, final String message) {
		updateTransaction(this.billing, this.transaction.productId, this.transaction.transactionId, state, new BillingService.ResultListener() {
			@Override
			public void onResult(boolean processed) {
				if ( processed ) {
					billing.releasePendingId(transaction.productId);
				}
				finishFlow();
				ErrorSender.sendError(listener, code, message);
			}
		} );
	}

	/**
	 * Steps 5 and 6 without flow state: posts the receipt for transactionId and consumes the
	 * purchase on success or on a retryable error. In those cases the callback is called only
	 * after consumption finishes. A null price, micros or currency is sent as JSON null.
	 */
	static void sendReceipt(BillingService service, final int productId, final String transactionId, Integer price, Long priceAmountMicros, String currencyCode, final Purchase purchase, final ResponseCallback callback) {
		SakashoSystem.getLogger();

		JSONObject json = new JSONObject();
		try {
			JSONObject iabReceipt = new JSONObject();

			iabReceipt.put("signature", purchase.signature);
			iabReceipt.put("receipt", purchase.receipt);
			// Each key is first set to JSON null so it is always present, then overwritten when a
			// value is given.
			iabReceipt.put("platform_price", JSONObject.NULL);
			if ( price != null ) iabReceipt.put("platform_price", price.longValue());
			iabReceipt.put("platform_price_amount_micros", JSONObject.NULL);
			if ( priceAmountMicros != null ) iabReceipt.put("platform_price_amount_micros", priceAmountMicros.longValue());
			iabReceipt.put("platform_currency_code", JSONObject.NULL);
			if ( currencyCode != null ) iabReceipt.put("platform_currency_code", currencyCode);
			json.put("iab", iabReceipt);
		} catch (JSONException e) {
			SakashoSystem.getLogger();
			ErrorSender.sendError(callback, "Can't build json object: " + e.getMessage());
			return;
		}

		final String requestJson = json.toString();

		// ------------------------------------------------------------------ //
		// step.5.1 report to game server
		// ------------------------------------------------------------------ //

		BillingService.postRequest(transactionId, requestJson, new ResponseCallback() {
			@Override
			public void onSuccess(byte[] bytes) {
				SakashoSystem.getLogger();

				// ------------------------------------------------------------------ //
				// step.6 consume the purchase
				// ------------------------------------------------------------------ //

				SakashoSystem.getLogger();
				// The pending id is released before consuming; the callback fires only once
				// consumePurchase completes.
				service.releasePendingId(productId);
				consumePurchase(service, purchase, new BillingService.Completion() {
					public void onComplete() {
						if ( callback != null ) callback.onSuccess(bytes);
					}
				});
			}
			@Override
			public void onError(final int responseCode, String errorCode, final byte[] responseBody) {
				final String body = ErrorJsonBuilder.extractErrorCode(errorCode, responseBody);
				SakashoSystem.getLogger();

				// For retryable codes the purchase is also consumed before the error is reported;
				// other errors are reported at once and the purchase stays unconsumed.
				if ( isRetryableError(body) ) {
					SakashoSystem.getLogger();

					service.releasePendingId(productId);

					// ------------------------------------------------------------------ //
					// step.6 consume the purchase
					// ------------------------------------------------------------------ //

					consumePurchase(service, purchase, new BillingService.Completion() {
						public void onComplete() {
							if ( callback != null ) callback.onError(responseCode, body, responseBody);
						}
					});
				} else {
					if ( callback != null ) callback.onError(responseCode, body, responseBody);
				}
			}
			@Override
			public int getCallId() {
				return callback != null ? callback.getCallId() : 0;
			}
		});
	}

	/**
	 * Codes after which a failed transaction creation releases the product's pending id.
	 */
	static boolean isTerminalError(String errorCode) {
		return ErrorCode.EXCEEDED_PRODUCT_QUANTITY_LIMIT.getCode().equals(errorCode)
				|| ErrorCode.PLAYER_AGE_UNKNOWN.getCode().equals(errorCode)
				|| ErrorCode.MONTHLY_TOTAL_AMOUNT_OVER.getCode().equals(errorCode);
	}

	/**
	 * Codes for which a failed receipt post still consumes the purchase and a failed transaction
	 * update still counts as processed.
	 */
	static boolean isRetryableError(String errorCode) {
		return ErrorCode.PLATFORM_RECEIPT_INVALID.getCode().equals(errorCode)
				|| ErrorCode.TRANSACTION_NOT_FOUND.getCode().equals(errorCode)
				|| ErrorCode.TRANSACTION_INVALID.getCode().equals(errorCode);
	}

	/**
	 * Calls completion once in each branch (success, response code 8, other failure, or failure to
	 * start), so callers go on whatever the consume outcome; the branches differ only in logging.
	 */
	static void consumePurchase(BillingService service, final Purchase purchase, final BillingService.Completion completion) {
		SakashoSystem.getLogger();

		boolean startConsumeSuccess = service.consumePurchase(purchase, new BillingHelper.ConsumeListener() {
			@Override
			public void onConsumeFinished(final Purchase purchase, final BillingResult result) {
				SakashoSystem.getLogger();

				if ( result.isSuccess() ) {
					SakashoSystem.getLogger();
					completion.onComplete();
				} else if ( result.responseCode == 8 ) {
					SakashoSystem.getLogger();
					completion.onComplete();
				} else {
					SakashoSystem.getLogger();
					completion.onComplete();
				}
			}
		});
		if ( !startConsumeSuccess ) {
			SakashoSystem.getLogger();
			completion.onComplete();
			return;
		}
	}

	/**
	 * Sends the state to the server and maps the outcome to processed: true on success or a
	 * retryable error, false for any other error.
	 */
	static void updateTransaction(BillingService service, final Integer productId, final String transactionId, final int state, final BillingService.ResultListener listener) {
		SakashoSystem.getLogger();

		BillingService.updateTransaction(productId, transactionId, state, new ResponseCallback() {
			@Override
			public void onSuccess(byte[] bytes) {
				SakashoSystem.getLogger();

				listener.onResult(true);
			}
			@Override
			public void onError(int responseCode, String errorCode, byte[] responseBody) {
				String body = ErrorJsonBuilder.extractErrorCode(errorCode, responseBody);
				SakashoSystem.getLogger();

				if ( isRetryableError(body) ) {
					listener.onResult(true);
				} else {
					listener.onResult(false);
				}
			}
			@Override
			public int getCallId() {
				return 0;
			}
		});
	}

	/**
	 * Claims the single slot and clears recovering, so a new flow's watchdog starts from an
	 * unclaimed flag; while busy it returns false and changes nothing.
	 */
	private static synchronized boolean tryStartFlow(PurchaseFlow flow) {
		if ( busy ) {
			SakashoSystem.getLogger();
			return false;
		}
		SakashoSystem.getLogger();
		busy = true;
		PurchaseFlow.current = flow;
		recovering = false;
		return true;
	}

	/**
	 * Frees the slot and finishes the stored activity, if any; when already idle it only clears
	 * the fields again.
	 */
	synchronized static void finishFlow() {
		SakashoSystem.getLogger();

		busy = false;
		PurchaseFlow.current = null;
		if ( activity != null ) {
			activity.finish();
			activity = null;
		}
	}

	synchronized static boolean isRecoveryRunning() {
		return recovering;
	}

	/**
	 * Test-and-set on recovering: the first caller after the flag was cleared gets true and later
	 * callers get false. For example, if some caller claims it within the watchdog's wait, the
	 * watchdog gets false.
	 */
	public static synchronized boolean tryStartRecovery() {
		boolean recovering = true;
		if ( PurchaseFlow.recovering ) {
			SakashoSystem.getLogger();
			recovering = false;
		} else {
			SakashoSystem.getLogger();
			PurchaseFlow.recovering = recovering;
		}
		return recovering;
	}

	/**
	 * Checks unfinished purchases by pairing pending transactions with owned store purchases and
	 * running a processor for each pair and for each untracked owned SKU, then reports one JSON
	 * summary. With restoring set, pending ids are kept and only product ids are listed; otherwise
	 * each success releases its pending id and includes the server response.
	 */
	public static void startRecovery(final BillingService service, final boolean restoring, final ResponseCallback callback) {
		SakashoSystem.getLogger();

		// Claims the slot with no current flow, so continuePurchaseFlow and isFlowActive see
		// nothing.
		if ( !tryStartFlow(null) ) {
			ErrorSender.sendError(callback, ErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
			return;
		}

		if ( service.getBillingHelper() == null ) {
			finishFlow();
			ErrorSender.sendError(callback, ErrorCode.IAB_APP_PUBLIC_KEY_NOT_FOUND, null);
			return;
		}

		// Read before the inventory query, so transactions persisted after this point are not
		// processed.
		final List<BillingService.PurchaseTransaction> transactions = BillingService.getPendingTransactions();
		SakashoSystem.getLogger();

		boolean startQuerySuccess = service.queryInventory(new BillingHelper.InventoryListener() {
			@Override
			public void onInventoryQueried(BillingResult result, Inventory inventory) {
				SakashoSystem.getLogger();

				if ( result.isFailure() ) {
					SakashoSystem.getLogger();
					finishFlow();
					ErrorSender.sendError(callback, ErrorCode.STORE_SERVER_ERROR, "Failed to query inventory: " + result);
				} else {
					SakashoSystem.getLogger();
					// The rest of the work runs on the main handler's thread.
					SakashoSystem.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							SakashoSystem.getLogger();
							PendingPurchaseProcessor.Callback completion = new PendingPurchaseProcessor.Callback() {
								@Override
								public void onFinished(List<PendingPurchaseProcessor> processors) {
									SakashoSystem.getLogger();
									JSONArray success = new JSONArray(), error = new JSONArray();
									for (PendingPurchaseProcessor processor : processors) {
										BillingService.PurchaseTransaction transaction = processor.getTransaction();
										// Processors built for owned SKUs without a pending
										// transaction are left out of both arrays.
										if ( transaction == null ) continue;
										if ( processor.isSucceeded() ) {
											if ( restoring ) {
												SakashoSystem.getLogger();
											} else {
												SakashoSystem.getLogger();
												service.releasePendingId(transaction.productId);
											}
											String responseJson = processor.getResponseBody();
											// A success without a response body, or whose body
											// fails to parse when not restoring, is dropped from
											// the result.
											if ( responseJson != null ) {
												try {
													JSONObject json = new JSONObject();
													json.put("product_id", transaction.productId);
													if ( !restoring ) {
														json.put("response", new JSONObject(responseJson));
													}
													success.put(json);
												} catch (JSONException e) {
													SakashoSystem.getLogger();
													continue;
												}
											} else {
												SakashoSystem.getLogger();
												continue;
											}
										} else {
											try {
												JSONObject json = new JSONObject();
												json.put("product_id", transaction.productId);
												json.put("recovery_error_code", processor.getErrorMessage());
												error.put(json);
											} catch (JSONException e) {
												SakashoSystem.getLogger();
												continue;
											}
										}
									}
									// The slot is freed before the callback runs.
									finishFlow();
									try {
										if ( callback != null ) {
											JSONObject json = new JSONObject();
											if ( restoring ) {
												// Uses the size of the list passed in, which can
												// include processors without a transaction, so it
												// can be true while recoverable_products is empty.
												json.put("aborted_transaction_exists", processors.size() > 0);
												json.put("recoverable_products", success);
											} else {
												json.put("success", success);
												json.put("error", error);
											}
											callback.onSuccess(ByteUtil.stringToBytes(json.toString()));
										}
									} catch (JSONException e) {
										SakashoSystem.getLogger();
										// The slot is already free here, so only the error is
										// reported.
										ErrorSender.sendError(callback, ErrorCode.INTERNAL_CLIENT_ERROR, null);
										return;
									}
								}
							};

							// SKUs owned in the inventory that have no pending transaction
							Set<String> remainingSkus = new HashSet<String>(new ArrayList<String>(inventory.purchaseMap.keySet()));

							PendingPurchaseProcessor processor = null;

							SakashoSystem.getLogger();

							// Builds a chain in which each processor receives the one built before
							// it; only the last one built is run.
							for (BillingService.PurchaseTransaction transaction : transactions) {
								Purchase purchase = inventory.getPurchase(transaction.platformProductId);
								SakashoSystem.getLogger();
								processor = new PendingPurchaseProcessor(service, restoring, transaction, purchase, completion, processor);
								remainingSkus.remove(transaction.platformProductId);
							}

							SakashoSystem.getLogger();

							// Owned SKUs with no pending transaction are added with a null
							// transaction.
							for (String sku : remainingSkus) {
								SakashoSystem.getLogger();
								processor = new PendingPurchaseProcessor(service, restoring, null, inventory.getPurchase(sku), completion, processor);
							}

							// With nothing pending or owned, completion runs at once with an empty
							// list, which frees the slot and reports empty arrays.
							if ( processor == null ) {
								completion.onFinished(Collections.<PendingPurchaseProcessor>emptyList());
							} else {
								processor.run();
							}
						}
					});
				}
			}
		});
		// If the query never starts, the slot is freed and STORE_SERVER_ERROR is reported; errors
		// after it starts are handled in the listener.
		if ( !startQuerySuccess ) {
			finishFlow();
			ErrorSender.sendError(callback, ErrorCode.STORE_SERVER_ERROR, "Failed to begin querying inventory");
			return;
		}
	}
}
