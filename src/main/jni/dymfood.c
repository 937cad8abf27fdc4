/*
 * libdymfood: keeps the food records that MainUI.InitData hands it and gives each field back.
 *
 * The data (assets/food2.datp) is GB2312 text, one record a line, four fields split by '|':
 * name|PINYIN|other names|description. The bytes are kept as given, so each getter returns
 * GB2312 bytes, at most the buffer size the caller gives, and the byte count.
 */
#include <stdlib.h>
#include <string.h>
#include "com_lemon_foodnatuer_MainUI.h"

#define FIELDS 4
#define MAX_RECORDS 4096

static char *data = NULL;
static int count = 0;
static const char *field[MAX_RECORDS][FIELDS];
static int length[MAX_RECORDS][FIELDS];

JNIEXPORT jboolean JNICALL Java_com_lemon_foodnatuer_MainUI_InitData(JNIEnv *env, jobject self, jbyteArray in, jint len)
{
	if (len <= 0 || len > (*env)->GetArrayLength(env, in))
		return JNI_FALSE;
	free(data);
	data = malloc(len);
	count = 0;
	if (data == NULL)
		return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *)data);

	char *p = data, *end = data + len;
	while (p < end && count < MAX_RECORDS) {
		char *eol = memchr(p, '\n', end - p);
		char *line_end = eol ? eol : end;
		char *e = line_end;
		if (e > p && e[-1] == '\r')
			e--;
		int f = 0;
		const char *start = p;
		for (char *c = p; c <= e && f < FIELDS; c++) {
			if (c == e || *c == '|') {
				field[count][f] = start;
				length[count][f] = (int)(c - start);
				f++;
				start = c + 1;
			}
		}
		if (f == FIELDS)
			count++;
		p = line_end + 1;
	}
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_lemon_foodnatuer_MainUI_GetCount(JNIEnv *env, jobject self)
{
	return count;
}

static jint get(JNIEnv *env, jint index, int f, jbyteArray out, jint max)
{
	if (index < 0 || index >= count)
		return 0;
	jint n = length[index][f];
	if (n > max)
		n = max;
	if (n > (*env)->GetArrayLength(env, out))
		n = (*env)->GetArrayLength(env, out);
	(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)field[index][f]);
	return n;
}

JNIEXPORT jint JNICALL Java_com_lemon_foodnatuer_MainUI_GetName(JNIEnv *env, jobject self, jint index, jbyteArray out, jint max)
{
	return get(env, index, 0, out, max);
}

JNIEXPORT jint JNICALL Java_com_lemon_foodnatuer_MainUI_GetPinyin(JNIEnv *env, jobject self, jint index, jbyteArray out, jint max)
{
	return get(env, index, 1, out, max);
}

JNIEXPORT jint JNICALL Java_com_lemon_foodnatuer_MainUI_GetNames(JNIEnv *env, jobject self, jint index, jbyteArray out, jint max)
{
	return get(env, index, 2, out, max);
}

JNIEXPORT jint JNICALL Java_com_lemon_foodnatuer_MainUI_GetDesc(JNIEnv *env, jobject self, jint index, jbyteArray out, jint max)
{
	return get(env, index, 3, out, max);
}
