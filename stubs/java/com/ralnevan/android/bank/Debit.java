package com.ralnevan.android.bank;

import com.ralnevan.android.Error;
import com.ralnevan.android.PlatformServer;
import com.ralnevan.android.Ralnevan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform SDK's payment service (outside code that can't be had): the user pays
 * nothing, so a transaction shown to the user ends cancelled; cancelling one asks the platform's server
 * to cancel it for the user logged in.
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

    public static void cancelTransaction(String transactionId, final OnProcessTransactionComplete listener) {
        try {
            JSONObject body = new JSONObject().put("user_id", Ralnevan.getUserId());
            PlatformServer.post("/platform/bank/transactions/" + transactionId + "/cancel", body, new PlatformServer.Answer() {
                public void onSuccess(JSONObject answer) {
                    listener.onSuccess(new Transaction(answer.optString("transaction_id"), answer.optString("state")));
                }

                public void onError(Error error) {
                    listener.onError(error);
                }
            });
        } catch (JSONException e) {
            listener.onError(new Error(-1, e.toString()));
        }
    }
}
