/*
 * Stand-in for libsakasho, the game-server SDK's native part (native code not in this tree).
 *
 * Settings, read as Java system properties through JNI (so a test can set them after it picks a free
 * port), else from the environment variable in brackets:
 *   sakasho.apiBaseUrl        [SAKASHO_API_BASE_URL]        getApiBaseURL: the game server, https://host:port
 *   sakasho.sssBaseUrl        [SAKASHO_SSS_BASE_URL]        getSSSBaseURL: the support-site base
 *   sakasho.trustStore        [SAKASHO_TRUST_STORE]         getEmojiMap: path of the BKS trust store, whose
 *                                                           bytes are returned
 *   sakasho.buildId           [SAKASHO_BUILD_ID]            getBuildId (default "standin")
 *   sakasho.debugBuild        [SAKASHO_DEBUG_BUILD]         isDebugBuild ("true" or "1"; default false)
 *   sakasho.onUnity           [SAKASHO_ON_UNITY]            isOnUnity (default false)
 *   sakasho.dependsOnRalnevan [SAKASHO_DEPENDS_ON_RALNEVAN] dependsOnRalnevan (default false)
 * The same server serves every API level.
 *
 * The body encoding is not in this tree, so cookRequest and cookResponse hand the bytes on unchanged;
 * initializeNative succeeds. The common key and the session id are kept.
 *
 * sendToPlatform hands each delivery to android.util.Log.i under the tag "SakashoPlatform":
 *   "success <callbackId> <resultJson>"  or  "error <callbackId> <errorCode> <errorJson>"
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SAKASHO(cls, name) Java_jp_obtarel_sakasho_core_##cls##_##name

static char *common_key;
static char *session_id;

static void keep(JNIEnv *env, char **slot, jstring value) {
    free(*slot);
    *slot = NULL;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        *slot = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

/* The system property, else the environment variable; NULL when neither is set. Free the result. */
static char *setting(JNIEnv *env, const char *property, const char *variable) {
    char *result = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, property);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, name);
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        result = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    } else if (getenv(variable) != NULL) {
        result = strdup(getenv(variable));
    }
    return result;
}

static jstring string_setting(JNIEnv *env, const char *property, const char *variable, const char *fallback) {
    char *value = setting(env, property, variable);
    jstring result = value != NULL ? (*env)->NewStringUTF(env, value) : fallback != NULL ? (*env)->NewStringUTF(env, fallback) : NULL;
    free(value);
    return result;
}

static jboolean flag_setting(JNIEnv *env, const char *property, const char *variable) {
    char *value = setting(env, property, variable);
    jboolean result = value != NULL && (strcmp(value, "true") == 0 || strcmp(value, "1") == 0);
    free(value);
    return result;
}

/* core.SakashoSystem */
JNIEXPORT void JNICALL SAKASHO(SakashoSystem, setCommonKey)(JNIEnv *env, jclass cls, jstring key) {
    keep(env, &common_key, key);
}

JNIEXPORT jstring JNICALL SAKASHO(SakashoSystem, getBuildId)(JNIEnv *env, jclass cls) {
    return string_setting(env, "sakasho.buildId", "SAKASHO_BUILD_ID", "standin");
}

JNIEXPORT jboolean JNICALL SAKASHO(SakashoSystem, isDebugBuild)(JNIEnv *env, jclass cls) {
    return flag_setting(env, "sakasho.debugBuild", "SAKASHO_DEBUG_BUILD");
}

JNIEXPORT jboolean JNICALL SAKASHO(SakashoSystem, isOnUnity)(JNIEnv *env, jclass cls) {
    return flag_setting(env, "sakasho.onUnity", "SAKASHO_ON_UNITY");
}

JNIEXPORT jboolean JNICALL SAKASHO(SakashoSystem, dependsOnRalnevan)(JNIEnv *env, jclass cls) {
    return flag_setting(env, "sakasho.dependsOnRalnevan", "SAKASHO_DEPENDS_ON_RALNEVAN");
}

JNIEXPORT jstring JNICALL SAKASHO(SakashoSystem, getApiBaseURL)(JNIEnv *env, jclass cls, jint level) {
    return string_setting(env, "sakasho.apiBaseUrl", "SAKASHO_API_BASE_URL", NULL);
}

JNIEXPORT jstring JNICALL SAKASHO(SakashoSystem, getSSSBaseURL)(JNIEnv *env, jclass cls, jint level) {
    return string_setting(env, "sakasho.sssBaseUrl", "SAKASHO_SSS_BASE_URL", NULL);
}

/* The trust store's bytes, read from the file the setting names; NULL when it can't be read. */
JNIEXPORT jbyteArray JNICALL SAKASHO(SakashoSystem, getEmojiMap)(JNIEnv *env, jclass cls, jint level) {
    char *path = setting(env, "sakasho.trustStore", "SAKASHO_TRUST_STORE");
    FILE *file = path != NULL ? fopen(path, "rb") : NULL;
    jbyteArray result = NULL;
    free(path);
    if (file != NULL) {
        fseek(file, 0, SEEK_END);
        long size = ftell(file);
        fseek(file, 0, SEEK_SET);
        char *bytes = malloc(size > 0 ? size : 1);
        if (size >= 0 && fread(bytes, 1, size, file) == (size_t) size) {
            result = (*env)->NewByteArray(env, size);
            (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) bytes);
        }
        free(bytes);
        fclose(file);
    }
    return result;
}

/* core.aoitsuru.SakashoLogin */
JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_aoitsuru_SakashoLogin_updateSessionId(JNIEnv *env, jclass cls, jstring id) {
    keep(env, &session_id, id);
}

/* core.delegate.CookedResponseDelegate and core.network.body.CookedRequestBody */
JNIEXPORT jboolean JNICALL SAKASHO(delegate_CookedResponseDelegate, initializeNative)(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL SAKASHO(delegate_CookedResponseDelegate, cookResponse)(JNIEnv *env, jobject self, jbyteArray body) {
    return body;
}

JNIEXPORT jbyteArray JNICALL SAKASHO(network_body_CookedRequestBody, cookRequest)(JNIEnv *env, jobject self, jbyteArray body) {
    return body;
}

/* core.delegate.PlatformDelegate: the overloaded sendToPlatform, by their long names */
static void log_delivery(JNIEnv *env, const char *head, jstring json) {
    const char *chars = json != NULL ? (*env)->GetStringUTFChars(env, json, NULL) : "null";
    size_t size = strlen(head) + strlen(chars) + 2;
    char *message = malloc(size);
    snprintf(message, size, "%s %s", head, chars);
    if (json != NULL) {
        (*env)->ReleaseStringUTFChars(env, json, chars);
    }
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "SakashoPlatform"), (*env)->NewStringUTF(env, message));
    free(message);
}

JNIEXPORT void JNICALL SAKASHO(delegate_PlatformDelegate, sendToPlatform__ILjava_lang_String_2)(JNIEnv *env, jclass cls, jint callbackId, jstring json) {
    char head[48];
    snprintf(head, sizeof head, "success %d", (int) callbackId);
    log_delivery(env, head, json);
}

JNIEXPORT void JNICALL SAKASHO(delegate_PlatformDelegate, sendToPlatform__IILjava_lang_String_2)(JNIEnv *env, jclass cls, jint callbackId, jint errorCode, jstring json) {
    char head[64];
    snprintf(head, sizeof head, "error %d %d", (int) callbackId, (int) errorCode);
    log_delivery(env, head, json);
}
