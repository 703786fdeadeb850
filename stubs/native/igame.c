/* Stand-in for the game's native library libigame: receives IJavaInterface.nativeMsgCallback, prints it and hands it to igame.Game. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Appends s to the growing line *buf (length *len). */
static void append(char **buf, size_t *len, const char *s)
{
    size_t n = strlen(s);
    char *b = realloc(*buf, *len + n + 1);
    if (!b) return;
    memcpy(b + *len, s, n + 1);
    *buf = b;
    *len += n;
}

JNIEXPORT void JNICALL
Java_com_solravik_igame_IJavaInterface_nativeMsgCallback(JNIEnv *env, jclass cls, jint id, jobjectArray args)
{
    (void) cls;
    if (!args) {
        args = (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
        if (!args) return;
    }

    /* "game told: <id> <arg1> | <arg2> ..." */
    char *line = NULL, head[32];
    size_t len = 0;
    snprintf(head, sizeof head, "game told: %d", (int) id);
    append(&line, &len, head);
    jsize n = (*env)->GetArrayLength(env, args);
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        append(&line, &len, i ? " | " : " ");
        append(&line, &len, c ? c : "null");
        if (c) (*env)->ReleaseStringUTFChars(env, s, c);
        if (s) (*env)->DeleteLocalRef(env, s);
    }

    /* printed through System.out, so it stays in order with Java output (and in surefire's capture) */
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jstring text = (*env)->NewStringUTF(env, line ? line : head);
    free(line);
    (*env)->CallVoidMethod(env, out,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V"), text);
    if ((*env)->ExceptionCheck(env)) return;

    /* FindClass in a native method uses the loader of its declaring class (under Robolectric: the sandbox's) */
    jclass game = (*env)->FindClass(env, "igame/Game");
    if (!game) return; /* the pending NoClassDefFoundError reaches the caller */
    jmethodID told = (*env)->GetStaticMethodID(env, game, "told", "(I[Ljava/lang/String;)V");
    if (!told) return;
    (*env)->CallStaticVoidMethod(env, game, told, id, args);
}
