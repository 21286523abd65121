/*
 * Checks the map API's static calls against one fixed venue: one building, two floors, two type
 * records, five circular spaces and two links. Before every test the venue is reloaded and the
 * surface, scale range, scale, centre, rotation and overlays are reset, so no test inherits state
 * from another. Most assertions pin worked numbers, such as screen positions at scale 1 around the
 * origin, distances between space centres, and filters that only consider the current floor.
 */
package com.qualatra.nimapapi.jni;

import static com.qualatra.nimapapi.jni.JniUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualatra.nimapapi.Route.RouteItem;
import com.qualatra.nimapapi.geometry.GeoPoint;
import com.qualatra.nimapapi.geometry.LineString;
import com.qualatra.nimapapi.geometry.Mark;
import com.qualatra.nimapapi.geometry.SpaceResult;
import com.qualatra.nimapapi.map.HUDElementInfo;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * JniUtil's calls, run against the NIMap2D stand-in.
 */
public class JniUtilTest {
    /**
     * Fields by position, as the expectations read them. A space is id, floor, centre x, centre y,
     * radius in metres, type code and name. A link is id, floor, then its start and end x and y.
     * Space 104 alone has the exclusion code, and 201 alone lies on floor 2.
     */
    static final String VENUE = String.join("\n",
            "building 7 Mall mall 15",
            "floor 1 F1",
            "floor 2 F2",
            "type shop Shop",
            "type stair Stair",
            "space 101 1 100 200 10 shop Cafe",
            "space 102 1 150 200 10 shop Bakery",
            "space 103 1 100 250 5 stair StairA",
            "space 104 1 150 250 8 exclusion Vault",
            "space 201 2 120 220 10 shop Books",
            "link 1 1 100 200 150 200",
            "link 2 2 100 200 100 260");

    @Before
    public void reset() {
        assertEquals(0, loadMap(VENUE, null));
        init(800, 600);
        // The range is widened before the scale is set, so a narrow range left by an earlier test
        // cannot clamp the scale of 1.
        setScaleRange(0, Double.POSITIVE_INFINITY);
        // Scale 1 centred on (0, 0) on 800×600 puts Web Mercator (0, 0) at screen (400, 300).
        setMapScaleAndCenter(1, 0, 0);
        rotate(0);
        clearOverLayer();
    }

    /**
     * Both coordinates are compared within 1e-6, because the conversions are floating-point.
     */
    static void assertPoint(double x, double y, GeoPoint p) {
        assertEquals(x, p.x, 1e-6);
        assertEquals(y, p.y, 1e-6);
    }

    @Test
    public void loadsTheEngineAndNamesIt() {
        assertTrue(getSDKVersion().contains("NIMap2D"));
    }

    @Test
    public void geoDistanceIsGreatCircleMetres() {
        // one degree of longitude at 60 degrees north, on R = 6378137
        assertEquals(55659.2, getGeoDistance(0, 60, 1, 60), 1);
    }

    /**
     * Local Mercator subtracts the box's lower corner (90, 190), which is Cafe's centre minus its
     * radius, 100 − 10 and 200 − 10.
     */
    @Test
    public void loadMapReadsTheVenueAndRefusesEmptyText() {
        // the venue's box starts at (90, 190): the origin of local Mercator
        assertPoint(10, 10, webMercator2LocalMercator(100, 200));
        assertEquals(0, importStyleFromJson("{}"));
        assertEquals(-1, importStyleFromJson(""));
        saveBuildingInfo();
        // After a refused load, local and Web Mercator are expected to coincide again.
        assertEquals(-1, loadMap("", null));
        assertPoint(100, 200, webMercator2LocalMercator(100, 200));
    }

    @Test
    public void surfaceSizePlacesTheMapCentre() {
        draw();
        assertPoint(400, 300, webMercator2Screen(0, 0));
        // The centre stays at the middle of the surface, and half of 200 by 100 is (100, 50).
        resize(200, 100);
        assertPoint(100, 50, webMercator2Screen(0, 0));
    }

    @Test
    public void conversionsRoundTripUnderRotation() {
        setMapScaleAndCenter(2, 1000, 2000);
        // At scale 2, 10 m east is 20 pixels right. 10 m north is 20 pixels up, because screen y
        // grows downward.
        assertPoint(420, 300, webMercator2Screen(1010, 2000));
        assertPoint(400, 280, webMercator2Screen(1000, 2010));
        // The conversions must still invert each other under rotation, so screen to Mercator and
        // back returns (123, 456).
        rotate(30);
        GeoPoint m = screen2WebMercator(123, 456);
        assertPoint(123, 456, webMercator2Screen(m.x, m.y));
        // Longitude 180 on the equator is π × 6378137 metres.
        assertPoint(20037508.342789244, 0, lonLat2WebMercator(180, 0));
        GeoPoint w = lonLat2WebMercator(116.4, 39.9);
        assertPoint(116.4, 39.9, webMercator2LonLat(w.x, w.y));
        assertPoint(100, 200, localMercator2WebMercator(10, 10));
    }

    @Test
    public void viewPansRotatesAndZoomsWithinTheRange() {
        panView(10, -20);
        // Panning shifts the map by pixels: the origin moves from (400, 300) by (10, −20).
        assertPoint(410, 280, webMercator2Screen(0, 0));
        GeoPoint p = screen2WebMercator(100, 100);
        // The Mercator point p under (100, 100) must stay under that pixel after the rotation.
        rotateFromPoint(45, 100, 100);
        assertEquals(45, getRotateAngle(), 0);
        assertPoint(100, 100, webMercator2Screen(p.x, p.y));
        setMapCenter(5, 6);
        assertPoint(5, 6, getMapCenter());
        zoom(4);
        zoomByRatio(0.5f);
        assertEquals(0.5, getPixelScale(), 1e-6);
        assertEquals(0.5, getAllPixelScale(), 1e-6);
        resetInitialZoomScale();
        assertEquals(1, getScale(), 0);
        // With the range [1.5, 3], setScale(10) clamps to 3. zoomByRatio(0.1) from 3 would give
        // 0.3, which clamps to 1.5.
        setScaleRange(1.5, 3);
        assertEquals(3, getMaxScale(), 0);
        setScale(10);
        assertEquals(3, getScale(), 0);
        zoomByRatio(0.1f);
        assertEquals(1.5, getMinScale(), 0);
        assertEquals(1.5, getScale(), 0);
    }

    @Test
    public void drawingSettingsLeaveViewAndOverlaysAsTheyWere() {
        // A mark is added first so the end can show that the settings leave its visibility at 1.
        addMark(new Mark(1, "shop", 100, 200));
        setPOISize(2);
        setFontSize(14);
        setFontFile("/no/font.ttf");
        setShadowStyle(1, 1);
        setTextClipByCollide(true);
        setDPI(320);
        setMyMercatorLocation(1, 2);
        setMyCompassAngle(90);
        setShowLink(true);
        setCreateLink(true);
        configLanguageShow(true, false);
        highlight(new int[] {101}, "shop");
        unhighlight("shop");
        updateLogo(new int[] {101}, new String[] {"logo"});
        updateMark(1, 30, 5, 5, 0, 0, 16);
        addLinePoint(0, 10, 10);
        setAddLineEnd();
        removeTextureCache("style");
        resetNaviConfg(new int[] {1}, new int[] {2});
        assertPoint(0, 0, getMapCenter());
        assertEquals(1, getScale(), 0);
        assertEquals(0, getRotateAngle(), 0);
        assertEquals(1, getMarkVisible(1));
        // The line points added under id 0 are not expected to form a line that getLineString can
        // return.
        assertNull(getLineString(0));
    }

    @Test
    public void compassIsKeptUntilReset() {
        // The compass reads null until it is set, returns the values as set, and reads null again
        // after resetCompass.
        assertNull(getCompassInfo());
        setCompassInfo(new HUDElementInfo(30, 40));
        HUDElementInfo c = getCompassInfo();
        assertEquals(30, c.x, 0);
        assertEquals(40, c.y, 0);
        resetCompass();
        assertNull(getCompassInfo());
    }

    @Test
    public void marksAreAddedShownAndRemoved() {
        addMark(new Mark(1, "shop", 100, 200));
        addMarkList(List.of(new Mark(2, "car", 0, 0), new Mark(3, "shop", 1, 1), new Mark(4, "car", 2, 2)));
        setMarkVisible(2, false);
        // Visibility reads 1 for shown, 0 for hidden and -1 for an unknown id such as 9.
        assertEquals(0, getMarkVisible(2));
        assertEquals(1, getMarkVisible(3));
        assertEquals(-1, getMarkVisible(9));
        setAllMarkVisible(false);
        assertEquals(0, getAllMarkVisible());
        assertEquals(0, getMarkVisible(1));
        // This removes marks 1 and 3, the two with source shop.
        deleteMarkByType("shop");
        assertEquals(-1, getMarkVisible(3));
        deleteMark(2);
        assertEquals(-1, getMarkVisible(2));
        // Mark 4 stays hidden after the others are deleted.
        assertEquals(0, getMarkVisible(4));
        // Mark 4's source is car, yet this call is expected to remove it.
        deleteMarkByType("DATYPE");
        assertEquals(-1, getMarkVisible(4));
    }

    @Test
    public void linesAreKeptShownAndRemoved() {
        LineString a = new LineString(1, List.of(new GeoPoint(0, 0), new GeoPoint(1, 1)));
        LineString b = new LineString(2, List.of(new GeoPoint(2, 2)));
        addLine(a);
        addLineList(List.of(b));
        // The stored object itself comes back, not a copy.
        assertSame(b, getLineString(2));
        setLineVisible(1, false);
        assertEquals(0, getLineVisible(1));
        assertEquals(1, getLineVisible(2));
        setAllLineVisible(false);
        assertEquals(0, getAllLineVisible());
        assertEquals(0, getLineVisible(2));
        deleteLine(1);
        assertNull(getLineString(1));
        addMark(new Mark(3, "shop", 0, 0));
        // Lines and marks are cleared together.
        clearOverLayer();
        assertNull(getLineString(2));
        assertEquals(-1, getMarkVisible(3));
    }

    @Test
    public void buildingAndFloorsComeFromTheVenue() {
        assertEquals(7, getCurrentBuildingID());
        assertEquals("Mall", getCurrentBuildingName());
        assertEquals("mall", getCurrentBuildingType());
        setCurrentBuildingInitialAngle(20);
        assertEquals(20, getCurrentBuildingAngle(), 0);
        assertEquals(2, getFloorCount());
        assertEquals("F2", getFloorNameByIndex(1));
        assertEquals("F2", getFloorNameByNumber(2));
        // An unknown floor name yields NaN, and switching to it leaves F1 current.
        assertTrue(Float.isNaN(getFloorNumberByName("B9")));
        switchFloor("B9");
        assertEquals("F1", getCurrentFloorName());
        switchFloor("F2");
        assertEquals(2, getCurrentFloorNumber(), 0);
        // Switching scene returns to floor 1 and centres on the box: ((90 + 160) / 2, (190 + 258)
        // / 2) = (125, 224).
        switchScene(7);
        assertEquals(1, getFloorNumberByName(getCurrentFloorName()), 0);
        assertPoint(125, 224, getMapCenter());
        // The box spans centre ± radius over the spaces on both floors. Its top of 258 is Vault's
        // 250 + 8, and the link end at y 260 is not counted.
        assertArrayEquals(new double[] {90, 190, 160, 258}, getSceneBoundingBox(), 0);
        assertTrue(isInFloor("7", 100, 200));
        assertFalse(isInFloor("8", 100, 200));
        assertFalse(isInFloor("7", 0, 0));
        cleanScene();
        assertNull(getSceneBoundingBox());
        // cleanScene drops the box but keeps the floors. Only unloadScene empties them.
        assertEquals(2, getFloorCount());
        unloadScene(7);
        assertEquals(0, getFloorCount());
    }

    @Test
    public void spacesAndPoisAnswerFromTheVenue() {
        SpaceResult s = getSpaceInfoByID(102);
        assertEquals("Bakery", s.name);
        assertPoint(150, 200, s.center);
        assertNull(getSpaceInfoByID(999));
        updateSpaceAttr(101, "Open", "logo", "", "shop");
        assertEquals("Open", getPOIInfoByID(101).content);
        // Spaces without content read back an empty string, not null.
        assertEquals("", getPOIInfoByID(102).content);
        // Codes are matched across both floors in id order.
        assertEquals(List.of(101, 102, 201), getSpaceIDsByCode("shop"));
        assertEquals(4, getAllSpaces(1).size());
        assertEquals("Books", getAllPOIs(2).get(0).name);
        assertEquals("F2", getFloorInfo(2).name);
        assertNull(getFloorInfo(5));
        // From (140, 205), Bakery is about 11.2 m away, Cafe 40.3 m, Vault 46.1 m and StairA 60.2
        // m.
        assertEquals(102, getNearestSpace("7", "F1", 140, 205).id);
        assertPoint(100, 250, getSpaceCenter(103));
        // At scale 1, centring on Vault puts it at screen (400, 300), so pixel x 412 lies 12 m
        // east of it.
        setSpaceCenter(104, true);
        assertPoint(150, 250, getMapCenter());
        // 12 pixels right of Vault's centre: outside its 8 m disc, inside once widened by 5
        assertNull(pickModel(412, 300, 0, "7"));
        assertEquals(104, pickModel(412, 300, 5, "7").id);
    }

    @Test
    public void linksAndSpatialTestsKeepToTheCurrentFloor() {
        assertPoint(100, 260, getAllLinks().get(1).end);
        // Link 2 passes 1 m away but lies on floor 2. Link 1, 30 m away, is returned because only
        // floor F1 is searched.
        assertEquals(1, getNearestLink(101, 230, "7").id);
        // (150, 255) is 5 m from Vault's centre, which is inside its 8 m radius.
        assertTrue(isInExclusionSpace(150, 255, "7"));
        assertFalse(isInExclusionSpace(100, 200, "7"));
        // The distance is measured to StairA's centre (100, 250). The result is -1 once the
        // current floor has no stair.
        assertEquals(10, getNearestStairDistance(100, 240, "7"), 1e-6);
        switchFloor("F2");
        assertEquals(-1, getNearestStairDistance(100, 240, "7"), 0);
        List<GeoPoint> square = List.of(new GeoPoint(0, 0), new GeoPoint(2, 0), new GeoPoint(2, 2), new GeoPoint(0, 2));
        assertTrue(isPointInPolygon(1, 1, square));
        assertFalse(isPointInPolygon(3, 1, square));
    }

    @Test
    public void routeRunsFromStartToEndUntilCleared() {
        // The path goes from (100, 200) to (130, 240), a step of 30 by 40, so 50 m. Point 1 is the
        // end.
        RouteItem r = computeNaviPath(0, 100, 200, new int[] {101}, 0, 130, 240, new int[] {104}, false).get(0);
        assertEquals(1, r.floor, 0);
        assertPoint(130, 240, r.points.get(1));
        assertEquals(50, r.distance, 1e-9);
        // (115, 224) lies 2.4 m off the route
        assertEquals(1, isRouteWithin(115, 224, 0, 3));
        // Crossing (15, 24) from the start with the unit direction (0.6, 0.8) gives 15·0.8 −
        // 24·0.6 = −2.4.
        assertEquals(0, isRouteWithin(115, 224, 0, 2));
        assertEquals(5, computeNaviPathEx(0, 0, 0, 0, 3, 4, "104", false).get(0).distance, 1e-9);
        clearRoute();
        // (1, 1) lies 0.2 m from the last path (0, 0)–(3, 4), so this 0 shows the route is gone.
        assertEquals(0, isRouteWithin(1, 1, 0, 3));
    }

    @Test
    public void searchFiltersAndPagesTheFloor() {
        assertEquals("[{\"id\":102,\"name\":\"Bakery\"}]", search("Bak%65", "7", "", 1, 0, 0, 0, 1, 10));
        assertEquals("[{\"id\":103,\"name\":\"StairA\"}]", search("", "7", "stair", 1, 0, 0, 0, 1, 10));
        // Centre (150, 240) with radius 15 keeps only Vault at 10 m. Bakery is 40 m away and
        // StairA about 51 m.
        assertEquals("[{\"id\":104,\"name\":\"Vault\"}]", search("", "7", "", 1, 150, 240, 15, 1, 10));
        // Page 2 of size 3 holds the fourth of floor 1's four spaces, so pages count from 1.
        assertEquals("[{\"id\":104,\"name\":\"Vault\"}]", search("", "7", "", 1, 0, 0, 0, 2, 3));
    }

    @Test
    public void dataTypesAreTheVenuesTypes() {
        // The two type records come back in text order.
        assertEquals(2, getDataTypeName().size());
        assertEquals("Stair", getDataTypeName().get(1).name);
    }

    @Test
    public void classLockHoldsSynchronizedCallsOnly() throws Exception {
        Thread setter = new Thread(() -> setScale(3));
        FutureTask<Double> getter = new FutureTask<>(JniUtil::getScale);
        synchronized (JniUtil.class) {
            setter.start();
            // The loop waits until the setter blocks on the class monitor. isAlive ends the wait
            // if the setter finishes first.
            while (setter.isAlive() && setter.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            assertEquals(Thread.State.BLOCKED, setter.getState());
            new Thread(getter).start();
            // getScale must answer while the monitor is held, returning the old 1. The timeout
            // fails the test instead of hanging it.
            assertEquals(1, getter.get(5, TimeUnit.SECONDS), 0);
        }
        // Leaving the synchronized block lets the setter finish, so the scale then reads 3.
        setter.join();
        assertEquals(3, getScale(), 0);
    }
}
