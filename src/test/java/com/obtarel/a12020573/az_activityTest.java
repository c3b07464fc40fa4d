/*
 * Exercises az_activity's engine-facing methods under Robolectric. The first test covers where the
 * view sits and the size and background values the activity reports. The second covers touch
 * dispatch and the sensor calls against Robolectric's shadow sensor manager. The static block
 * loads the library once, before any test builds the activity.
 */
package com.obtarel.a12020573;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class az_activityTest {
	static {
		// cmc006_004 loads the engine in the game; here the stand-in.
		System.loadLibrary("application_jni");
	}

	@Test
	public void viewAnswersSizeAndBackground() {
		// setup takes the activity to resumed, so IsBackGround reads 0 below.
		ActivityController<az_activity> controller = Robolectric.buildActivity(az_activity.class).setup();
		az_activity activity = controller.get();
		// The very object in mView must be the first child of the content frame.
		assertSame(activity.mView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		// The GL thread's calls: the size reaches the engine through GetWidth/GetHeight.
		activity.mView.onSurfaceChanged(null, 480, 800);
		// Both callbacks get null for the GL object, so they must not use it.
		activity.mView.onDrawFrame(null);
		assertEquals(480, activity.GetWidth());
		assertEquals(800, activity.GetHeight());

		// IsBackGround follows the lifecycle: 1 after pause, and back to 0 after resume.
		assertEquals(0, activity.IsBackGround());
		controller.pause();
		assertEquals(1, activity.IsBackGround());
		controller.resume();
		assertEquals(0, activity.IsBackGround());
	}

	@Test
	public void touchAndSensorEventsReachEngine() {
		az_activity activity = Robolectric.setupActivity(az_activity.class);
		// A down, move and up sequence at rising event times; nothing is asserted beyond dispatch
		// not throwing.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 15, 25, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 15, 25, 0));

		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		// Only the accelerometer is registered, so the gyroscope checks below must answer false.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		assertTrue(activity.IsSensorAvailable(Sensor.TYPE_ACCELEROMETER));
		assertFalse(activity.IsSensorAvailable(Sensor.TYPE_GYROSCOPE));
		assertFalse(activity.SensorInitialize(Sensor.TYPE_GYROSCOPE, 0));
		assertTrue(activity.SensorInitialize(Sensor.TYPE_ACCELEROMETER, 0));
		// SensorInitialize must register the activity itself as the listener.
		assertTrue(sensors.hasListener(activity, accelerometer));
		// One event with values 0, 9.8, 0; nothing is asserted about how it is used.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0f, 9.8f, 0f }).build());

		// SensorFinalize must leave the activity registered for no sensor at all.
		activity.SensorFinalize(Sensor.TYPE_ACCELEROMETER);
		assertFalse(sensors.hasListener(activity));
	}
}
