/*
 * Stand-in for libapplication_jni, the game engine and the game (native code not in this tree).
 * Every native the Java side declares is here and does nothing: the engine's loop, drawing, sound
 * and game logic are not rebuilt. It lets the activities start and their calls into the engine run.
 * native_init and exit_appli say that they ran through android.util.Log.i under the tag "Engine",
 * so a run prints it and a test can read it.
 */
#include <jni.h>

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_obtarel_a12020573_##name

static void say(JNIEnv *env, const char *what) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, what));
}

/* cmc006_004 */
ENGINE(cmc006_1004_native_1init)(JNIEnv *env, jclass cls, jobject activity, jobject assets) { say(env, "native_init"); }
ENGINE(cmc006_1004_exit_1appli)(JNIEnv *env, jclass cls) { say(env, "exit_appli"); }
ENGINE(cmc006_1004_ralnevan_1platformlistener)(JNIEnv *env, jclass cls) {}

/* az_activity */
ENGINE(az_1activity_azAndEnterBackground)(JNIEnv *env, jclass cls) {}
ENGINE(az_1activity_azAndEnterForeground)(JNIEnv *env, jclass cls) {}
ENGINE(az_1activity_azAndExitApp)(JNIEnv *env, jclass cls) {}
ENGINE(az_1activity_azAndGraphicSurfaceDestroy)(JNIEnv *env, jclass cls) {}
ENGINE(az_1activity_azAndGraphicSurfaceChange)(JNIEnv *env, jclass cls) {}
ENGINE(az_1activity_azAndTouchSetFirstTouchID)(JNIEnv *env, jclass cls, jint id) {}
ENGINE(az_1activity_azAndTouchSetTouchStatus)(JNIEnv *env, jclass cls, jint id, jboolean touch, jfloat x, jfloat y) {}
ENGINE(az_1activity_azAndGraphicDrawFrame)(JNIEnv *env, jclass cls) {}
ENGINE(az_1activity_azAndGraphicDrawPause)(JNIEnv *env, jclass cls) {}
ENGINE(az_1activity_azAndSensorSetAcceleration)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {}
ENGINE(az_1activity_azAndSensorSetMagneticFluxDensity)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {}
ENGINE(az_1activity_azAndSensorSetAngularVelocity)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {}
