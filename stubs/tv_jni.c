/* Stand-in for the TV's factory JNI library (com_ralsadex_tv_jni) and its hardware:
 * a plain TV that keeps its state in memory; the USB stick is the folder $TV_USB_DIR,
 * identity comes from TV_* environment variables, and the serial port is a loopback. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define J(type, name) JNIEXPORT type JNICALL Java_com_ralsadex_factory_service_TService_native_1##name
#define MAX 256

static struct map { int n; jint key[MAX][2], value[MAX]; } attrs, curves;
static struct { int n; struct { jint index, frequency, favorite, skip; char sound[32]; } c[MAX]; } chans;
static jint pattern[3], bt3d_work, bt3d_sync, spare;
static jboolean operator, watchdog, child_mode, uart, callbacks, hdcp;
static char mac[64];
static const char *files[] = { "main.bin", "memc.bin", "hdcp.bin", "mboot.bin", "ci_plus_key.bin",
	"nvm.bin", "nvm.bin", "ch_list.bin", "ch_list.bin", "frc_image.bin" };

static jint *at(struct map *m, jint k1, jint k2) {
	for (int i = 0; i < m->n; i++)
		if (m->key[i][0] == k1 && m->key[i][1] == k2) return &m->value[i];
	if (m->n == MAX) return &spare;
	m->key[m->n][0] = k1; m->key[m->n][1] = k2; m->value[m->n] = 0;
	return &m->value[m->n++];
}

/* Opens a file on the USB stick; NULL when there is no stick or no such file. */
static FILE *usb(const char *mode, const char *format, int n) {
	char name[64], path[4096];
	const char *dir = getenv("TV_USB_DIR");
	if (!dir) return NULL;
	snprintf(name, sizeof name, format, n);
	snprintf(path, sizeof path, "%s/%s", dir, name);
	return fopen(path, mode);
}

static jstring env(JNIEnv *e, const char *name) {
	const char *v = getenv(name);
	return (*e)->NewStringUTF(e, v ? v : "");
}

J(jboolean, Init0)(JNIEnv *e, jobject o) { return JNI_TRUE; }
J(jboolean, finalize0)(JNIEnv *e, jobject o) { return JNI_TRUE; }
J(jint, doGetAttribute)(JNIEnv *e, jobject o, jint item) { return *at(&attrs, item, 0); }
J(jboolean, doSetAttribute)(JNIEnv *e, jobject o, jint item, jint v) { *at(&attrs, item, 0) = v; return JNI_TRUE; }
J(jint, doGetCurve)(JNIEnv *e, jobject o, jint item, jint p2) { return *at(&curves, item, p2); }
J(void, doSetCurve)(JNIEnv *e, jobject o, jint item, jint p2, jint v) { *at(&curves, item, p2) = v; }
J(jboolean, doResetUserSettings)(JNIEnv *e, jobject o) { chans.n = 0; child_mode = JNI_FALSE; return JNI_TRUE; }
J(jboolean, doCleanChannelList)(JNIEnv *e, jobject o) { chans.n = 0; return JNI_TRUE; }

J(jint, doPalPreSetChannel)(JNIEnv *e, jobject o, jint index, jstring sound, jint frequency, jint favorite, jint skip) {
	int i = 0;
	while (i < chans.n && chans.c[i].index != index) i++;
	if (i == MAX) return chans.n;
	if (i == chans.n) chans.n++;
	chans.c[i].index = index; chans.c[i].frequency = frequency; chans.c[i].favorite = favorite; chans.c[i].skip = skip;
	const char *s = sound ? (*e)->GetStringUTFChars(e, sound, NULL) : NULL;
	snprintf(chans.c[i].sound, sizeof chans.c[i].sound, "%s", s ? s : "");
	if (s) (*e)->ReleaseStringUTFChars(e, sound, s);
	return chans.n;
}

J(jboolean, doSetPatternRGB)(JNIEnv *e, jobject o, jint red, jint green, jint blue) { pattern[0] = red; pattern[1] = green; pattern[2] = blue; return JNI_TRUE; }
J(jboolean, doSetAutoADCColor)(JNIEnv *e, jobject o) { return JNI_TRUE; }

/* The pattern fills the whole screen, so every pixel shows it. */
J(jintArray, doGetPanelPixel)(JNIEnv *e, jobject o, jint x, jint y, jint color) {
	jintArray rgb = (*e)->NewIntArray(e, 3);
	(*e)->SetIntArrayRegion(e, rgb, 0, 3, pattern);
	return rgb;
}

J(jboolean, doCloneTV2USB)(JNIEnv *e, jobject o, jint item) {
	FILE *f = usb("w", "attribute_%d.txt", item);
	if (!f) return JNI_FALSE;
	fprintf(f, "%d\n", *at(&attrs, item, 0));
	return fclose(f) == 0;
}

J(jboolean, doCloneUSB2TV)(JNIEnv *e, jobject o, jint item) {
	FILE *f = usb("r", "attribute_%d.txt", item);
	if (!f) return JNI_FALSE;
	jboolean ok = fscanf(f, "%d", at(&attrs, item, 0)) == 1;
	fclose(f);
	return ok;
}

/* Backups (6, 8) write the TV's state to the stick; each update needs its file there. */
J(jboolean, doUSBUpdate)(JNIEnv *e, jobject o, jint type) {
	if (type < 0 || type > 9) return JNI_FALSE;
	int backup = type == 6 || type == 8;
	FILE *f = usb(backup ? "w" : "r", files[type], 0);
	if (!f) return JNI_FALSE;
	if (backup) fwrite(type == 6 ? (void *)&attrs : (void *)&chans, type == 6 ? sizeof attrs : sizeof chans, 1, f);
	if (type == 2) hdcp = JNI_TRUE;
	return fclose(f) == 0;
}

J(jboolean, doGetHDCPStatus)(JNIEnv *e, jobject o, jint path) { return hdcp; }

J(jboolean, doMacAddrUpgrade)(JNIEnv *e, jobject o) {
	FILE *f = usb("r", "mac.txt", 0);
	if (!f) return JNI_FALSE;
	jboolean ok = fscanf(f, "%63s", mac) == 1;
	fclose(f);
	return ok;
}

J(jstring, doGetMacAddress)(JNIEnv *e, jobject o) { return mac[0] ? (*e)->NewStringUTF(e, mac) : env(e, "TV_MAC_ADDRESS"); }
J(jstring, doGetBootCodeVersion)(JNIEnv *e, jobject o) { return env(e, "TV_BOOT_CODE_VERSION"); }
J(jstring, doGetUserID)(JNIEnv *e, jobject o) { return env(e, "TV_USER_ID"); }
J(jstring, doGetRegisterCode)(JNIEnv *e, jobject o) { return env(e, "TV_REGISTER_CODE"); }
J(jstring, doGetDeviceID)(JNIEnv *e, jobject o) { return env(e, "TV_DEVICE_ID"); }
J(jstring, doGetSnCode)(JNIEnv *e, jobject o) { return env(e, "TV_SN_CODE"); }
J(jstring, doGetProjectName)(JNIEnv *e, jobject o) { return env(e, "TV_PROJECT_NAME"); }
J(jstring, doGetStbcCodeVersion)(JNIEnv *e, jobject o) { return env(e, "TV_STBC_CODE_VERSION"); }
J(jstring, doGetFrcCodeVersion)(JNIEnv *e, jobject o) { return env(e, "TV_FRC_CODE_VERSION"); }
J(jstring, doGetOperatorName)(JNIEnv *e, jobject o) { return operator ? env(e, "TV_OPERATOR_NAME") : (*e)->NewStringUTF(e, ""); }
J(void, doSetOperator)(JNIEnv *e, jobject o, jboolean set) { operator = set; }

J(jboolean, doSetWatchDog)(JNIEnv *e, jobject o, jboolean on) { watchdog = on; return JNI_TRUE; }
J(jboolean, doGetWatchDog)(JNIEnv *e, jobject o) { return watchdog; }
J(jboolean, doSetSupportChildMode)(JNIEnv *e, jobject o, jboolean on) { child_mode = on; return JNI_TRUE; }
J(jboolean, doGetSupportChildMode)(JNIEnv *e, jobject o) { return child_mode; }
J(jboolean, doSetBluetooth3dWorkStatus)(JNIEnv *e, jobject o, jint status) { bt3d_work = status; return JNI_TRUE; }
J(jboolean, doSetBluetooth3dSyncStatus)(JNIEnv *e, jobject o, jint status) { bt3d_sync = status; return JNI_TRUE; }

J(void, doOpenSerialPort)(JNIEnv *e, jobject o) { uart = JNI_TRUE; }
J(void, doCloseSerialPort)(JNIEnv *e, jobject o) { uart = JNI_FALSE; }
J(jboolean, doGetUartStatus)(JNIEnv *e, jobject o) { return uart; }

J(void, doShellExecute)(JNIEnv *e, jobject o, jstring cmd) {
	const char *c = (*e)->GetStringUTFChars(e, cmd, NULL);
	system(c);
	(*e)->ReleaseStringUTFChars(e, cmd, c);
}

J(jboolean, addCallBack)(JNIEnv *e, jobject o, jint i) { callbacks = JNI_TRUE; return JNI_TRUE; }
J(jboolean, removeCallBack)(JNIEnv *e, jobject o, jint i) { callbacks = JNI_FALSE; return JNI_TRUE; }

J(jboolean, facCmdsConfirm)(JNIEnv *e, jobject o, jint cmd, jint p1, jint p2) {
	printf("facCmdsConfirm cmd=%d param1=%d param2=%d\n", cmd, p1, p2);
	fflush(stdout);
	return JNI_TRUE;
}

/* Loopback: bytes sent while the port is open come back in as factory commands of three bytes {msg, p1, p2}. */
J(void, doOutSerialData)(JNIEnv *e, jobject o, jbyteArray buffer) {
	if (!uart || !callbacks) return;
	jclass notify = (*e)->FindClass(e, "com/ralsadex/factory/listener/FacEventNotify");
	jmethodID post = (*e)->GetStaticMethodID(e, notify, "postEventFromNative", "(III)Z");
	jsize len = (*e)->GetArrayLength(e, buffer);
	jbyte *b = (*e)->GetByteArrayElements(e, buffer, NULL);
	for (jsize i = 0; i + 2 < len; i += 3)
		(*e)->CallStaticBooleanMethod(e, notify, post, b[i] & 0xff, b[i + 1] & 0xff, b[i + 2] & 0xff);
	(*e)->ReleaseByteArrayElements(e, buffer, b, JNI_ABORT);
}
