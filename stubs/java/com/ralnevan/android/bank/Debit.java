package com.ralnevan.android.bank;

import com.ralnevan.android.Error;

/**
 * Stand-in for the platform SDK's payment service (outside code that can't be had): the user pays
 * nothing, so a transaction shown to the user ends cancelled; cancelling one succeeds.
 */
public class Debit {
    public static class Transaction {
        public final String id;
        public final String state;

        Transaction(String id, String state) {
            this.id = id;
            this.state = state;
        }
    }

    public interface OnProcessTransactionComplete {
        void onSuccess(Transaction transaction);

        void onError(Error error);
    }

    public interface OnProcessTransactionWithDialogComplete {
        void onSuccess(Transaction transaction);

        void onCancel();

        void onError(Error error);
    }

    public static void continueTransaction(String transactionId, OnProcessTransactionWithDialogComplete listener) {
        listener.onCancel();
    }

    public static void cancelTransaction(String transactionId, OnProcessTransactionComplete listener) {
        listener.onSuccess(new Transaction(transactionId, "canceled"));
    }
}
