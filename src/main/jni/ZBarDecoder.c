/*
 * libZBarDecoder: the JNI bridge behind com.zbar.lib.ZbarManager. Each call scans a Y800 (grey)
 * image of width x height with ZBar and returns the text of the first symbol, or null.
 */
#include <jni.h>
#include <zbar.h>

JNIEXPORT jstring JNICALL Java_com_zbar_lib_ZbarManager_decode(JNIEnv *env, jobject thiz,
        jbyteArray data, jint width, jint height, jboolean isCrop,
        jint x, jint y, jint cwidth, jint cheight)
{
    jstring result = NULL;
    jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
    zbar_image_scanner_t *scanner = zbar_image_scanner_create();
    zbar_image_t *image = zbar_image_create();

    zbar_image_scanner_set_config(scanner, 0, ZBAR_CFG_ENABLE, 1);
    zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
    zbar_image_set_size(image, width, height);
    zbar_image_set_data(image, pixels, (unsigned long) width * height, NULL);
    // Only the rectangle x, y, cwidth, cheight is scanned.
    if (isCrop) {
        zbar_image_set_crop(image, x, y, cwidth, cheight);
    }
    if (zbar_scan_image(scanner, image) > 0) {
        result = (*env)->NewStringUTF(env, zbar_symbol_get_data(zbar_image_first_symbol(image)));
    }

    zbar_image_destroy(image);
    zbar_image_scanner_destroy(scanner);
    (*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_zbar_lib_ZbarManager_decodeCrop(JNIEnv *env, jobject thiz,
        jbyteArray data, jint width, jint height, jint x, jint y, jint cwidth, jint cheight)
{
    return Java_com_zbar_lib_ZbarManager_decode(env, thiz, data, width, height, JNI_TRUE,
            x, y, cwidth, cheight);
}

JNIEXPORT jstring JNICALL Java_com_zbar_lib_ZbarManager_decodeRaw(JNIEnv *env, jobject thiz,
        jbyteArray data, jint width, jint height)
{
    return Java_com_zbar_lib_ZbarManager_decode(env, thiz, data, width, height, JNI_FALSE,
            0, 0, 0, 0);
}
