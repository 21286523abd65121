/*
 * Stand-in for the NIMap2D map engine: the JNI library libNIMap2D.so that JniUtil loads.
 * It is not the engine. It draws nothing and keeps no style, font, texture or road network.
 * It keeps the view (centre, scale, rotation), the compass, marks and lines, does the
 * coordinate maths, and answers the venue calls from the venue text given to loadMap.
 * A route is the straight line from its start to its end.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(ret, name, ...) JNIEXPORT ret JNICALL \
    Java_com_qualatra_nimapapi_jni_JniUtil_##name(JNIEnv *e, jclass c, ##__VA_ARGS__)
#define R 6378137.0
#define RAD (M_PI / 180)
#define GETI(o, n) (*e)->GetIntField(e, o, fid(e, o, n, "I"))
#define GETF(o, n) (*e)->GetFloatField(e, o, fid(e, o, n, "F"))
#define GETD(o, n) (*e)->GetDoubleField(e, o, fid(e, o, n, "D"))
#define GETO(o, n, sig) (*e)->GetObjectField(e, o, fid(e, o, n, sig))
#define STR "Ljava/lang/String;"
#define GEO "com/qualatra/nimapapi/geometry/"
#define GP GEO "GeoPoint"

/* JNI helpers: new objects through their one constructor, fields, strings and lists. */
static jobject mk(JNIEnv *e, const char *cls, const char *sig, ...) {
    jclass k = (*e)->FindClass(e, cls);
    va_list a;
    va_start(a, sig);
    jobject o = (*e)->NewObjectV(e, k, (*e)->GetMethodID(e, k, "<init>", sig), a);
    va_end(a);
    return o;
}
static jobject gp(JNIEnv *e, double x, double y) { return mk(e, GP, "(DD)V", x, y); }
static jfieldID fid(JNIEnv *e, jobject o, const char *n, const char *sig) {
    return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), n, sig);
}
static void str(JNIEnv *e, jstring s, char *buf, int n) {
    const char *u = s ? (*e)->GetStringUTFChars(e, s, 0) : 0;
    snprintf(buf, n, "%s", u ? u : "");
    if (u) (*e)->ReleaseStringUTFChars(e, s, u);
}
static jmethodID mid(JNIEnv *e, jobject o, const char *n, const char *sig) {
    return (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), n, sig);
}
static int len(JNIEnv *e, jobject l) { return l ? (*e)->CallIntMethod(e, l, mid(e, l, "size", "()I")) : 0; }
static jobject at(JNIEnv *e, jobject l, int i) {
    return (*e)->CallObjectMethod(e, l, mid(e, l, "get", "(I)Ljava/lang/Object;"), i);
}
static void add(JNIEnv *e, jobject l, jobject o) {
    (*e)->CallBooleanMethod(e, l, mid(e, l, "add", "(Ljava/lang/Object;)Z"), o);
    (*e)->DeleteLocalRef(e, o);
}

/* The view: the screen centre shows (cx, cy), sc pixels a metre, ang degrees, screen y down. */
static int W, H;
static double cx, cy, sc = 1, ang, smin = 0, smax = INFINITY;
static void toScr(double x, double y, double *sx, double *sy) {
    double c = cos(ang * RAD), s = sin(ang * RAD), dx = (x - cx) * sc, dy = (y - cy) * sc;
    *sx = W / 2.0 + dx * c - dy * s;
    *sy = H / 2.0 - dx * s - dy * c;
}
static void toMap(double sx, double sy, double *x, double *y) {
    double c = cos(ang * RAD), s = sin(ang * RAD), rx = sx - W / 2.0, ry = H / 2.0 - sy;
    *x = cx + (rx * c + ry * s) / sc;
    *y = cy + (ry * c - rx * s) / sc;
}
static jstring js(JNIEnv *e, const char *s) { return (*e)->NewStringUTF(e, s); }
static jobject list(JNIEnv *e) { return mk(e, "java/util/ArrayList", "()V"); }
static double segd(double px, double py, double x1, double y1, double x2, double y2) {
    double dx = x2 - x1, dy = y2 - y1, l = dx * dx + dy * dy;
    double t = l ? fmax(0, fmin(1, ((px - x1) * dx + (py - y1) * dy) / l)) : 0;
    return hypot(px - x1 - t * dx, py - y1 - t * dy);
}
static void scale(double s) { sc = s < smin ? smin : s > smax ? smax : s; }

/* The venue read by loadMap; the origin of local Mercator is its box's lower-left corner. */
typedef struct { int id; float fl; double x, y, r; char code[32], name[64], content[256]; } Space;
static struct { int id; char name[64], type[32]; float angle; } bld;
static int hasBld, nFl, cur, nTy, nSp, nLk;
static float flNum[64];
static char flName[64][64], tyCode[64][32], tyName[64][64];
static Space sp[512];
static struct { int id; float fl; double x1, y1, x2, y2; } lk[512];
static double ox, oy;
static int flIdx(JNIEnv *e, jstring n) {
    char t[64];
    str(e, n, t, 64);
    for (int i = 0; i < nFl; i++) if (!strcmp(flName[i], t)) return i;
    return -1;
}
static float curNum(void) { return nFl ? flNum[cur] : NAN; }
static Space *space(int id) { for (int i = 0; i < nSp; i++) if (sp[i].id == id) return &sp[i]; return 0; }
static double dist(Space *s, double x, double y) { return hypot(s->x - x, s->y - y); }
static int onCur(float fl) { return nFl && fl == flNum[cur]; }
static jobject spaceRes(JNIEnv *e, Space *s, int poi) {
    return poi ? mk(e, GEO "POIInfoResult", "(IF" STR STR STR "L" GP ";)V", s->id, s->fl, js(e, s->code),
            js(e, s->name), js(e, s->content), gp(e, s->x, s->y))
        : mk(e, GEO "SpaceResult", "(IF" STR STR "L" GP ";)V", s->id, s->fl, js(e, s->code),
            js(e, s->name), gp(e, s->x, s->y));
}
static int box(double *b) {
    b[0] = b[1] = INFINITY;
    b[2] = b[3] = -INFINITY;
    for (int i = 0; i < nSp; i++) {
        b[0] = fmin(b[0], sp[i].x - sp[i].r);
        b[1] = fmin(b[1], sp[i].y - sp[i].r);
        b[2] = fmax(b[2], sp[i].x + sp[i].r);
        b[3] = fmax(b[3], sp[i].y + sp[i].r);
    }
    return nSp > 0;
}

/* Overlays: kind 0 holds the marks, kind 1 the lines with a global ref to each LineString. */
typedef struct { int id, vis; char src[64]; jobject ref; } Item;
static Item ov[2][1024];
static int nOv[2], allOv[2] = {1, 1};
static Item *find(int k, int id) {
    for (int i = 0; i < nOv[k]; i++) if (ov[k][i].id == id) return &ov[k][i];
    return 0;
}
static void put(JNIEnv *e, int k, jobject o) {
    if (nOv[k] == 1024) return;
    Item *it = &ov[k][nOv[k]++];
    it->id = GETI(o, "id");
    it->vis = 1;
    str(e, k ? 0 : GETO(o, "source", STR), it->src, 64);
    it->ref = k ? (*e)->NewGlobalRef(e, o) : 0;
}
/* Drops the items of that id, or with src those of that source, or all for DATYPE. */
static void drop(JNIEnv *e, int k, int id, const char *src) {
    int j = 0;
    for (int i = 0; i < nOv[k]; i++) {
        Item *it = &ov[k][i];
        if (src ? strcmp(src, "DATYPE") && strcmp(src, it->src) : it->id != id) ov[k][j++] = *it;
        else if (it->ref) (*e)->DeleteGlobalRef(e, it->ref);
    }
    nOv[k] = j;
}
static void putAll(JNIEnv *e, int k, jobject l) { for (int i = 0, n = len(e, l); i < n; i++) put(e, k, at(e, l, i)); }
static void setVis(int k, int id, int f) { Item *it = find(k, id); if (it) it->vis = f; }
static int getVis(int k, int id) { Item *it = find(k, id); return it ? it->vis : -1; }
static void setAll(int k, int f) { for (int i = 0; i < nOv[k]; i++) ov[k][i].vis = f; allOv[k] = f; }

F(jstring, getSDKVersion) { return js(e, "NIMap2D stand-in 1.0"); }

F(jdouble, getGeoDistance, jdouble lon1, jdouble lat1, jdouble lon2, jdouble lat2) {
    double a = pow(sin((lat2 - lat1) * RAD / 2), 2)
        + cos(lat1 * RAD) * cos(lat2 * RAD) * pow(sin((lon2 - lon1) * RAD / 2), 2);
    return 2 * R * asin(sqrt(a));
}

F(jint, loadMap, jstring info, jstring pano) {
    const char *u = info ? (*e)->GetStringUTFChars(e, info, 0) : 0;
    char *t = strdup(u ? u : ""), *l, *save;
    double b[4];
    if (u) (*e)->ReleaseStringUTFChars(e, info, u);
    hasBld = nFl = nTy = nSp = nLk = cur = 0;
    for (l = strtok_r(t, "\r\n", &save); l; l = strtok_r(0, "\r\n", &save)) {
        Space *s = &sp[nSp];
        if (sscanf(l, "building %d %63s %31s %f", &bld.id, bld.name, bld.type, &bld.angle) == 4) hasBld = 1;
        else if (nFl < 64 && sscanf(l, "floor %f %63s", &flNum[nFl], flName[nFl]) == 2) nFl++;
        else if (nTy < 64 && sscanf(l, "type %31s %63s", tyCode[nTy], tyName[nTy]) == 2) nTy++;
        else if (nSp < 512 && sscanf(l, "space %d %f %lf %lf %lf %31s %63s", &s->id, &s->fl,
                &s->x, &s->y, &s->r, s->code, s->name) == 7) s->content[0] = 0, nSp++;
        else if (nLk < 512 && sscanf(l, "link %d %f %lf %lf %lf %lf", &lk[nLk].id, &lk[nLk].fl,
                &lk[nLk].x1, &lk[nLk].y1, &lk[nLk].x2, &lk[nLk].y2) == 6) nLk++;
    }
    free(t);
    ox = oy = 0;
    if (box(b)) ox = b[0], oy = b[1];
    return nFl ? 0 : -1;
}
F(jint, importStyleFromJson, jstring s) { return s && (*e)->GetStringLength(e, s) ? 0 : -1; }
F(void, saveBuildingInfo) {}

F(void, init, jint w, jint h) { W = w; H = h; }
F(void, resize, jint w, jint h) { W = w; H = h; }
F(void, draw) {}

F(jobject, screen2WebMercator, jdouble sx, jdouble sy) { double x, y; toMap(sx, sy, &x, &y); return gp(e, x, y); }
F(jobject, webMercator2Screen, jdouble x, jdouble y) { double sx, sy; toScr(x, y, &sx, &sy); return gp(e, sx, sy); }
F(jobject, lonLat2WebMercator, jdouble lon, jdouble lat) {
    return gp(e, R * lon * RAD, R * log(tan(M_PI / 4 + lat * RAD / 2)));
}
F(jobject, webMercator2LonLat, jdouble x, jdouble y) { return gp(e, x / R / RAD, (2 * atan(exp(y / R)) - M_PI / 2) / RAD); }
F(jobject, webMercator2LocalMercator, jdouble x, jdouble y) { return gp(e, x - ox, y - oy); }
F(jobject, localMercator2WebMercator, jdouble x, jdouble y) { return gp(e, x + ox, y + oy); }

/* panView drags the map: the point at the screen centre moves to (W/2 + dx, H/2 + dy). */
F(void, panView, jfloat dx, jfloat dy) { toMap(W / 2.0 - dx, H / 2.0 - dy, &cx, &cy); }
F(void, rotate, jfloat a) { ang = a; }
F(void, rotateFromPoint, jfloat a, jfloat px, jfloat py) {
    double x0, y0, x1, y1;
    toMap(px, py, &x0, &y0);
    ang = a;
    toMap(px, py, &x1, &y1);
    cx += x0 - x1;
    cy += y0 - y1;
}
F(void, zoom, jfloat f) { scale(f); }
F(void, zoomByRatio, jfloat f) { scale(sc * f); }
F(jfloat, getPixelScale) { return 1 / sc; }
F(jfloat, getAllPixelScale) { return 1 / sc; }
F(jfloat, getRotateAngle) { return ang; }
F(void, setMapCenter, jdouble x, jdouble y) { cx = x; cy = y; }
F(jobject, getMapCenter) { return gp(e, cx, cy); }
F(void, setMapScaleAndCenter, jfloat s, jdouble x, jdouble y) { scale(s); cx = x; cy = y; }
F(void, setScaleRange, jdouble min, jdouble max) { smin = min; smax = max; }
F(jdouble, getMinScale) { return smin; }
F(jdouble, getMaxScale) { return smax; }
F(void, setScale, jdouble s) { scale(s); }
F(jdouble, getScale) { return sc; }
F(void, resetInitialZoomScale) { scale(1); }

/* Drawing settings: nothing is drawn, so they change nothing here. */
F(void, setPOISize, jfloat s) {}
F(void, setFontSize, jint s) {}
F(void, setFontFile, jstring path) {}
F(void, setShadowStyle, jfloat x, jfloat y) {}
F(void, setTextClipByCollide, jboolean clip) {}
F(void, setDPI, jint dpi) {}
F(void, setMyMercatorLocation, jdouble x, jdouble y) {}
F(void, setMyCompassAngle, jdouble a) {}
F(void, setShowLink, jboolean on) {}
F(void, setCreateLink, jboolean on) {}
F(void, configLanguageShow, jboolean floor, jboolean road) {}
F(void, highlight, jintArray ids, jstring type) {}
F(void, unhighlight, jstring type) {}
F(void, updateLogo, jintArray ids, jobjectArray logos) {}
F(void, updateMark, jint id, jfloat a, jdouble x, jdouble y, jint type, jint style, jfloat size) {}
F(void, addLinePoint, jint type, jint x, jint y) {}
F(void, setAddLineEnd) {}
F(void, removeTextureCache, jstring style) {}
F(void, resetNaviConfg, jintArray drive, jintArray walk) {}

static int hasCompass;
static float compX, compY;
F(void, setCompassInfo, jobject i) { if ((hasCompass = i != 0)) compX = GETF(i, "x"), compY = GETF(i, "y"); }
F(jobject, getCompassInfo) {
    return hasCompass ? mk(e, "com/qualatra/nimapapi/map/HUDElementInfo", "(FF)V", compX, compY) : 0;
}
F(void, resetCompass) { hasCompass = 0; }

F(void, addMark, jobject m) { put(e, 0, m); }
F(void, addMarkList, jobject l) { putAll(e, 0, l); }
F(void, deleteMark, jint id) { drop(e, 0, id, 0); }
F(void, deleteMarkByType, jstring s) { char t[64]; str(e, s, t, 64); drop(e, 0, 0, t); }
F(void, setMarkVisible, jint id, jboolean f) { setVis(0, id, f); }
F(jint, getMarkVisible, jint id) { return getVis(0, id); }
F(void, setAllMarkVisible, jboolean f) { setAll(0, f); }
F(jint, getAllMarkVisible) { return allOv[0]; }
F(void, clearOverLayer) { drop(e, 0, 0, "DATYPE"); drop(e, 1, 0, "DATYPE"); }

F(void, addLine, jobject l) { put(e, 1, l); }
F(void, addLineList, jobject l) { putAll(e, 1, l); }
F(jobject, getLineString, jint id) { Item *it = find(1, id); return it ? (*e)->NewLocalRef(e, it->ref) : 0; }
F(void, deleteLine, jint id) { drop(e, 1, id, 0); }
F(void, setLineVisible, jint id, jboolean f) { setVis(1, id, f); }
F(jint, getLineVisible, jint id) { return getVis(1, id); }
F(void, setAllLineVisible, jboolean f) { setAll(1, f); }
F(jint, getAllLineVisible) { return allOv[1]; }

F(jboolean, isInFloor, jstring id, jdouble x, jdouble y) {
    char t[32];
    double b[4];
    str(e, id, t, 32);
    return hasBld && atoi(t) == bld.id && box(b) && x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3];
}
F(void, switchScene, jint id) {
    double b[4];
    if (!hasBld || id != bld.id) return;
    cur = 0;
    if (box(b)) cx = (b[0] + b[2]) / 2, cy = (b[1] + b[3]) / 2;
}
F(void, unloadScene, jint id) { if (hasBld && id == bld.id) hasBld = nFl = nTy = nSp = nLk = cur = 0, ox = oy = 0; }
F(jint, getCurrentBuildingID) { return hasBld ? bld.id : 0; }
F(jstring, getCurrentBuildingName) { return hasBld ? js(e, bld.name) : 0; }
F(jfloat, getCurrentBuildingAngle) { return hasBld ? bld.angle : 0; }
F(jstring, getCurrentBuildingType) { return hasBld ? js(e, bld.type) : 0; }
F(void, setCurrentBuildingInitialAngle, jfloat a) { bld.angle = a; }
F(jint, getFloorCount) { return nFl; }
F(jstring, getFloorNameByIndex, jint i) { return i >= 0 && i < nFl ? js(e, flName[i]) : 0; }
F(jstring, getFloorNameByNumber, jfloat n) {
    for (int i = 0; i < nFl; i++) if (flNum[i] == n) return js(e, flName[i]);
    return 0;
}
F(jfloat, getFloorNumberByName, jstring n) { int i = flIdx(e, n); return i < 0 ? NAN : flNum[i]; }
F(jfloat, getCurrentFloorNumber) { return curNum(); }
F(jstring, getCurrentFloorName) { return nFl ? js(e, flName[cur]) : 0; }
F(void, switchFloor, jstring n) { int i = flIdx(e, n); if (i >= 0) cur = i; }
F(jdoubleArray, getSceneBoundingBox) {
    double b[4];
    if (!box(b)) return 0;
    jdoubleArray a = (*e)->NewDoubleArray(e, 4);
    (*e)->SetDoubleArrayRegion(e, a, 0, 4, b);
    return a;
}
F(void, cleanScene) { nSp = 0; }

F(jobject, getSpaceInfoByID, jint id) { Space *s = space(id); return s ? spaceRes(e, s, 0) : 0; }
F(jobject, getPOIInfoByID, jint id) { Space *s = space(id); return s ? spaceRes(e, s, 1) : 0; }
F(void, updateSpaceAttr, jint id, jstring content, jstring logo, jstring text, jstring type) {
    Space *s = space(id);
    if (s) str(e, content, s->content, sizeof s->content);
}
F(jobject, getSpaceIDsByCode, jstring code) {
    char t[32];
    jobject l = list(e);
    jclass k = (*e)->FindClass(e, "java/lang/Integer");
    jmethodID v = (*e)->GetStaticMethodID(e, k, "valueOf", "(I)Ljava/lang/Integer;");
    str(e, code, t, 32);
    for (int i = 0; i < nSp; i++) if (!strcmp(sp[i].code, t)) add(e, l, (*e)->CallStaticObjectMethod(e, k, v, sp[i].id));
    return l;
}
static jobject spaces(JNIEnv *e, float fl, int poi) {
    jobject l = list(e);
    for (int i = 0; i < nSp; i++) if (sp[i].fl == fl) add(e, l, spaceRes(e, &sp[i], poi));
    return l;
}
F(jobject, getAllSpaces, jfloat fl) { return spaces(e, fl, 0); }
F(jobject, getAllPOIs, jfloat fl) { return spaces(e, fl, 1); }
F(jobject, getFloorInfo, jfloat fl) {
    double b[4];
    for (int i = 0; i < nFl; i++) {
        if (flNum[i] != fl) continue;
        box(b);
        Space s = {.fl = fl, .x = (b[0] + b[2]) / 2, .y = (b[1] + b[3]) / 2, .code = "floor"};
        strcpy(s.name, flName[i]);
        return spaceRes(e, &s, 0);
    }
    return 0;
}
F(jobject, getNearestSpace, jstring bid, jstring floor, jfloat x, jfloat y) {
    Space *best = 0;
    int f = flIdx(e, floor);
    for (int i = 0; f >= 0 && i < nSp; i++)
        if (sp[i].fl == flNum[f] && (!best || dist(&sp[i], x, y) < dist(best, x, y))) best = &sp[i];
    return best ? spaceRes(e, best, 0) : 0;
}
F(jobject, getSpaceCenter, jint id) { Space *s = space(id); return s ? gp(e, s->x, s->y) : 0; }
F(void, setSpaceCenter, jint id, jboolean byPoint) { Space *s = space(id); if (s) cx = s->x, cy = s->y; }
F(jobject, pickModel, jfloat sx, jfloat sy, jfloat logo, jstring bid) {
    double x, y;
    toMap(sx, sy, &x, &y);
    for (int i = 0; i < nSp; i++)
        if (onCur(sp[i].fl) && dist(&sp[i], x, y) <= sp[i].r + logo / sc)
            return mk(e, GEO "PickModel", "(I" STR ")V", sp[i].id, js(e, sp[i].name));
    return 0;
}

static jobject linkInfo(JNIEnv *e, int i) {
    return mk(e, GEO "LinkInfo", "(IFL" GP ";L" GP ";)V", lk[i].id, lk[i].fl,
        gp(e, lk[i].x1, lk[i].y1), gp(e, lk[i].x2, lk[i].y2));
}
F(jobject, getAllLinks) { jobject l = list(e); for (int i = 0; i < nLk; i++) add(e, l, linkInfo(e, i)); return l; }
F(jobject, getNearestLink, jdouble x, jdouble y, jstring bid) {
    int best = -1;
    double d, bd = INFINITY;
    for (int i = 0; i < nLk; i++)
        if (onCur(lk[i].fl) && (d = segd(x, y, lk[i].x1, lk[i].y1, lk[i].x2, lk[i].y2)) < bd) bd = d, best = i;
    return best < 0 ? 0 : linkInfo(e, best);
}
F(jboolean, isInExclusionSpace, jdouble x, jdouble y, jstring bid) {
    for (int i = 0; i < nSp; i++)
        if (onCur(sp[i].fl) && !strcmp(sp[i].code, "exclusion") && dist(&sp[i], x, y) <= sp[i].r) return 1;
    return 0;
}
F(jfloat, getNearestStairDistance, jdouble x, jdouble y, jstring bid) {
    double d = INFINITY;
    for (int i = 0; i < nSp; i++)
        if (onCur(sp[i].fl) && !strcmp(sp[i].code, "stair")) d = fmin(d, dist(&sp[i], x, y));
    return isinf(d) ? -1 : d;
}
F(jboolean, isPointInPolygon, jdouble x, jdouble y, jobject l) {
    int n = len(e, l), in = 0;
    for (int i = 0, j = n - 1; i < n; j = i++) {
        jobject a = at(e, l, i), b = at(e, l, j);
        double xi = GETD(a, "x"), yi = GETD(a, "y"), xj = GETD(b, "x"), yj = GETD(b, "y");
        if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
    }
    return in;
}

/* A route is the straight line from start to end on the current floor. */
static int hasRoute;
static double rt[4];
static jobject route(JNIEnv *e, double x1, double y1, double x2, double y2) {
    jobject pts = list(e), l = list(e);
    rt[0] = x1, rt[1] = y1, rt[2] = x2, rt[3] = y2, hasRoute = 1;
    add(e, pts, gp(e, x1, y1));
    add(e, pts, gp(e, x2, y2));
    add(e, l, mk(e, "com/qualatra/nimapapi/Route$RouteItem", "(FLjava/util/List;D)V", curNum(), pts,
        hypot(x2 - x1, y2 - y1)));
    return l;
}
F(jobject, computeNaviPath, jfloat a, jdouble x1, jdouble y1, jintArray ids, jfloat ea, jdouble x2, jdouble y2,
        jintArray endIds, jboolean flag) { return route(e, x1, y1, x2, y2); }
F(jobject, computeNaviPathEx, jfloat a, jdouble x1, jdouble y1, jfloat ea, jdouble x2, jdouble y2,
        jstring endId, jboolean flag) { return route(e, x1, y1, x2, y2); }
F(jint, isRouteWithin, jfloat x, jdouble y, jdouble a, jdouble pixel) {
    return hasRoute && segd(x, y, rt[0], rt[1], rt[2], rt[3]) * sc <= pixel;
}
F(void, clearRoute) { hasRoute = 0; }

/* search answers a page of the floor's spaces as JSON; name is URL-encoded, empty for all. */
F(jstring, search, jstring name, jstring bid, jstring type, jfloat fl, jdouble x, jdouble y, jdouble r,
        jint page, jint per) {
    static char out[65536];
    char raw[256], q[256], *d = q, t[32];
    unsigned h;
    int k = 0, n = sprintf(out, "[");
    str(e, name, raw, 256);
    str(e, type, t, 32);
    for (char *p = raw; *p; p++)
        if (*p == '%' && strspn(p + 1, "0123456789abcdefABCDEF") >= 2) sscanf(p + 1, "%2x", &h), *d++ = h, p += 2;
        else *d++ = *p == '+' ? ' ' : *p;
    *d = 0;
    for (int i = 0; i < nSp; i++) {
        Space *s = &sp[i];
        if (s->fl != fl || !strstr(s->name, q) || (*t && strcmp(s->code, t)) || (r > 0 && dist(s, x, y) > r)) continue;
        if (k >= (page - 1) * per && k < page * per)
            n += sprintf(out + n, "%s{\"id\":%d,\"name\":\"%s\"}", n > 1 ? "," : "", s->id, s->name);
        k++;
    }
    strcpy(out + n, "]");
    return js(e, out);
}

F(jobject, getDataTypeName) {
    jobject l = list(e);
    for (int i = 0; i < nTy; i++)
        add(e, l, mk(e, GEO "CodeNamePair", "(" STR STR ")V", js(e, tyCode[i]), js(e, tyName[i])));
    return l;
}
