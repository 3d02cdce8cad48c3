/*
 * Stand-in for the band SDK's native library libBSBandJniLib.so (not in the tree): answers
 * BSBandJniHelper's config keys 1000..1012. The GATT UUIDs are those of the stand-in band
 * (stubs/server/stubs/band); the firmware version hosts are a server on this machine, taken from
 * the Java system property tl.ota.url (default http://127.0.0.1:18083/ota/check). The two AES keys
 * are not known here, so both are empty: license key files and encrypted firmware are refused.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libBSBandJniLib.so stubs/jni/BSBandJniLib.c
 */
#include <jni.h>

static int initialized = 0;

static const char *UUIDS[] = {
    "0000ff02-0000-1000-8000-00805f9b34fb", /* 1000 RECV_UUID: notify characteristic */
    "0000ff01-0000-1000-8000-00805f9b34fb", /* 1001 SEND_UUID: write characteristic */
    "00002902-0000-1000-8000-00805f9b34fb", /* 1002 RECV_DESCRIPTOR_UUID: client config */
    "0000ff00-0000-1000-8000-00805f9b34fb", /* 1003 DEVICE_UUID: the band's service */
    "0000fee7-0000-1000-8000-00805f9b34fb", /* 1004 WECHAT_UUID */
    "0000fec9-0000-1000-8000-00805f9b34fb", /* 1005 WECHAT_RECV_UUID */
};

static jstring ota_host(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "tl.ota.url");
    jstring def = (*env)->NewStringUTF(env, "http://127.0.0.1:18083/ota/check");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, def);
}

JNIEXPORT jboolean JNICALL
Java_com_caltevan_bsbandlib_sdk_BSBandJniHelper_initJniHelper(JNIEnv *env, jobject self) {
    initialized = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_caltevan_bsbandlib_sdk_BSBandJniHelper_destroyJniHelper(JNIEnv *env, jobject self) {
    initialized = 0;
}

JNIEXPORT jstring JNICALL
Java_com_caltevan_bsbandlib_sdk_BSBandJniHelper_getAppConfigValue(JNIEnv *env, jobject self, jint id) {
    if (!initialized) {
        return NULL;
    }
    if (id >= 1000 && id <= 1005) {
        return (*env)->NewStringUTF(env, UUIDS[id - 1000]);
    }
    if (id >= 1006 && id <= 1010) {
        return ota_host(env);
    }
    if (id == 1011 || id == 1012) {
        return (*env)->NewStringUTF(env, "");
    }
    return NULL;
}
