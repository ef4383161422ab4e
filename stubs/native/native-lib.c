/* Stand-in for the app's native-lib (gallatia.in.cafoundationflashcards.CaLib): the real key strings are
 * not here. loadm() and loadd() return one random 16-character key made once per process, so what is
 * encrypted with it can be decrypted in the same run. The other native methods are not called. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

static char key[17];
static pthread_once_t key_once = PTHREAD_ONCE_INIT;

static void make_key(void) {
    static const char chars[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    unsigned char buf[16];
    FILE *f = fopen("/dev/urandom", "rb");
    fread(buf, 1, sizeof buf, f);
    fclose(f);
    for (int i = 0; i < 16; i++) {
        key[i] = chars[buf[i] % 62];
    }
    key[16] = '\0';
}

static jstring get_key(JNIEnv *env) {
    pthread_once(&key_once, make_key);
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT jstring JNICALL Java_gallatia_in_cafoundationflashcards_CaLib_loadm(JNIEnv *env, jobject thiz) {
    return get_key(env);
}

JNIEXPORT jstring JNICALL Java_gallatia_in_cafoundationflashcards_CaLib_loadd(JNIEnv *env, jobject thiz) {
    return get_key(env);
}
