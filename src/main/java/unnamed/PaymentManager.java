/*
 * Routes payment calls by platform and currency id. One static instance holds the billing helper
 * and an initialized flag. createInstance must run before initialize, fetchProducts,
 * purchaseProduct or the recovery entry points, because they read that instance. initialize builds
 * the helper once and runs its setup on the UI thread. On success it marks the instance so later
 * calls skip setup; on failure it disposes and drops the helper so the next call starts over.
 * Store-backed calls wait for that setup. The lot-box, balance and bought-quantity calls only
 * build a path and send it.
 */
package unnamed;

import android.content.Context;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle in-app billing for the game application
 */
public class PaymentManager {
	/**
	 * Set by createInstance and cleared by shutdown. It must be set before initialize runs or
	 * before any callback reads its helper.
	 */
	private static PaymentManager instance;

	static String logTag = PaymentManager.class.getSimpleName();

	/**
	 * Becomes true only after a successful setup. Once true, initialize reports success at once
	 * without touching the helper.
	 */
	boolean initialized;

	/**
	 * Built lazily by initialize. It is set back to null when setup fails and on shutdown, so
	 * getHelper may return null.
	 */
	BillingService helper;

	private PaymentManager() {
	}

	/**
	 * Always returns true. A second call replaces the instance, so initialized starts over as
	 * false and helper as null.
	 */
	public static boolean createInstance() {
		instance = new PaymentManager();
		return true;
	}

	/**
	 * Returns null under Ralnevan. The key is stored statically for helpers built later and is also
	 * applied to a helper that already exists.
	 */
	public static SettingsApi.SettingsCallback createPublicKeyCallback() {
		if (SakashoSystem.dependsOnRalnevan())
			return null;
		return new SettingsApi.SettingsCallback() {
			@Override
			public void handle(JSONObject data) throws JSONException {
				// A missing key yields null, which leaves both the static key and any helper
				// unchanged.
				String publicKey = JsonUtil.getStringOrNull(data, "android_game_base64_encoded_public_key");
				SakashoSystem.getLogger();

				if (publicKey != null) {
					BillingService.setPublicKey(publicKey);
					if (instance.helper != null)
						instance.helper.applyPublicKey(publicKey);
				}
			}
		};
	}

	public static void initialize(Context context, final ResponseCallback listener) {
		final PaymentManager instance = PaymentManager.instance;

		// Already set up: report success with an empty payload. PurchaseFlow.reset is reached only
		// while setup has not yet succeeded.
		if (instance.initialized) {
			if (listener != null) {
				listener.onSuccess(ByteUtil.EMPTY);
			}
			return;
		}
		PurchaseFlow.reset();

		// A helper kept from an earlier attempt whose setup has not succeeded is reused, and
		// startSetup runs on it again.
		if (instance.helper == null) {
			SakashoSystem.getLogger();
			instance.helper = new BillingService(context);
		} else {
			SakashoSystem.getLogger();
		}

		SakashoSystem.getLogger();
		// Setup is started inside a task posted to the UI thread, so its outcome reaches the
		// listener only through onSetupFinished.
		SakashoSystem.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isDebug = SakashoSystem.isDebugBuild();
				instance.helper.setDebugLogging(isDebug);

				instance.helper.startSetup(new BillingHelper.BillingListener() {
					@Override
					public void onSetupFinished(BillingResult result) {
						SakashoSystem.getLogger();
						if (result.isSuccess()) {
							instance.initialized = true;

							if (listener != null) {
								listener.onSuccess(ByteUtil.EMPTY);
							}
						} else {
							SakashoSystem.getLogger();
							// Dispose errors are swallowed so that the helper is still cleared and
							// the setup failure is still reported.
							try {
								instance.helper.dispose();
							} catch (Throwable e) {
								// failures while disposing are ignored
							}
							// Clearing the helper makes the next initialize build a fresh one.
							instance.helper = null;
							ErrorSender.sendError(listener,
									ErrorCode.STORE_SERVER_ERROR,
									"Failed to setup IAB:" + result);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null before setup has built a helper, after a failed setup, and after shutdown.
	 */
	static BillingService getHelper() {
		return instance.helper;
	}

	public static void fetchProducts(final int currencyId, final Integer label,
			final int productType, final int page, final int ipp,
			final ResponseCallback listener) {
		// Zero is refused before the platform check, so it fails on both paths.
		if (currencyId == 0) {
			ErrorSender.sendError(listener, ErrorCode.ILLEGAL_ARGUMENT,
					"currencyId not specified");
			return;
		}

		// Under Ralnevan only currency 1 is listed, through the v1 endpoint, where productType 0 or
		// 1 becomes lot=false or lot=true.
		if (SakashoSystem.dependsOnRalnevan()) {
			if (currencyId != 1) {
				ErrorSender.sendError(listener,
						ErrorCode.UNSUPPORTED_API_CALLED, null);
				return;
			}
			StringBuilder path = new StringBuilder();
			path.append("/v1/payment/").append("products");
			path.append("?page=").append(page);
			path.append("&ipp=").append(ipp);
			if (label != null) {
				path.append("&label=").append(label);
			}
			// For example, page 1, ipp 20, label 7 and type 1 give
			// "/v1/payment/products?page=1&ipp=20&label=7&lot=true".
			switch (productType) {
			case 0:
				path.append("&lot=false");
				break;

			case 1:
				path.append("&lot=true");
				break;

			default:
				ErrorSender.sendError(listener,
						ErrorCode.ILLEGAL_ARGUMENT,
						"Unsupported productType: " + productType);
				return;
			}
			SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
			request.send(new CookedResponseDelegate(listener));
			return;
		}

		// Outside Ralnevan, currencies 1 and 3 are refused here. Every other id goes through store
		// setup first, and productType is checked only after setup succeeds.
		if (currencyId == 1) {
			ErrorSender.sendError(listener,
					ErrorCode.UNSUPPORTED_API_CALLED, null);
			return;
		}

		if (currencyId == 3) {
			ErrorSender.sendError(listener,
					ErrorCode.CURRENCY_ID_NOT_FOUND, null);
			return;
		}
		// Any setup failure is reported as STORE_SERVER_ERROR with a fixed message, and the
		// original code is dropped. getCallId forwards the caller's id, or 0 when there is no
		// listener.
		initialize(SakashoSystem.getActivity(), new ResponseCallback() {
			@Override
			public void onSuccess(byte[] data) {
				StringBuilder path = new StringBuilder();
				path.append("/v2/payment/").append("products");
				path.append("?page=").append(page);
				path.append("&ipp=").append(ipp);
				// currency 2 is listed on the server as currency 3
				path.append("&currency_id=").append(
						(currencyId == 2) ? 3 : currencyId);
				if (label != null) {
					path.append("&label=").append(label);
				}
				// Types 0, 1 and 2 pass through unchanged, e.g. page 1, ipp 20, currency 5 and
				// type 2 give "?page=1&ipp=20&currency_id=5&type=2".
				switch (productType) {
				case 0:
					path.append("&type=").append(productType);
					break;

				case 1:
					path.append("&type=").append(productType);
					break;

				case 2:
					path.append("&type=").append(productType);
					break;

				default:
					ErrorSender.sendError(listener,
							ErrorCode.ILLEGAL_ARGUMENT,
							"Unsupported productType: " + productType);
					return;
				}

				// For currency 2 the reply passes through a SkuDetailsFilter that wraps the
				// listener; other currencies reach the listener directly. The request goes through
				// BillingService.getRequest, not SakashoHttpRequest.
				ResponseCallback productListener = listener;
				if (currencyId == 2) {
					productListener = new SkuDetailsFilter(listener);
				}
				BillingService.getRequest(path.toString(),
						productListener);
				return;
			}

			@Override
			public void onError(int errorCode, String message, byte[] data) {
				ErrorSender.sendError(listener,
						ErrorCode.STORE_SERVER_ERROR, "Failed to initialize for IAB");
			}

			@Override
			public int getCallId() {
				return (listener != null) ? listener.getCallId() : 0;
			}
		});
	}

	public static void purchaseProduct(final int productId, final int quantity,
			final int currencyId, final ResponseCallback listener) {
		// Every check and every error report happens inside the task posted with runOnUiThread.
		SakashoSystem.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SakashoSystem.dependsOnRalnevan()) {
					if (currencyId != 1) {
						ErrorSender.sendError(listener,
								ErrorCode.UNSUPPORTED_API_CALLED, null);
					} else {
						// Under Ralnevan, currency 1 is bought through a server transaction
						// completed by Debit.
						new PurchaseTransaction(productId, quantity, listener)
								.start();
					}
					return;
				}

				if (currencyId == 1) {
					ErrorSender.sendError(listener,
							ErrorCode.UNSUPPORTED_API_CALLED, null);
					return;
				}

				// currency 2 is bought through in-app billing
				if (currencyId == 2) {
					// Billing purchases take exactly one unit; any other quantity is
					// ILLEGAL_ARGUMENT.
					if (quantity != 1) {
						ErrorSender.sendError(listener,
								ErrorCode.ILLEGAL_ARGUMENT, null);
						return;
					}

					// Setup is ensured first. PurchaseFlow then receives the helper held by the
					// instance.
					initialize(SakashoSystem.getActivity(), new ResponseCallback() {
						@Override
						public void onSuccess(byte[] data) {
							PurchaseFlow.startPurchase(PaymentManager
									.getHelper(), productId, quantity, listener);
						}

						@Override
						public void onError(int errorCode, String message,
								byte[] data) {
							ErrorSender.sendError(listener,
									ErrorCode.STORE_SERVER_ERROR, "Failed to initialize for IAB");
						}

						@Override
						public int getCallId() {
							return (listener != null) ? listener.getCallId() : 0;
						}
					});
					return;
				}

				// Remaining ids of 100 or more go to CurrencyPurchase.execute. For example, 150 is
				// sent, while 0, 3 and 99 give CURRENCY_ID_NOT_FOUND.
				if (currencyId != 3 && 100 <= currencyId) {
					new CurrencyPurchase(productId, quantity, currencyId,
							listener).execute();
				} else {
					ErrorSender.sendError(listener,
							ErrorCode.CURRENCY_ID_NOT_FOUND, null);
				}
			}
		});
	}

	public static void purchaseWithCurrencies(final int productId,
			final int amount, final int clientVirtualCurrencyId,
			final String[] withItems, final String playerSavedData,
			final boolean alwaysSend, final ResponseCallback listener) {
		SakashoSystem.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SakashoSystem.dependsOnRalnevan()) {
					ErrorSender.sendError(listener,
							ErrorCode.UNSUPPORTED_API_CALLED, null);
					return;
				}

				// Accepts only client virtual currency ids of 100 or more and is not available
				// under Ralnevan.
				if (clientVirtualCurrencyId < 100) {
					ErrorSender.sendError(listener,
							ErrorCode.ILLEGAL_ARGUMENT, null);
					return;
				}
				CurrencyPurchase cp = new CurrencyPurchase(productId, amount,
						clientVirtualCurrencyId, listener);
				// amount becomes the quantity field of the request body.
				cp.executeWithItems(withItems, playerSavedData, alwaysSend);
			}
		});
	}

	/**
	 * For example, lot 4 and round 2 give "/v1/payment/lot_products/4/box_master?round=2".
	 */
	public static void fetchLotBoxMaster(int lotId, int round,
			ResponseCallback listener) {
		StringBuilder path = new StringBuilder();
		path.append("/v1/payment/").append("lot_products/")
				.append(lotId).append("/box_master");
		path.append("?round=").append(round);

		SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
		request.send(new CookedResponseDelegate(listener));
	}

	public static void fetchPlayerBox(int lotId, ResponseCallback listener) {
		StringBuilder path = new StringBuilder();
		path.append("/v1/payment/").append("lot_products/")
				.append(lotId).append("/player_box");

		SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
		request.send(new CookedResponseDelegate(listener));
	}

	public static void upgradePlayerBox(int lotId, ResponseCallback listener) {
		StringBuilder path = new StringBuilder();
		path.append("/v1/payment/").append("lot_products/")
				.append(lotId).append("/player_box/upgrade");

		// Method code 2 with no body.
		SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString())
				.withMethod(2);
		request.send(new CookedResponseDelegate(listener));
	}

	public static void fetchVirtualCurrencyBalances(
			int[] virtualCurrencyIdList, ResponseCallback listener) {
		try {
			Validator.validateIntegers(virtualCurrencyIdList);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendError(listener, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		StringBuilder path = new StringBuilder();
		path.append("/v2/virtual_currency/balances/");
		// Ids are comma-joined after the trailing slash. For example, {1, 5} gives
		// "/v2/virtual_currency/balances/1,5".
		for (int i = 0; i < virtualCurrencyIdList.length; i++) {
			if (i > 0)
				path.append(',');
			path.append(virtualCurrencyIdList[i]);
		}

		SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
		request.send(new CookedResponseDelegate(listener));
	}

	/**
	 * Differs from reinitialize only in passing doIgnore false to PurchaseFlow.startRecovery.
	 */
	public static void init(ResponseCallback listener) {
		initializeIab(false, listener);
	}

	private static void initializeIab(final boolean doIgnore,
			final ResponseCallback listener) {
		SakashoSystem.getLogger();

		SakashoSystem.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Recovery starts only after setup succeeds. A setup failure is reported as
				// STORE_SERVER_ERROR with a fixed message.
				initialize(SakashoSystem.getActivity(), new ResponseCallback() {
					@Override
					public void onSuccess(byte[] data) {
						PurchaseFlow.startRecovery(PaymentManager.getHelper(),
								doIgnore, listener);
					}

					@Override
					public void onError(int errorCode, String message,
							byte[] data) {
						ErrorSender.sendError(listener,
								ErrorCode.STORE_SERVER_ERROR,
								"Failed to initialize for IAB");
					}

					@Override
					public int getCallId() {
						return (listener != null) ? listener.getCallId() : 0;
					}
				});
			}
		});
	}

	/**
	 * Under Ralnevan nothing is removed and the call reports success.
	 */
	public static boolean clearPendingTransactions(String gameId) {
		if (SakashoSystem.dependsOnRalnevan()) {
			return true;
		}

		return BillingService.removePendingTransactions(gameId);
	}

	/**
	 * A second call returns at once because instance is already null. createInstance must run
	 * again before any later initialize.
	 */
	public static void shutdown() {
		if (PaymentManager.instance == null)
			return;

		final PaymentManager instance = PaymentManager.instance;
		SakashoSystem.getLogger();
		if (instance.helper != null) {
			instance.helper.dispose();
			instance.helper = null;
		}
		PaymentManager.instance = null;
	}

	public static void fetchProductsBoughtQuantityByGroup(int[] groupIdList,
			ResponseCallback listener) {
		try {
			Validator.validateIntegers(groupIdList);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendError(listener, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		StringBuilder path = new StringBuilder();
		path.append("/v2/payment/").append(
				"products_bought_quantity_by_group");
		// The group ids are joined with "," by ByteUtil.join and appended as one path segment.
		path.append("/").append(ByteUtil.join(groupIdList, ","));

		SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
		request.send(new CookedResponseDelegate(listener));
	}

	/**
	 * Passes doIgnore true to PurchaseFlow.startRecovery; otherwise the same as init.
	 */
	public static void reinitialize(ResponseCallback listener) {
		initializeIab(true, listener);
	}
}
