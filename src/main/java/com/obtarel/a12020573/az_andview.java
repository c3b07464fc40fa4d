/*
 * A GLSurfaceView that is its own renderer. On the GL thread it records the EGL display, config
 * and context when the surface is created, stores the size and calls az_activity's static hooks on
 * resize and on each frame. mFlush marks a frame in progress, and mBGMode is cleared when the view
 * resumes. CreateMainloopContext works only after onSurfaceCreated, on the thread that will use
 * the context. DeleteMainloopContext must run on that same thread, since eglMakeCurrent acts on
 * the calling thread.
 */
package com.obtarel.a12020573;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Render surface of the engine. Its renderer hands surface changes and frames to the native side,
 * which asks az_activity for the size and the background state.
 */
public class az_andview extends GLSurfaceView implements GLSurfaceView.Renderer {
	int mWidth = 0;
	int mHeight = 0;
	// 1 from az_activity.onPause until the view resumes
	int mBGMode = 0;
	// 1 while a frame is drawn; az_activity waits for 0
	volatile int mFlush = 0;

	// The renderer's context, shared with the engine's main loop
	private EGLDisplay mDisplay = null;
	private EGLConfig mConfig = null;
	/**
	 * Written on the GL thread and read by CreateMainloopContext on another thread, hence
	 * volatile; it stays null until the first surface is created.
	 */
	private volatile EGLContext mContext = null;
	private EGLContext mLoopContext = null;
	private EGLSurface mLoopSurface = null;

	public az_andview(Context context) {
		super(context);
		// setRenderer starts the GL thread that calls the three renderer callbacks below, so it
		// must come before the view is attached.
		setRenderer(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mBGMode = 0;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		mDisplay = egl.eglGetCurrentDisplay();
		mConfig = config;
		// The context current here is the one the renderer draws with; the loop context is later
		// created to share its objects.
		mContext = egl.eglGetCurrentContext();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		// The size is stored before the hook runs, so the hook sees the new width and height.
		az_activity.azAndGraphicSurfaceChange();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Raised before and lowered after the native draw, so another thread can wait for a frame
		// to finish.
		mFlush = 1;
		az_activity.azAndGraphicDrawFrame();
		mFlush = 0;
	}

	// 呼んだスレッド(エンジンのメインループ)に描画コンテキストと共有するコンテキストを作る
	boolean CreateMainloopContext() {
		// Before onSurfaceCreated there is no context to share with, so nothing is created and
		// false is returned.
		if(mContext == null) {
			return false;
		}
		EGL10 egl = (EGL10) EGLContext.getEGL();
		// Passing mContext as the share context lets textures and buffers made on the loop thread
		// be used by the renderer too.
		mLoopContext = egl.eglCreateContext(mDisplay, mConfig, mContext, null);
		// The 1x1 pbuffer is only used to make the loop context current.
		mLoopSurface = egl.eglCreatePbufferSurface(mDisplay, mConfig, new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
		// Binds the new context to the calling thread; the result is EGL's success flag.
		return egl.eglMakeCurrent(mDisplay, mLoopSurface, mLoopSurface, mLoopContext);
	}

	void DeleteMainloopContext() {
		// With no loop context there is nothing to release, so a repeated call returns at once.
		if(mLoopContext == null) {
			return;
		}
		EGL10 egl = (EGL10) EGLContext.getEGL();
		// The context is unbound from this thread first, and only then are it and its surface
		// destroyed.
		egl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(mDisplay, mLoopSurface);
		egl.eglDestroyContext(mDisplay, mLoopContext);
		mLoopContext = null;
		mLoopSurface = null;
	}
}
