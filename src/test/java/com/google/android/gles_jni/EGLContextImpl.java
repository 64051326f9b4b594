package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Test-only: takes the place of android-all's class, whose natives cannot link outside Robolectric's sandbox. */
public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		// No GL exists here; calling through this null throws NullPointerException.
		return null;
	}
}
