/*
 * A stand-in for the native library libforeignauth (com.dralatro.foreignauth.ForeignAuth), which
 * cannot be had. It implements only the natives that AuthManager calls:
 *  - getSn3 / getSn4: a 64-bit FNV-1a digest (16 hex digits) of their arguments in call order,
 *    each argument followed by a 0 byte; a null argument counts as empty.
 *  - system_version, sdk, model, device, board, manufacturer: the device's values as Android
 *    reports them (android.os.Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MODEL, ...).
 *  - getWifiMAC / getBluetoothMAC: what Android reports to the app through
 *    WifiManager.getConnectionInfo().getMacAddress() and BluetoothAdapter.getAddress()
 *    (null when there is no such service or adapter, or when Android refuses the call).
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o target/native/libforeignauth.so stubs/foreignauth/foreignauth.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static jstring digest(JNIEnv *env, jstring *args, int count) {
    uint64_t hash = 0xcbf29ce484222325ULL;
    for (int i = 0; i < count; i++) {
        if (args[i] != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, args[i], NULL);
            if (chars == NULL) {
                return NULL;
            }
            for (const unsigned char *p = (const unsigned char *) chars; *p; p++) {
                hash = (hash ^ *p) * 0x100000001b3ULL;
            }
            (*env)->ReleaseStringUTFChars(env, args[i], chars);
        }
        hash *= 0x100000001b3ULL; /* the 0 byte that ends each argument */
    }
    char hex[17];
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, hex);
}

static jobject static_field(JNIEnv *env, const char *clazz, const char *name) {
    jclass cls = (*env)->FindClass(env, clazz);
    if (cls == NULL) {
        return NULL;
    }
    jfieldID id = (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;");
    return id == NULL ? NULL : (*env)->GetStaticObjectField(env, cls, id);
}

/* obj.name(arg) returning an object; NULL for a null obj or when the call threw (cleared). */
static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject arg) {
    if (obj == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID id = (*env)->GetMethodID(env, cls, name, sig);
    jobject result = id == NULL ? NULL : (*env)->CallObjectMethod(env, obj, id, arg);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return result;
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_getSn3(
        JNIEnv *env, jclass clazz, jstring a, jstring b, jstring c, jstring d) {
    jstring args[] = {a, b, c, d};
    return digest(env, args, 4);
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_getSn4(
        JNIEnv *env, jclass clazz, jstring a, jstring b, jstring c, jstring d, jstring e) {
    jstring args[] = {a, b, c, d, e};
    return digest(env, args, 5);
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_system_1version(JNIEnv *env, jclass clazz) {
    return static_field(env, "android/os/Build$VERSION", "RELEASE");
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_sdk(JNIEnv *env, jclass clazz) {
    jclass cls = (*env)->FindClass(env, "android/os/Build$VERSION");
    jfieldID id = cls == NULL ? NULL : (*env)->GetStaticFieldID(env, cls, "SDK_INT", "I");
    if (id == NULL) {
        return NULL;
    }
    char text[12];
    snprintf(text, sizeof text, "%d", (int) (*env)->GetStaticIntField(env, cls, id));
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_model(JNIEnv *env, jclass clazz) {
    return static_field(env, "android/os/Build", "MODEL");
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_device(JNIEnv *env, jclass clazz) {
    return static_field(env, "android/os/Build", "DEVICE");
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_board(JNIEnv *env, jclass clazz) {
    return static_field(env, "android/os/Build", "BOARD");
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_manufacturer(JNIEnv *env, jclass clazz) {
    return static_field(env, "android/os/Build", "MANUFACTURER");
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_getWifiMAC(
        JNIEnv *env, jclass clazz, jobject context) {
    jstring service = (*env)->NewStringUTF(env, "wifi");
    jobject manager = call(env, context, "getSystemService", "(Ljava/lang/String;)Ljava/lang/Object;", service);
    jobject info = call(env, manager, "getConnectionInfo", "()Landroid/net/wifi/WifiInfo;", NULL);
    return call(env, info, "getMacAddress", "()Ljava/lang/String;", NULL);
}

JNIEXPORT jstring JNICALL Java_com_dralatro_foreignauth_ForeignAuth_getBluetoothMAC(
        JNIEnv *env, jclass clazz, jobject context) {
    jclass cls = (*env)->FindClass(env, "android/bluetooth/BluetoothAdapter");
    jmethodID id = cls == NULL ? NULL
            : (*env)->GetStaticMethodID(env, cls, "getDefaultAdapter", "()Landroid/bluetooth/BluetoothAdapter;");
    jobject adapter = id == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, id);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return call(env, adapter, "getAddress", "()Ljava/lang/String;", NULL);
}
