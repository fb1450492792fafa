/*
 * A plain stand-in for the native engine that runs the game on a phone: the JNI library that
 * 002_thuan's Native loads. The engine itself is not in the repository and can't be had, so this
 * file implements Native's seven methods just far enough for the host to run under Robolectric:
 *   start     keeps the size and the folder and returns true; its first frame is then ready;
 *   vsync     counts display ticks;
 *   post      keeps what was posted; once started, each event makes a new frame;
 *   copyFrame paints the given Bitmap in a colour made from the last event (so a key or touch
 *             changes the picture) and returns the frame counter: it changes only when a new frame
 *             was painted, and 0 means none yet;
 *   textDone  keeps the answer;
 *   frames    returns the frame counter;
 *   gcStats   reports what it saw, with the events posted since the previous report.
 * Built by the Maven build with gcc for the machine's own architecture. Everything is called on
 * the main thread, so plain globals do.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int starts, width, height, vsyncs, frame, paints, texts;
static int type, p1, p2;
static char dir[512], text[256], posts[4096];

static void copyString(JNIEnv *env, jstring s, char *to, size_t n) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(to, n, "%s", c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jboolean JNICALL Java_vn_lorbelix_thuan_Native_start(JNIEnv *env, jclass cls,
        jobject assets, jstring folder, jint w, jint h) {
    (void) cls; (void) assets;
    starts++;
    width = w;
    height = h;
    copyString(env, folder, dir, sizeof dir);
    frame++;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_vn_lorbelix_thuan_Native_vsync(JNIEnv *env, jclass cls, jlong now) {
    (void) env; (void) cls; (void) now;
    vsyncs++;
}

JNIEXPORT void JNICALL Java_vn_lorbelix_thuan_Native_post(JNIEnv *env, jclass cls, jint t, jint a,
        jint b) {
    (void) env; (void) cls;
    size_t n = strlen(posts);
    type = t;
    p1 = a;
    p2 = b;
    if (n + 40 < sizeof posts) snprintf(posts + n, sizeof posts - n, "%d,%d,%d;", t, a, b);
    if (starts) frame++;
}

JNIEXPORT jint JNICALL Java_vn_lorbelix_thuan_Native_copyFrame(JNIEnv *env, jclass cls,
        jobject bmp, jint skip) {
    (void) cls;
    if (frame == 0 || frame == skip) return skip;
    paints++;
    jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "eraseColor",
        "(I)V");
    (*env)->CallVoidMethod(env, bmp, erase,
        (jint) (0xFF000000u | (type * 40 & 0xFF) << 16 | (p1 & 0xFF) << 8 | (p2 & 0xFF)));
    return frame;
}

JNIEXPORT jint JNICALL Java_vn_lorbelix_thuan_Native_frames(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return frame;
}

JNIEXPORT jstring JNICALL Java_vn_lorbelix_thuan_Native_gcStats(JNIEnv *env, jclass cls) {
    (void) cls;
    char s[sizeof posts + sizeof dir + sizeof text + 160];
    snprintf(s, sizeof s,
        "starts=%d w=%d h=%d dir=%s vsyncs=%d frame=%d paints=%d texts=%d text=%s posts=%s",
        starts, width, height, dir, vsyncs, frame, paints, texts, text, posts);
    posts[0] = 0;
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT void JNICALL Java_vn_lorbelix_thuan_Native_textDone(JNIEnv *env, jclass cls,
        jboolean ok, jstring value) {
    (void) cls;
    char v[200];
    copyString(env, value, v, sizeof v);
    texts++;
    snprintf(text, sizeof text, "%s:%s", ok ? "ok" : "cancel", v);
}
