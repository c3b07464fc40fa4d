/*
 * Shows a rating prompt whose four buttons each record a choice code in static state, which other
 * code reads through getSelectID and isShow. ShowDialog marks the dialog as showing and presets
 * code 2 before showing it. onClick stores the code for the tapped button (1 rate, 2 remind, 0
 * cancel, 3 report) and dismisses, and onDismiss then clears the showing flag. Because both values
 * are static, only one dialog's result is held at a time.
 */
package com.obtarel.a12020573;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class LeadRating extends DialogFragment implements OnClickListener {

	protected static final String TAG = "cmc006_004";

	private Button rateButton = null;
	private Button remindButton = null;
	private Button cancelButton = null;
	private Button reportButton = null;

	// Dialogが表示されているかどうかを示すフラグ
	static boolean isShowing = true;

	// 選択されたボタンのIDを管理
	static int selectType = 0;

	/**
	 * Code 2 is preset here, so a dialog closed without a button tap (dismissed from outside)
	 * reports remind.
	 */
	public void ShowDialog(FragmentManager mgr) {
		isShowing = true;
		selectType = 2;
		show(mgr, "Rating");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// アプリ名を表示したメッセージにする
		builder.setTitle(getString(R.string.lr_title).replace("%s",
				getString(R.string.app_name)));
		builder.setMessage(getString(R.string.lr_app_message).replace("%s",
				getString(R.string.app_name)));

		// カスタムView設定
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = li.inflate(R.layout.rating_dialog, null);

		builder.setView(viewLayout);

		// ボタンインスタンスの取得及びリスナの設定
		rateButton = (Button) viewLayout.findViewById(R.id.lr_rate_button);
		rateButton.setOnClickListener(this);

		remindButton = (Button) viewLayout.findViewById(R.id.lr_remind_button);
		remindButton.setOnClickListener(this);

		cancelButton = (Button) viewLayout.findViewById(R.id.lr_cancel_button);
		cancelButton.setOnClickListener(this);

		reportButton = (Button) viewLayout.findViewById(R.id.lr_report_button);
		reportButton.setOnClickListener(this);

		return builder.create();
	}

	/**
	 * This runs for the dismiss() in onClick and for any other close, so isShow turns false either
	 * way while selectType keeps its last value.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.i(TAG, "LeadRating onDismiss!");
		isShowing = false;
	}

	// 各ボタンのタップ処理
	@Override
	public void onClick(View v) {
		if (v.equals(rateButton)) {
			// マーケットへのリンク表示とIDの設定
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The store page is chosen by this app's own package name.
			intent.setData(Uri.parse("market://details?id="
					+ getActivity().getPackageName()));
			// Code 1 is set after startActivity returns. If no activity handles the market URI, the
			// launch fails and the code stays 2, remind, as ShowDialog set it.
			try {
				getActivity().startActivity(intent);
				selectType = 1;
			} catch (ActivityNotFoundException e) {
			}
		} else if (v.equals(remindButton)) {
			selectType = 2;
		} else if (v.equals(cancelButton)) {
			selectType = 0;
		} else if (v.equals(reportButton)) {
			selectType = 3;
		}

		Log.i(TAG, "LeadRating onClick!");
		// The dialog closes after every tap, including a store launch that failed.
		dismiss();
	}

	static int getSelectID() {
		return selectType;
	}

	static boolean isShow() {
		return isShowing;
	}

}
