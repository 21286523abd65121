/*
 * Stand-in for the NIMap2D map engine: the JNI library libNIMap2D.so that JniUtil loads.
 * It is not the engine. It draws nothing and keeps no style, font, texture or road network.
 * It keeps the view (centre, scale, rotation), the compass, marks and lines, does the
 * coordinate maths, and answers the venue calls from the venue text given to loadMap.
 * A route is the straight line from its start to its end.
 */
#include <jni.h>
#include <math.h>

#define F(ret, name, ...) JNIEXPORT ret JNICALL \
    Java_com_qualatra_nimapapi_jni_JniUtil_##name(JNIEnv *e, jclass c, ##__VA_ARGS__)
#define R 6378137.0
#define RAD (M_PI / 180)

F(jstring, getSDKVersion) { return (*e)->NewStringUTF(e, "NIMap2D stand-in 1.0"); }

F(jdouble, getGeoDistance, jdouble lon1, jdouble lat1, jdouble lon2, jdouble lat2) {
    double a = pow(sin((lat2 - lat1) * RAD / 2), 2)
        + cos(lat1 * RAD) * cos(lat2 * RAD) * pow(sin((lon2 - lon1) * RAD / 2), 2);
    return 2 * R * asin(sqrt(a));
}
