/* Stand-in for the hotfix's native helper libfrankie_sh_util (not served): lists the loaded
 * shared libraries (from the loader and from /proc/self/maps), holds the loader mutex, names
 * the ABI it was built for. */
#define _GNU_SOURCE
#include <jni.h>
#include <link.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SO 1024

static pthread_mutex_t dl_mutex = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t emulator_mutex = PTHREAD_MUTEX_INITIALIZER;

typedef struct { char *paths[MAX_SO]; int count; } so_list;

static void add_path(so_list *list, const char *path) {
    if (path == NULL || strstr(path, ".so") == NULL || list->count >= MAX_SO) return;
    for (int i = 0; i < list->count; i++) {
        if (strcmp(list->paths[i], path) == 0) return;
    }
    list->paths[list->count++] = strdup(path);
}

static jobjectArray to_array(JNIEnv *env, so_list *list) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, list->count, string_class, NULL);
    for (int i = 0; i < list->count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, list->paths[i]));
        free(list->paths[i]);
    }
    return array;
}

static int on_phdr(struct dl_phdr_info *info, size_t size, void *data) {
    add_path((so_list *) data, info->dlpi_name);
    return 0;
}

static void lock(JNIEnv *env, pthread_mutex_t *mutex) {
    if (pthread_mutex_trylock(mutex) != 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "dl mutex is held");
    }
}

JNIEXPORT jboolean JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixUtils_init(JNIEnv *env, jclass c) {
    FILE *maps = fopen("/proc/self/maps", "r");
    if (maps == NULL) return JNI_FALSE;
    fclose(maps);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixUtils_lockDlMutex(JNIEnv *env, jclass c) {
    lock(env, &dl_mutex);
}

JNIEXPORT void JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixUtils_unLockDlMutex(JNIEnv *env, jclass c) {
    pthread_mutex_unlock(&dl_mutex);
}

JNIEXPORT jobjectArray JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixUtils_getLoadedSo(JNIEnv *env, jclass c) {
    so_list list = {.count = 0};
    dl_iterate_phdr(on_phdr, &list);
    return to_array(env, &list);
}

JNIEXPORT jobjectArray JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixUtils_getLoadedSoFromMaps(JNIEnv *env, jclass c) {
    so_list list = {.count = 0};
    FILE *maps = fopen("/proc/self/maps", "r");
    if (maps == NULL) return NULL;
    char line[4096];
    while (fgets(line, sizeof(line), maps)) {
        char *path = strchr(line, '/');
        if (path == NULL) continue;
        path[strcspn(path, "\n")] = 0;
        add_path(&list, path);
    }
    fclose(maps);
    return to_array(env, &list);
}

JNIEXPORT jstring JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixUtils_getCurrentHostAbi(JNIEnv *env, jclass c) {
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#elif defined(__arm__)
    return (*env)->NewStringUTF(env, "armeabi-v7a");
#elif defined(__x86_64__)
    return (*env)->NewStringUTF(env, "x86_64");
#else
    return (*env)->NewStringUTF(env, "x86");
#endif
}

JNIEXPORT jboolean JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixEmulatorUtils_initEmulator(JNIEnv *env, jclass c) {
    return Java_com_bytedance_frankie_ttgame_SoHotfixUtils_init(env, c);
}

JNIEXPORT void JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixEmulatorUtils_lockEmulatorDlMutex(JNIEnv *env, jclass c) {
    lock(env, &emulator_mutex);
}

JNIEXPORT void JNICALL Java_com_bytedance_frankie_ttgame_SoHotfixEmulatorUtils_unLockEmulatorDlMutex(JNIEnv *env, jclass c) {
    pthread_mutex_unlock(&emulator_mutex);
}
