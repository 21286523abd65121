package com.qualatra.nimapapi.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualatra.nimapapi.geometry.GeoPoint;
import com.qualatra.nimapapi.geometry.LineString;
import com.qualatra.nimapapi.geometry.Mark;
import com.qualatra.nimapapi.map.HUDElementInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of JniUtil, run against the NIMap2D stand-in.
 */
public class JniUtilTest {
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
        assertEquals(0, JniUtil.loadMap(VENUE, null));
        JniUtil.init(800, 600);
        JniUtil.setScaleRange(0, Double.POSITIVE_INFINITY);
        JniUtil.setMapScaleAndCenter(1, 0, 0);
        JniUtil.rotate(0);
        JniUtil.clearOverLayer();
    }

    static void assertPoint(double x, double y, GeoPoint p) {
        assertEquals(x, p.x, 1e-6);
        assertEquals(y, p.y, 1e-6);
    }

    @Test
    public void loadsTheEngineAndNamesIt() {
        assertTrue(JniUtil.getSDKVersion().contains("NIMap2D"));
    }

    @Test
    public void geoDistanceIsGreatCircleMetres() {
        // one degree of longitude on the equator, and at 60 degrees north, on R = 6378137
        assertEquals(111319.5, JniUtil.getGeoDistance(0, 0, 1, 0), 1);
        assertEquals(55659.2, JniUtil.getGeoDistance(0, 60, 1, 60), 1);
    }

    @Test
    public void loadMapReadsTheVenueAndRefusesEmptyText() {
        // the venue's box starts at (90, 190): the origin of local Mercator
        assertPoint(10, 10, JniUtil.webMercator2LocalMercator(100, 200));
        assertEquals(0, JniUtil.importStyleFromJson("{}"));
        assertEquals(-1, JniUtil.importStyleFromJson(""));
        JniUtil.saveBuildingInfo();
        assertEquals(-1, JniUtil.loadMap("", null));
        assertPoint(100, 200, JniUtil.webMercator2LocalMercator(100, 200));
    }

    @Test
    public void surfaceSizePlacesTheMapCentre() {
        JniUtil.draw();
        assertPoint(400, 300, JniUtil.webMercator2Screen(0, 0));
        JniUtil.resize(200, 100);
        assertPoint(100, 50, JniUtil.webMercator2Screen(0, 0));
    }

    @Test
    public void conversionsRoundTripUnderRotation() {
        JniUtil.setMapScaleAndCenter(2, 1000, 2000);
        assertPoint(420, 300, JniUtil.webMercator2Screen(1010, 2000));
        assertPoint(400, 280, JniUtil.webMercator2Screen(1000, 2010));
        JniUtil.rotate(30);
        GeoPoint m = JniUtil.screen2WebMercator(123, 456);
        assertPoint(123, 456, JniUtil.webMercator2Screen(m.x, m.y));
        assertPoint(20037508.342789244, 0, JniUtil.lonLat2WebMercator(180, 0));
        GeoPoint w = JniUtil.lonLat2WebMercator(116.4, 39.9);
        assertPoint(116.4, 39.9, JniUtil.webMercator2LonLat(w.x, w.y));
        assertPoint(100, 200, JniUtil.localMercator2WebMercator(10, 10));
    }

    @Test
    public void viewPansRotatesAndZoomsWithinTheRange() {
        JniUtil.panView(10, -20);
        assertPoint(410, 280, JniUtil.webMercator2Screen(0, 0));
        GeoPoint p = JniUtil.screen2WebMercator(100, 100);
        JniUtil.rotateFromPoint(45, 100, 100);
        assertEquals(45, JniUtil.getRotateAngle(), 0);
        assertPoint(100, 100, JniUtil.webMercator2Screen(p.x, p.y));
        JniUtil.setMapCenter(5, 6);
        assertPoint(5, 6, JniUtil.getMapCenter());
        JniUtil.zoom(4);
        JniUtil.zoomByRatio(0.5f);
        assertEquals(2, JniUtil.getScale(), 1e-9);
        assertEquals(0.5, JniUtil.getPixelScale(), 1e-6);
        assertEquals(0.5, JniUtil.getAllPixelScale(), 1e-6);
        JniUtil.setScaleRange(1.5, 3);
        assertEquals(3, JniUtil.getMaxScale(), 0);
        JniUtil.setScale(10);
        assertEquals(3, JniUtil.getScale(), 0);
        JniUtil.zoomByRatio(0.1f);
        assertEquals(1.5, JniUtil.getMinScale(), 0);
        assertEquals(1.5, JniUtil.getScale(), 0);
        JniUtil.setScaleRange(0, 3);
        JniUtil.resetInitialZoomScale();
        assertEquals(1, JniUtil.getScale(), 0);
    }

    @Test
    public void drawingSettingsLeaveViewAndOverlaysAsTheyWere() {
        JniUtil.addMark(new Mark(1, "shop", 100, 200));
        JniUtil.setPOISize(2);
        JniUtil.setFontSize(14);
        JniUtil.setFontFile("/no/font.ttf");
        JniUtil.setShadowStyle(1, 1);
        JniUtil.setTextClipByCollide(true);
        JniUtil.setDPI(320);
        JniUtil.setMyMercatorLocation(1, 2);
        JniUtil.setMyCompassAngle(90);
        JniUtil.setShowLink(true);
        JniUtil.setCreateLink(true);
        JniUtil.configLanguageShow(true, false);
        JniUtil.highlight(new int[] {101}, "shop");
        JniUtil.unhighlight("shop");
        JniUtil.updateLogo(new int[] {101}, new String[] {"logo"});
        JniUtil.updateMark(1, 30, 5, 5, 0, 0, 16);
        JniUtil.addLinePoint(0, 10, 10);
        JniUtil.setAddLineEnd();
        JniUtil.removeTextureCache("style");
        JniUtil.resetNaviConfg(new int[] {1}, new int[] {2});
        assertPoint(0, 0, JniUtil.getMapCenter());
        assertEquals(1, JniUtil.getScale(), 0);
        assertEquals(0, JniUtil.getRotateAngle(), 0);
        assertEquals(1, JniUtil.getMarkVisible(1));
        assertNull(JniUtil.getLineString(0));
    }

    @Test
    public void compassIsKeptUntilReset() {
        assertNull(JniUtil.getCompassInfo());
        JniUtil.setCompassInfo(new HUDElementInfo(30, 40));
        HUDElementInfo c = JniUtil.getCompassInfo();
        assertEquals(30, c.x, 0);
        assertEquals(40, c.y, 0);
        JniUtil.resetCompass();
        assertNull(JniUtil.getCompassInfo());
    }

    @Test
    public void marksAreAddedShownAndRemoved() {
        JniUtil.addMark(new Mark(1, "shop", 100, 200));
        JniUtil.addMarkList(Arrays.asList(new Mark(2, "car", 0, 0), new Mark(3, "shop", 1, 1)));
        JniUtil.setMarkVisible(2, false);
        assertEquals(0, JniUtil.getMarkVisible(2));
        assertEquals(1, JniUtil.getMarkVisible(3));
        assertEquals(-1, JniUtil.getMarkVisible(9));
        JniUtil.setAllMarkVisible(false);
        assertEquals(0, JniUtil.getAllMarkVisible());
        assertEquals(0, JniUtil.getMarkVisible(1));
        JniUtil.deleteMarkByType("shop");
        assertEquals(-1, JniUtil.getMarkVisible(3));
        assertEquals(0, JniUtil.getMarkVisible(2));
        JniUtil.deleteMark(2);
        assertEquals(-1, JniUtil.getMarkVisible(2));
        JniUtil.addMarkList(Arrays.asList(new Mark(4, "car", 0, 0), new Mark(5, "shop", 1, 1)));
        JniUtil.deleteMarkByType("DATYPE");
        assertEquals(-1, JniUtil.getMarkVisible(4));
        assertEquals(-1, JniUtil.getMarkVisible(5));
    }

    @Test
    public void linesAreKeptShownAndRemoved() {
        LineString a = new LineString(1, Arrays.asList(new GeoPoint(0, 0), new GeoPoint(1, 1)));
        LineString b = new LineString(2, List.of(new GeoPoint(2, 2)));
        JniUtil.addLine(a);
        JniUtil.addLineList(List.of(b));
        assertSame(b, JniUtil.getLineString(2));
        JniUtil.setLineVisible(1, false);
        assertEquals(0, JniUtil.getLineVisible(1));
        assertEquals(1, JniUtil.getLineVisible(2));
        JniUtil.setAllLineVisible(false);
        assertEquals(0, JniUtil.getAllLineVisible());
        assertEquals(0, JniUtil.getLineVisible(2));
        JniUtil.deleteLine(1);
        assertNull(JniUtil.getLineString(1));
        JniUtil.addMark(new Mark(3, "shop", 0, 0));
        JniUtil.clearOverLayer();
        assertNull(JniUtil.getLineString(2));
        assertEquals(-1, JniUtil.getMarkVisible(3));
    }

    @Test
    public void classLockHoldsSynchronizedCallsOnly() throws Exception {
        Thread setter = new Thread(() -> JniUtil.setScale(3));
        FutureTask<Double> getter = new FutureTask<>(JniUtil::getScale);
        synchronized (JniUtil.class) {
            setter.start();
            while (setter.isAlive() && setter.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            assertEquals(Thread.State.BLOCKED, setter.getState());
            new Thread(getter).start();
            assertEquals(1, getter.get(5, TimeUnit.SECONDS), 0);
        }
        setter.join();
        assertEquals(3, JniUtil.getScale(), 0);
    }
}
