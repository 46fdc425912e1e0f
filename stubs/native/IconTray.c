/*
 * Stand-in for the Windows tray library IconTray (the natives of
 * com.rentario.tooltray.DesktopIndicator), which needs a Windows host.
 * It shows nothing: it keeps the loaded icons and the indicator that is
 * shown, and when the program runs on a console each line typed there is a
 * click on the shown indicator, delivered to DesktopIndicator.fireClicked.
 * The build compiles it into target/classes/libIconTray.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define MAX_IMAGES 16

static char loaded[MAX_IMAGES];   /* icon handles in use */
static JavaVM *vm;
static jobject shown;             /* the indicator now shown, or NULL */
static int reading;               /* the console reader is started */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* each line typed on the console clicks the shown indicator */
static void *readConsole(void *arg)
{
  char line[256];
  JNIEnv *env;

  (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
  while (fgets(line, sizeof line, stdin) != NULL) {
    jobject indicator = NULL;
    pthread_mutex_lock(&lock);
    if (shown != NULL)
      indicator = (*env)->NewLocalRef(env, shown);
    pthread_mutex_unlock(&lock);
    if (indicator != NULL) {
      jclass cls = (*env)->GetObjectClass(env, indicator);
      (*env)->CallVoidMethod(env, indicator, (*env)->GetMethodID(env, cls, "fireClicked", "()V"));
      if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionDescribe(env);
      (*env)->DeleteLocalRef(env, cls);
      (*env)->DeleteLocalRef(env, indicator);
    }
  }
  return NULL;
}

static void hide(JNIEnv *env, jobject self)
{
  pthread_mutex_lock(&lock);
  if (shown != NULL && (*env)->IsSameObject(env, shown, self)) {
    (*env)->DeleteGlobalRef(env, shown);
    shown = NULL;
    fprintf(stderr, "IconTray: icon hidden\n");
  }
  pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_rentario_tooltray_DesktopIndicator_nativeEnable
  (JNIEnv *env, jobject self, jint image, jstring tooltip)
{
  const char *tt = tooltip != NULL ? (*env)->GetStringUTFChars(env, tooltip, NULL) : NULL;
  pthread_t reader;

  pthread_mutex_lock(&lock);
  if (shown == NULL || !(*env)->IsSameObject(env, shown, self)) {
    if (shown != NULL)
      (*env)->DeleteGlobalRef(env, shown);
    shown = (*env)->NewGlobalRef(env, self);
  }
  fprintf(stderr, "IconTray: icon %d shown, tooltip \"%s\"%s\n", (int)image, tt != NULL ? tt : "",
          isatty(0) ? "; press Enter to click it" : "");
  if (!reading && isatty(0)) {
    (*env)->GetJavaVM(env, &vm);
    reading = pthread_create(&reader, NULL, readConsole, NULL) == 0;
  }
  pthread_mutex_unlock(&lock);
  if (tt != NULL)
    (*env)->ReleaseStringUTFChars(env, tooltip, tt);
}

JNIEXPORT void JNICALL Java_com_rentario_tooltray_DesktopIndicator_nativeHide
  (JNIEnv *env, jobject self)
{
  hide(env, self);
}

JNIEXPORT void JNICALL Java_com_rentario_tooltray_DesktopIndicator_nativeDisable
  (JNIEnv *env, jobject self)
{
  hide(env, self);
}

/* an .ico file: its header is reserved 0, type 1 */
JNIEXPORT jint JNICALL Java_com_rentario_tooltray_DesktopIndicator_nativeLoadImage
  (JNIEnv *env, jclass cls, jstring path)
{
  const char *name = (*env)->GetStringUTFChars(env, path, NULL);
  FILE *f = fopen(name, "rb");
  unsigned char head[4];
  int img = -1, i;

  (*env)->ReleaseStringUTFChars(env, path, name);
  if (f == NULL)
    return -1;
  if (fread(head, 1, 4, f) == 4 && memcmp(head, "\0\0\1\0", 4) == 0) {
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_IMAGES && img < 0; i++)
      if (!loaded[i])
        loaded[img = i] = 1;
    pthread_mutex_unlock(&lock);
  }
  fclose(f);
  return img;
}

/* a program on this host has no icon resources */
JNIEXPORT jint JNICALL Java_com_rentario_tooltray_DesktopIndicator_nativeLoadImageFromResource
  (JNIEnv *env, jclass cls, jint id)
{
  return -1;
}

JNIEXPORT void JNICALL Java_com_rentario_tooltray_DesktopIndicator_nativeFreeImage
  (JNIEnv *env, jclass cls, jint img)
{
  if (img >= 0 && img < MAX_IMAGES)
    loaded[img] = 0;
}
