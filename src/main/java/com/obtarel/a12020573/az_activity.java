/*
 * Hosts a native engine: the activity creates an az_andview as its content and forwards lifecycle
 * changes, touch input and sensor readings to static native methods. mExecApp gates that
 * forwarding; it is set in onCreate and cleared by ExitApp. Pause and resume busy-wait while
 * mView.mFlush is 1 before notifying the native side. The sensor fields are shared by
 * SensorInitialize, SensorFinalize and onResume, which re-registers whichever sensors are still
 * set. onDestroy ends the whole process.
 */
package com.obtarel.a12020573;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

public class az_activity extends FragmentActivity implements SensorEventListener {
	public static FragmentActivity mThis = null;
	public static Activity GetInstance() {return mThis;}

	private static String TAG = "az_activity";
	az_andview mView = null;
	boolean	mExecApp = false;
	/**
	 * The flag is cleared before finish so onPause skips the background calls and touch and sensor
	 * input stop being forwarded.
	 */
	public void ExitApp() {
		mExecApp = false;
		finish();
	}
	/**
	 * Width, height and background mode read 0 before the view exists and after onDestroy drops
	 * it.
	 */
	public int GetWidth() {
		return mView != null ? mView.mWidth : 0; 
	}
	public int GetHeight() {
		return mView != null ? mView.mHeight : 0;
	}
	public int IsBackGround() {
		return mView != null ? mView.mBGMode : 0;
	}
	public boolean CreateMainloopContext() {
		return mView != null ? mView.CreateMainloopContext() : false;
	} 

	public void DeleteMainloopContext() {
		if (mView != null){
			mView.DeleteMainloopContext();
		}
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = new az_andview(this);
		setContentView(mView);
		mExecApp = true;

		// Sensor
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	// ネイティブ側の終了処理はここで呼ばれる
	@Override
	protected void onDestroy() {
		// The native exit runs before the view is dropped, and killProcess after super.onDestroy
		// ends the process along with any native state.
		azAndExitApp();
		mView = null;

		super.onDestroy();
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Sensor
		mSensorManager.unregisterListener(this);

		if(mView != null) {
			mView.onPause();
			if(mExecApp) {
				// The steps run in order: tell native code, set mBGMode to 1 so IsBackGround
				// reports it, spin on this thread until mFlush is no longer 1, then pause drawing.
				azAndEnterBackground();
				mView.mBGMode = 1;
				while(mView.mFlush == 1) {} // 描画待ち
				azAndGraphicDrawPause();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sensor
		if(mGyroscope != null) {
			mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_UI);
		}
		if(mAccelerometer != null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		if(mMagneticField != null) {
			mSensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_UI);
		}

		if(mView != null) {
			mView.onResume();
			if(mExecApp) {
				// First-touch ID -1 means no pointer, so none is carried over from before the
				// pause.
				azAndTouchSetFirstTouchID(-1);
				while(mView.mFlush == 1) {} // 描画待ち
				azAndEnterForeground();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mExecApp && (mView != null)) {
			// For action 0x0105, a second finger going down, the index is (0x0105 & 0xff00) >> 8 =
			// 1 and the masked action is 5, ACTION_POINTER_DOWN.
			int _Idx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int _ID = event.getPointerId(_Idx);
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					azAndTouchSetFirstTouchID(_ID);
					azAndTouchSetTouchStatus(_ID, true, event.getX(_Idx), event.getY(_Idx));
					break;

				case MotionEvent.ACTION_UP:
					// ACTION_UP falls through to ACTION_POINTER_UP, so releasing the last finger
					// clears the first-touch ID and also records that pointer as released.
					azAndTouchSetFirstTouchID(-1);
				case MotionEvent.ACTION_POINTER_UP:
					azAndTouchSetTouchStatus(_ID, false, event.getX(_Idx), event.getY(_Idx));
					break;

				case MotionEvent.ACTION_MOVE:
					// A move event carries the positions of all pointers, so each one is reported,
					// not just the indexed one.
					int _PointerCount = event.getPointerCount();
					for(_Idx = 0; _Idx < _PointerCount; _Idx++) {
						_ID = event.getPointerId(_Idx);
						azAndTouchSetTouchStatus(_ID, true, event.getX(_Idx), event.getY(_Idx));
					}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					azAndTouchSetTouchStatus(_ID, true, event.getX(_Idx), event.getY(_Idx));
					break;

				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture releases every pointer it still holds.
					azAndTouchSetFirstTouchID(-1);
					for(_Idx = 0; _Idx < event.getPointerCount(); _Idx++) {
						azAndTouchSetTouchStatus(event.getPointerId(_Idx), false, event.getX(_Idx), event.getY(_Idx));
					}
					break;
			}
		}

		// The event is still passed on, and super's result is returned.
		return super.onTouchEvent(event);
	}

	public static native void azAndEnterBackground();
	public static native void azAndEnterForeground();
	public static native void azAndExitApp();
	public static native void azAndGraphicSurfaceDestroy();
	public static native void azAndGraphicSurfaceChange();
	public static native void azAndTouchSetFirstTouchID(int _FirstTouchID);
	public static native void azAndTouchSetTouchStatus(int _ID, boolean _IsTouch, float _PosX, float _PosY);
	public static native void azAndGraphicDrawFrame();
	public static native void azAndGraphicDrawPause();

	//センサー関係
	SensorManager mSensorManager;
	Sensor mGyroscope;
	Sensor mAccelerometer;
	Sensor mMagneticField;

	public boolean IsSensorAvailable(int _SensorType) {
		boolean _Res = false;
		// Only these three types query the manager; any other type returns false.
		switch(_SensorType) {
			case android.hardware.Sensor.TYPE_ACCELEROMETER:
			case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
			case android.hardware.Sensor.TYPE_GYROSCOPE:
				Sensor _Sensor = mSensorManager.getDefaultSensor(_SensorType);
				_Res = (_Sensor != null);
				break;
		}
		return _Res;
	}

	public boolean SensorInitialize(int _SensorType, int _SensorDelay) {
		boolean _Res = false;
		int _Delay;
		// Delay code 0 maps to game rate, 2 to normal, and anything else, 1 included, to UI rate.
		switch(_SensorDelay) {
			case 0:
				_Delay = SensorManager.SENSOR_DELAY_GAME;
				break;

			case 2:
				_Delay = SensorManager.SENSOR_DELAY_NORMAL;
				break;

			default:
				_Delay = SensorManager.SENSOR_DELAY_UI;
				break;
		}
		switch(_SensorType) {
			case android.hardware.Sensor.TYPE_ACCELEROMETER:
				mAccelerometer = mSensorManager.getDefaultSensor(_SensorType);
				if(mAccelerometer != null) {
					mSensorManager.registerListener(this, mAccelerometer, _Delay);
					_Res = true;
				}
				break;

			case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
				mMagneticField = mSensorManager.getDefaultSensor(_SensorType);
				if(mMagneticField != null) {
					mSensorManager.registerListener(this, mMagneticField, _Delay);
					_Res = true;
				}
				break;

			case android.hardware.Sensor.TYPE_GYROSCOPE:
				mGyroscope = mSensorManager.getDefaultSensor(_SensorType);
				if(mGyroscope != null) {
					mSensorManager.registerListener(this, mGyroscope, _Delay);
					_Res = true;
				}
				break;
		}
		return _Res;
	}

	/**
	 * Setting the field to null also keeps onResume from re-registering this sensor.
	 */
	public void SensorFinalize(int _SensorType) {
		switch(_SensorType) {
			case android.hardware.Sensor.TYPE_ACCELEROMETER:
				if(mAccelerometer != null) {
					mSensorManager.unregisterListener(this, mAccelerometer);
					mAccelerometer = null;
				}
				break;

			case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
				if(mMagneticField != null) {
					mSensorManager.unregisterListener(this, mMagneticField);
					mMagneticField = null;
				}
				break;

			case android.hardware.Sensor.TYPE_GYROSCOPE:
				if(mGyroscope != null) {
					mSensorManager.unregisterListener(this, mGyroscope);
					mGyroscope = null;
				}
				break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are dropped while exiting or without a view; values 0, 1 and 2 are passed as x,
		// y and z.
		if(mExecApp && (mView != null)) {
			switch(event.sensor.getType()) {
				case android.hardware.Sensor.TYPE_ACCELEROMETER:
					azAndSensorSetAcceleration(event.values[0], event.values[1], event.values[2]);
					break;

				case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
					azAndSensorSetMagneticFluxDensity(event.values[0], event.values[1], event.values[2]);
					break;

				case android.hardware.Sensor.TYPE_GYROSCOPE:
					azAndSensorSetAngularVelocity(event.values[0], event.values[1], event.values[2]);
					break;
			}
		}
	}

	public static native void azAndSensorSetAcceleration(float x, float y, float z);
	public static native void azAndSensorSetMagneticFluxDensity(float x, float y, float z);
	public static native void azAndSensorSetAngularVelocity(float x, float y, float z);
}
