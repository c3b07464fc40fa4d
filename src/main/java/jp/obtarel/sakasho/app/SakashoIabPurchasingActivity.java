/*
 * Activity that hosts the recovery of an in-progress purchase. On creation it asks PurchaseFlow to
 * start recovery and either finishes at once or lets PurchaseFlow continue the flow with this
 * activity; results returned to the activity are then offered to PurchaseFlow. The
 * purchasingResultHandled flag records whether a result or the nothing-to-recover exit happened,
 * which onDestroy checks.
 */
package jp.obtarel.sakasho.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.PurchaseFlow;

public class SakashoIabPurchasingActivity extends Activity {
	private static final String TAG = SakashoIabPurchasingActivity.class.getSimpleName();
	
	private volatile boolean purchasingResultHandled;
	
	@Override
	protected void onCreate(Bundle bundle) {		
		SakashoSystem.getLogger();
		super.onCreate(bundle);
		
		// Reset on each creation so a new instance starts with no result seen.
		purchasingResultHandled = false;
		
		if (!PurchaseFlow.tryStartRecovery()) {
			// Nothing to recover: close right away
			SakashoSystem.getLogger();
			purchasingResultHandled = true;
			this.finish();
		} else {
			PurchaseFlow.continuePurchaseFlow(this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		SakashoSystem.getLogger();
		// Set before delegating so onDestroy treats the flow as finished whatever PurchaseFlow
		// does with the result.
		this.purchasingResultHandled = true;
		// Results PurchaseFlow does not claim fall through to the default Activity handling.
		if (!PurchaseFlow.handlePurchasingResult(requestCode, resultCode, data)) {
			SakashoSystem.getLogger();
			super.onActivityResult(requestCode, resultCode,data);
		} else {
			SakashoSystem.getLogger();
		}
	}

	@Override
	protected void onDestroy() {
		SakashoSystem.getLogger();

		if (this.purchasingResultHandled == false) {
			// Destroyed before a result arrived: cancel the purchasing flow
			SakashoSystem.getLogger();
			PurchaseFlow.isFlowActive();
		}
		
		super.onDestroy();
	}
}
