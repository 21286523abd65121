package com.qualatra.nimapapi.jni;

import com.qualatra.nimapapi.Route.RouteItem;
import com.qualatra.nimapapi.geometry.CodeNamePair;
import com.qualatra.nimapapi.geometry.GeoPoint;
import com.qualatra.nimapapi.geometry.LineString;
import com.qualatra.nimapapi.geometry.LinkInfo;
import com.qualatra.nimapapi.geometry.Mark;
import com.qualatra.nimapapi.geometry.POIInfoResult;
import com.qualatra.nimapapi.geometry.PickModel;
import com.qualatra.nimapapi.geometry.SpaceResult;
import com.qualatra.nimapapi.map.HUDElementInfo;

import java.util.List;

/**
 *
 * 该类为与c++进行交互的接口类，不作为开放接口使用
 * 该类用于全局唯一
 *
 */
public class JniUtil {
    /**
     * 辅助C++
     */
    public static int _lock = 0;

    static {
        // 动态库名称
        System.loadLibrary("NIMap2D");
    }

    /**
     * The static block above runs on the first call to any method here, so NIMap2D is loaded
     * before this or any other native method is first bound. If the library cannot be found, that
     * first call fails and JniUtil cannot be used at all.
     */
    public static native String getSDKVersion();

    /**
     * @return
     *         计算两点之间距离，单位：米
     */
    public static native double getGeoDistance(double lon1, double lat1, double lon2, double lat2);

    /**
     * Every static synchronized method here locks JniUtil.class, so loadMap never overlaps init,
     * draw, resize or any other synchronized call. A caller on another thread waits until the
     * current native call returns.
     */
    public synchronized native static int loadMap(String sceneInfo, String panoramaInfo);

    public synchronized native static int importStyleFromJson(String json);

    /**
     * 该方法必须与改造前的Loadmap进行匹配，用于高精底图中是否进行建筑物的渲染
     */
    public synchronized native static void saveBuildingInfo();

    /**
     * init, draw and resize share the class lock with the coordinate conversions and overlay calls
     * below. A slow draw therefore delays every synchronized call from other threads until it
     * finishes.
     */
    public synchronized native static void init(int width, int height);

    /**
     * Keep draw synchronized. Removing the keyword would let overlay, scene and floor changes from
     * other threads run while a frame is in progress.
     */
    public synchronized native static void draw();

    public synchronized native static void resize(int width, int height);

    /**
     * Each conversion takes the class lock, so it waits behind a running draw. It returns a new
     * GeoPoint from native code.
     */
    public synchronized native static GeoPoint screen2WebMercator(double screenX, double screenY);

    public synchronized native static GeoPoint webMercator2Screen(double webMercatorX, double webMercatorY);

    public synchronized native static GeoPoint lonLat2WebMercator(double longitude, double latitude);

    public synchronized native static GeoPoint webMercator2LonLat(double webMercatorX, double webMercatorY);

    public synchronized native static GeoPoint webMercator2LocalMercator(double webMercatorX, double webMercatorY);

    public synchronized native static GeoPoint localMercator2WebMercator(double localMercatorX, double localMercatorY);

    /**
     * 平移地图
     */
    public synchronized native static void panView(float dx, float dy);

    /**
     * @param rotateAngle
     * 根据角度设置地图的旋转角度
     */
    public synchronized native static void rotate(float rotateAngle);

    public synchronized native static void rotateFromPoint(float rotateAngle, float pivotX, float pivotY);

    /**
     * @param zoomFactor
     * 设置地图的缩放等级
     */
    public synchronized native static void zoom(float zoomFactor);

    /**
     * @param zoomFactor
     * Zooms the map into the specified ratio.
     * For example, params is 0.9, then the map will be zoomed out to 90% of the size it
     * was before and it is generally used for map zooming operations.
     */
    public synchronized native static void zoomByRatio(float zoomFactor);

    /**
     * getPixelScale takes the class lock, but getAllPixelScale below does not. Only this one is
     * ordered against zoom, setScale and other synchronized changes.
     */
    public synchronized native static float getPixelScale();

    /**
     * This is not synchronized, so it does not wait for draw or for a synchronized setter. It can
     * run while one of them is in progress on another thread.
     */
    public native static float getAllPixelScale();

    /**
     * Without the class lock, this can run while rotate or rotateFromPoint is executing on another
     * thread.
     */
    public native static float getRotateAngle();
    
    /**
     * setPOISize, setFontSize and setFontFile do not take the class lock. Each can reach native
     * code while draw is running on another thread.
     */
    public native static void setPOISize(float poiSize);
    
    public native static void setFontSize(int fontSize);

    public native static void setFontFile(String fontPath);
    
    public synchronized native static void setMyMercatorLocation(double x, double y);

    /**
     * @param angle
     * 设置指南针站在的角度信息
     */
    public synchronized native static void setMyCompassAngle(double angle);

    /**
     * @param x
     * @param y
     * 为建筑物添加阴影效果，提供了控制阴影大小的接口
     */
    public synchronized native static void setShadowStyle(float x, float y);

    /**
     * @param isClip
     * 融合算法配置 true则为添加 false则去除
     */
    public native static void setTextClipByCollide(boolean isClip);

    /**
     * @param dpi
     * 设置显示分辨率
     */
    public native static void setDPI(int dpi);

    /**
     * @return true 若pick在建筑物内部
     */
    public synchronized native static boolean isInFloor(String buildingID, double pickPoint_x, double pickPoint_y);

    /**
     * @param sceneid
     * scene Id切换
     */
    public synchronized native static void switchScene(int sceneid);

    /**
     * unloadScene takes the same int scene id as switchScene. Both hold the class lock, so neither
     * can run during a draw.
     */
    public synchronized native static void unloadScene(int sceneid);

    /**
     * The three getCurrentBuilding getters here are not synchronized, while getCurrentBuildingType
     * is. Reading them together does not give a view that is atomic with respect to switchScene.
     */
    public native static int getCurrentBuildingID();

    public native static String getCurrentBuildingName();

    public native static float getCurrentBuildingAngle();

    public synchronized native static int getFloorCount();

    /**
     * This takes an int, while the variant below takes a float. The float is the same type
     * getCurrentFloorNumber and getFloorNumberByName return.
     */
    public synchronized native static String getFloorNameByIndex(int index);

    /**
     * Floor numbers are passed as float throughout this class: getFloorInfo, getAllPOIs and
     * getAllSpaces also take a float floor.
     */
    public synchronized native static String getFloorNameByNumber(float number);

    /**
     * @param name
     * @return
     * 根据楼层名字，获取楼层的数字序号
     */
    public synchronized native static float getFloorNumberByName(String name);

    public synchronized native static float getCurrentFloorNumber();

    public synchronized native static String getCurrentFloorName();

    /**
     * @param floor
     * 根据楼层，进行切换操作
     */
    public synchronized native static void switchFloor(String floor);

    /**
     * @return 获取建筑物类型
     */
    public synchronized native static String getCurrentBuildingType();

    /**
     * @param initialangle
     * 设置指定建筑物的初始化角度
     */
    public synchronized native static void setCurrentBuildingInitialAngle(float initialangle);

    /**
     * 重置scene的初始化缩放比例
     */
    public synchronized native static void resetInitialZoomScale();

    /**
     * @param info
     *             指南针结构为HUDElementInfo
     * 设置指南针信息
     */
    public synchronized native static void setCompassInfo(HUDElementInfo info);

    /**
     * @return 获取指南针信息
     */
    public synchronized native static HUDElementInfo getCompassInfo();

    /**
     * 调整指南针位置
     */
    public synchronized native static void resetCompass();

    /**
     * addMark and addMarkList both hold the class lock for the whole call. A batch added through
     * addMarkList is not interleaved with other synchronized calls.
     */
    public synchronized native static void addMark(Mark mark);

    /**
     * @param markID
     * @param rotateAngle
     * @param mercatorpointX
     * @param mercatorpointY
     * @param type
     * @param styletype
     * @param logoSize
     * 根据标记信息，更新mark的旋转角度，位置，样式，需提供mark Id以及mark显示地图级别信息
     */
    public synchronized native static void updateMark(int markID, float rotateAngle,
                                                      double mercatorpointX, double mercatorpointY,
                                                      int type, int styletype, float logoSize);

    /**
     * @param line
     * 添加线
     */
    public synchronized native static void addLine(LineString line);

    /**
     * 清空指定层（mark层与line层）
     */
    public synchronized native static void clearOverLayer();

    /**
     * clearRoute takes the class lock like computeNaviPath. A clear can therefore never run in the
     * middle of a path computation.
     */
    public synchronized native static void clearRoute();

    public synchronized native static double[] getSceneBoundingBox();

    /**
     * deleteMark and deleteLine each take a single int id. deleteMarkByType removes marks by a
     * source string instead.
     */
    public synchronized native static void deleteMark(int id);

    /**
     * @param source 若type == DATYPE  则清空所有，不考虑source字段
     */
    public synchronized native static void deleteMarkByType(String source);

    /**
     * This id is the same int accepted by setLineVisible, getLineVisible and getLineString.
     */
    public synchronized native static void deleteLine(int id);

    /**
     * @param type
     * @param pointX
     * @param pointY
     * 绘多坐标体用到的接口，根据type进行点或者线的操作，借助动态库提供的鼠标位置，用于绘制点或者线，pointX 以及pointY表示经纬度
     */
    public synchronized native static void addLinePoint(int type, int pointX, int pointY);

    public synchronized native static void setAddLineEnd();

    /**
     * @param enable
     * 配置绘制link
     */
    public native static void setShowLink(boolean enable);

    /**
     * @param enable
     * 配置是否展示创建的link
     */
    public native static void setCreateLink(boolean enable);

    /**
     * @param markList 批量添加mark
     */
    public synchronized native static void addMarkList(List<Mark> markList);

    /**
     * This is the list counterpart of addLine and is held under one lock acquisition for the whole
     * list.
     */
    public synchronized native static void addLineList(List<LineString> lineList);

    public synchronized native static LineString getLineString(int lineID);

    /**
     * @param id
     * @param flag
     * 控制指定mark的显示
     */
    public synchronized native static void setMarkVisible(int id, boolean flag);

    /**
     * @param id
     * @param flag 控制指定line的显示
     */
    public synchronized native static void setLineVisible(int id, boolean flag);

    /**
     * @param flag
     * 控制所有的mark
     */
    public synchronized native static void setAllMarkVisible(boolean flag);

    /**
     * @param flag
     * 控制所有线的显示
     */
    public synchronized native static void setAllLineVisible(boolean flag);

    /**
     * @param userDataId
     * @return
     * 获取指定mark的显示状态
     */
    public synchronized native static int getMarkVisible(int userDataId);

    /**
     * @param lineID
     * @return
     * 获取指定线的显示状态
     */
    public synchronized native static int getLineVisible(int lineID);

    /**
     * @return
     * 获取所有mark的显示状态
     */
    public synchronized native static int getAllMarkVisible();

    /**
     * @return
     * 获取所有线的显示状态
     */
    public synchronized native static int getAllLineVisible();

    /**
     * 查询离指定点距离最近的RNLNK link
     */
    public synchronized native static LinkInfo getNearestLink(double mercatorx, double mercatory, String buildingID);

    /**
     * This takes the same mercator x, y and building id arguments as getNearestLink, so results
     * from both refer to the same point.
     */
    public synchronized native static boolean isInExclusionSpace(double mercatorx, double mercatory, String buildingID);

    /**
     * @return 返回最近stair的距离
     */
    public synchronized native static float getNearestStairDistance(double x, double y, String buildingID);

    /**
     * @param polygon
     *             判断点是否在指定面要素挂空上
     * @param x
     * @param y
     */
    public native static boolean isPointInPolygon(double x, double y, List<GeoPoint> polygon);

    /**
     * @param x
     * @param y
     * 地图移动到当前给定的坐标位置
     */
    public synchronized native static void setMapCenter(double x, double y);

    /**
     * @return
     * 返回当前地图中心点位置
     */
    public synchronized native static GeoPoint getMapCenter();

    /**
     * @param scale
     * @param ptx
     * @param pty 设置缩放跟随中心点
     */
    public synchronized native static void setMapScaleAndCenter(float scale, double ptx, double pty);

    /**
     * @param minScale
     * @param maxScale
     * 设置地图缩放级别范围
     */
    public native static void setScaleRange(double minScale, double maxScale);

    /**
     * @return
     * 返回地图最小级别
     */
    public native static double getMinScale();

    /**
     * @return
     * 返回地图最大级别
     */
    public native static double getMaxScale();

    /**
     * @param level
     * 设置地图级别
     */
    public synchronized native static void setScale(double level);

    /**
     * @return
     * 返回地图级别
     */
    public native static double getScale();

    /**
     * @param spaceID
     * @param centerByPoint 进行pick操作
     */
    public synchronized native static void setSpaceCenter(int spaceID, boolean centerByPoint);

    /**
     * 根据空间Id，获取空间中心点位置
     *
     * @param spaceID
     * @return
     */
    public synchronized native static GeoPoint getSpaceCenter(int spaceID);

    /**
     * @param poiid
     * @param content
     * @param logoid
     * @param newstr
     * @param markType 更新指定poi的pop信息
     */
    public synchronized native static void updateSpaceAttr(int poiid, String content, String logoid, String newstr, String markType);

    /**
     * @param poiids
     * @param logos 更新图片
     */
    public synchronized native static void updateLogo(int[] poiids, String[] logos);

    /**
     * @param x
     * @param y
     * @param logosize 针对高精底图进行pick
     * @return
     */
    public synchronized native static PickModel pickModel(float x, float y, float logosize, String buildingID);

    /**
     * @param userdataid
     * @param type       高亮指定的面要素
     */
    public synchronized native static void highlight(int[] userdataid, String type);

    /**
     * @param type
     *             清空指定类型的高亮面要素
     */
    public synchronized native static void unhighlight(String type);

    /**
     * 计算导航路径信息
     */
    public synchronized native static List<RouteItem> computeNaviPath(float angle, double ptx, double pty,
                                                                      int[] userdataid, float endangle,
                                                                      double xend, double yend, int[] endid,
                                                                      boolean flag);

    /**
     * Unlike computeNaviPath, there is no start id array here, and the end id is a single String
     * rather than an int[]. The returned RouteItem list has the same element type.
     */
    public synchronized native static List<RouteItem> computeNaviPathEx(float angle, double ptx, double pty,
                                                                        float endangle, double xend, double yend,
                                                                        String endid, boolean flag);

    /**
     * 检测maker中心点是否有位于线中
     */
    public synchronized native static int isRouteWithin(float ptx, double pty, double angle, double pixel);

    /**
     * @param drivedata
     * @param walkdata 重置路径导航过程中的关联信息，如，无障碍设施设置数据，预期通行速度
     */
    public synchronized native static void resetNaviConfg(int[] drivedata, int[] walkdata);

    /**
     * This is not synchronized, so it can reach native code while a synchronized call such as
     * computeNaviPath is running on another thread.
     */
    public native static void configLanguageShow(boolean isShowFloor, boolean isOpenAllRoad);

    /**
     * @param poiid
     * @return
     * 根据POI Id获取POI信息
     */
    public synchronized native static POIInfoResult getPOIInfoByID(int poiid);

    /**
     * @param spaceID
     * @return
     * 根据空间Id，获取空间信息
     */
    public synchronized native static SpaceResult getSpaceInfoByID(int spaceID);

    /**
     * @param code
     * @return 获取对应的空间id
     * 根据空间代码，获取对应的空间id信息
     */
    public synchronized native static List<Integer> getSpaceIDsByCode(String code);

    /**
     * @param floor
     * @return
     * 根据层信息，获取楼层信息
     */
    public synchronized native static SpaceResult getFloorInfo(float floor);

    /**
     * @param floor
     * @return
     * 根据层信息，获取POI信息集
     */
    public synchronized native static List<POIInfoResult> getAllPOIs(float floor);

    /**
     * @param floor
     * @return
     * 根据层信息，获取门洞集
     */
    public synchronized native static List<SpaceResult> getAllSpaces(float floor);

    /**
     * @return
     * 获取所有的RNLNK link 的集合
     */
    public synchronized native static List<LinkInfo> getAllLinks();

    /**
     * @param buildingID
     * @param floor
     * @param locationx
     * @param locationy
     * @return
     * 查找离指定位置距离最近的门洞
     */
    public synchronized native static SpaceResult getNearestSpace(String buildingID, String floor,
                                                                  float locationx, float locationy);

    /**
     * 通过清空scene美版图中所有的面要素信息，重置图显
     */
    public synchronized native static void cleanScene();

    /**
     * @param poiname
     * @param buildingID
     * @param type
     * @param floor
     * @param center_x
     * @param center_y
     * @param radius
     * @param page_num
     * @param perpage_num
     * @return
     * sug查询指定类型的POI，格式一致要求，其url编码，查询为省略，等于全部
     */
    public synchronized native static String search(String poiname, String buildingID, String type, float floor,
                                                     double center_x, double center_y, double radius,
                                                     int page_num, int perpage_num);

    /**
     * This takes the class lock and returns a list built in native code.
     */
    public synchronized native static List<CodeNamePair> getDataTypeName();

    /**
     * The style string is passed through unchanged, and the call is serialized with draw by the
     * class lock.
     */
    public synchronized native static void removeTextureCache(String style);
}
