/*
 * The eraser screen's native tools, for EraserActivity: the auto tool's flood fill and the
 * extractor's marker-based watershed. Pixels are row-major ARGB ints.
 */
#include <jni.h>
#include <stdlib.h>

static int channel_difference(jint a, jint b)
{
	int max = 0;
	for (int shift = 0; shift <= 16; shift += 8) {
		int d = abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF));
		if (max < d) {
			max = d;
		}
	}
	return max;
}

/*
 * Clears every pixel 4-connected to scanStart whose red, green and blue each stay within the
 * activity's autoThreshold of seed. Fully transparent pixels stop the fill.
 */
JNIEXPORT void JNICALL
Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(JNIEnv *env, jobject activity,
		jintArray pixelArray, jint width, jint height, jint scanStart, jint seed)
{
	jclass cls = (*env)->GetObjectClass(env, activity);
	jfieldID field = (*env)->GetFieldID(env, cls, "autoThreshold", "D");
	double threshold = (*env)->GetDoubleField(env, activity, field);
	int count = width * height;
	if (scanStart < 0 || count <= scanStart) {
		return;
	}
	int *stack = malloc(sizeof(int) * (size_t) count);
	if (stack == NULL) {
		return;
	}
	jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
	int top = 0;
	stack[top++] = scanStart;
	pixels[scanStart] = 0;
	while (0 < top) {
		int i = stack[--top];
		int x = i % width;
		int neighbours[4] = { 0 < x ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width };
		for (int n = 0; n < 4; n++) {
			int j = neighbours[n];
			if (0 <= j && j < count && (pixels[j] & 0xFF000000) != 0
					&& channel_difference(pixels[j], seed) <= threshold) {
				// cleared when pushed, so a pixel is pushed once at most
				pixels[j] = 0;
				stack[top++] = j;
			}
		}
	}
	(*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
	free(stack);
}

#define KEEP ((jint) 0xFF0000FF)
#define REMOVE ((jint) 0xFFFF0000)
#define LEVELS 256

/* One FIFO of (pixel index, label) entries for each colour difference. */
struct bucket {
	int *entries;
	int head;
	int tail;
	int capacity;
};

static int push(struct bucket *bucket, int entry)
{
	if (bucket->tail == bucket->capacity) {
		int capacity = bucket->capacity ? bucket->capacity * 2 : 1024;
		int *entries = realloc(bucket->entries, sizeof(int) * (size_t) capacity);
		if (entries == NULL) {
			return 0;
		}
		bucket->entries = entries;
		bucket->capacity = capacity;
	}
	bucket->entries[bucket->tail++] = entry;
	return 1;
}

/*
 * Grows the keep (1) and remove (2) labels from the markers in basins over pixels, always taking
 * next the unlabelled 4-neighbour with the lowest colour difference to the labelled pixel beside
 * it. Pixels labelled remove become transparent. Without both kinds of marker it returns false
 * and leaves pixels alone.
 */
JNIEXPORT jboolean JNICALL
Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(JNIEnv *env, jobject activity,
		jintArray pixelArray, jintArray basinArray, jint width, jint height)
{
	int count = width * height;
	jint *basins = (*env)->GetIntArrayElements(env, basinArray, NULL);
	unsigned char *labels = calloc((size_t) count, 1);
	int keeps = 0;
	int removes = 0;
	for (int i = 0; labels != NULL && i < count; i++) {
		if (basins[i] == KEEP) {
			labels[i] = 1;
			keeps++;
		} else if (basins[i] == REMOVE) {
			labels[i] = 2;
			removes++;
		}
	}
	(*env)->ReleaseIntArrayElements(env, basinArray, basins, JNI_ABORT);
	if (keeps == 0 || removes == 0) {
		free(labels);
		return JNI_FALSE;
	}

	jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
	struct bucket *buckets = calloc(LEVELS, sizeof(struct bucket));
	int ok = buckets != NULL;
	int level = LEVELS;
	// a labelled pixel is expanded the first time it is taken; the markers are taken at level 0
	for (int i = 0; ok && i < count; i++) {
		if (labels[i] != 0) {
			ok = push(&buckets[0], i << 2 | labels[i]);
			level = 0;
			labels[i] = 0;
		}
	}
	while (ok && level < LEVELS) {
		struct bucket *bucket = &buckets[level];
		if (bucket->head == bucket->tail) {
			level++;
			continue;
		}
		int entry = bucket->entries[bucket->head++];
		int i = entry >> 2;
		if (labels[i] != 0) {
			continue;
		}
		labels[i] = entry & 3;
		int x = i % width;
		int neighbours[4] = { 0 < x ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width };
		for (int n = 0; ok && n < 4; n++) {
			int j = neighbours[n];
			if (0 <= j && j < count && labels[j] == 0) {
				int d = channel_difference(pixels[i], pixels[j]);
				ok = push(&buckets[d], j << 2 | labels[i]);
				if (d < level) {
					level = d;
				}
			}
		}
	}
	if (ok) {
		for (int i = 0; i < count; i++) {
			if (labels[i] == 2) {
				pixels[i] = 0;
			}
		}
	}
	(*env)->ReleaseIntArrayElements(env, pixelArray, pixels, ok ? 0 : JNI_ABORT);
	for (int b = 0; buckets != NULL && b < LEVELS; b++) {
		free(buckets[b].entries);
	}
	free(buckets);
	free(labels);
	return ok ? JNI_TRUE : JNI_FALSE;
}
