/*
 * Resolves one unfinished purchase by pairing a transaction record with a store purchase, and
 * reports through a chain of processors. At construction each processor links itself as the next
 * of its parent. When a processor completes, it records its outcome and posts its parent to the
 * main handler, so work moves from the last child back toward the root. The root has no parent, so
 * it collects itself and every next link into a list and passes that list to the Callback. In
 * restoring mode none of the PurchaseFlow calls are made.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

class PendingPurchaseProcessor implements Runnable {

    private static final String logTag = PendingPurchaseProcessor.class.getSimpleName();

    private BillingService owner;

    private boolean restoring;

    private BillingService.PurchaseTransaction transaction;

    private Purchase purchase;

    private Callback callback;

    private PendingPurchaseProcessor parent;

    private PendingPurchaseProcessor next;

    private boolean succeeded;

    private String errorMessage;

    private String responseBody;

    PendingPurchaseProcessor(
            BillingService owner,
            boolean restoring,
            BillingService.PurchaseTransaction transaction,
            Purchase purchase,
            Callback callback,
            PendingPurchaseProcessor parent
    ) {
        this.owner = owner;
        this.restoring = restoring;
        this.transaction = transaction;
        this.purchase = purchase;
        this.callback = callback;
        this.parent = parent;
        // Construction order builds the chain: each new processor becomes the next of the
        // processor passed as parent, replacing any earlier next.
        if (parent != null) {
            parent.next = this;
        }
    }

    @Override
    public void run() {
        new StringBuilder("Process IncompletedTransaction(transaction=").append(transaction)
                .append(", purchase=").append(purchase).append(")");

        if (transaction == null) {
            if (purchase == null) {
                // 処理対象がないため何もしない
            } else {
                // With no transaction, one is rebuilt from the purchase's developer payload. If
                // the payload yields none and this is not a restore, the purchase is consumed and
                // counted as a success, and the blocks below are skipped.
                transaction = BillingService.PurchaseTransaction.fromPayload(purchase.developerPayload);
                if (transaction == null) {
                    if (restoring) {
                        // 復元中は何もしない
                    } else {
                        PurchaseFlow.consumePurchase(owner, purchase, new BillingService.Completion() {
                            @Override
                            public final void onComplete() {
                                complete(true);
                            }
                        });
                    }
                } else {
                    new StringBuilder("Restored Sakasho's transaction information from developer payload: ").append(transaction);
                }
            }
        }

        // Reached both for a transaction that was given and for one just rebuilt from the payload.
        if (transaction != null) {
            // With no store purchase, a restore accepts the transaction as it is. Otherwise the
            // transaction's state is sent through updateTransaction, and that result becomes the
            // outcome.
            if (purchase == null) {
                if (restoring) {
                    complete(true);
                } else {
                    PurchaseFlow.updateTransaction(owner,
                            transaction.productId,
                            transaction.transactionId,
                            transaction.state,
                            new BillingService.ResultListener() {
                                @Override
                                public final void onResult(boolean succeeded) {
                                    complete(succeeded);
                                }
                            }
                    );
                }
            } else {
                if (restoring) {
                    // A restore with a purchase skips the receipt upload and records an empty JSON
                    // object as the response.
                    responseBody = "{}";
                    complete(true);
                } else {
                    PurchaseFlow.sendReceipt(owner,
                            transaction.productId,
                            transaction.transactionId,
                            transaction.price,
                            transaction.priceAmountMicros,
                            transaction.currencyCode,
                            purchase,
                            new ResponseCallback() {
                                @Override
                                public final void onSuccess(byte[] response) {
                                    responseBody = ByteUtil.bytesToString(response);
                                    complete(true);
                                }

                                @Override
                                public final void onError(int errorCode, String errorMessage, byte[] response) {
                                    String message = ErrorJsonBuilder.extractErrorCode(errorMessage, response);
                                    // A retryable error counts as success but leaves responseBody
                                    // and errorMessage unset, so both getters return null for it.
                                    // Any other error keeps the extracted code as errorMessage.
                                    if (PurchaseFlow.isRetryableError(message)) {
                                        complete(true);
                                    } else {
                                        PendingPurchaseProcessor.this.errorMessage = message;
                                        complete(false);
                                    }
                                }

                                @Override
                                public final int getCallId() {
                                    return 0;
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * The outcome is stored before notifying. By the time the root's callback reads the list, each
     * processor's flag was set by its own complete.
     */
    private void complete(boolean succeeded) {
        this.succeeded = succeeded;
        if (parent != null) {
            // Posting rather than calling run directly lets the parent start on the main handler
            // after this call returns.
            SakashoSystem.getMainHandler().post(parent);
        } else {
            // Walking next from the root lists the processors in the order they were linked, with
            // the root first.
            List<PendingPurchaseProcessor> processors = new ArrayList<>();
            PendingPurchaseProcessor p = this;
            while (p != null) {
                processors.add(p);
                p = p.next;
            }
            callback.onFinished(processors);
        }
    }

    interface Callback {
        void onFinished(List<PendingPurchaseProcessor> processors);
    }

    public final boolean isSucceeded() {
        return succeeded;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final String getResponseBody() {
        return responseBody;
    }

    public final BillingService.PurchaseTransaction getTransaction() {
        return transaction;
    }

    /**
     * Null when the processor was built without a store purchase.
     */
    public final String getPurchaseId() {
        return purchase != null ? purchase.purchaseId : null;
    }

}
