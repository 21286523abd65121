/*
 * Loads a one-floor venue of two spaces, then opens an 800×600 surface centred between them at
 * (1030, 2000). It prints two coordinate conversions and the POIs of the current floor. It adds
 * two marks, hides one and prints their visibility flags. Last, it routes between the two space
 * centres and prints each floor segment.
 */
import com.qualatra.nimapapi.Route.RouteItem;
import com.qualatra.nimapapi.geometry.GeoPoint;
import com.qualatra.nimapapi.geometry.Mark;
import com.qualatra.nimapapi.geometry.POIInfoResult;
import com.qualatra.nimapapi.jni.JniUtil;

/**
 * Loads a small venue into the NIMap2D stand-in and prints what a few calls answer.
 */
public class MapExample {
    public static void main(String[] args) {
        // The venue text holds one record per newline. The printed result is 0 when the text is
        // accepted and -1 when it is refused, as the tests expect.
        System.out.println("loadMap: " + JniUtil.loadMap("building 1 Station station 0\nfloor 1 L1\n"
                + "space 11 1 1000 2000 15 shop Kiosk\nspace 12 1 1060 2000 20 gate Gate", null));
        JniUtil.init(800, 600);
        JniUtil.setMapCenter(1030, 2000);
        GeoPoint p = JniUtil.screen2WebMercator(500, 300);
        System.out.println("screen (500, 300): " + p.x + ", " + p.y);
        p = JniUtil.lonLat2WebMercator(116.4, 39.9);
        System.out.println("lon/lat (116.4, 39.9): " + p.x + ", " + p.y);
        for (POIInfoResult poi : JniUtil.getAllPOIs(JniUtil.getCurrentFloorNumber())) {
            System.out.println("POI " + poi.id + " " + poi.name);
        }
        JniUtil.addMark(new Mark(1, "me", 1000, 2000));
        JniUtil.addMark(new Mark(2, "gate", 1060, 2000));
        JniUtil.setMarkVisible(2, false);
        System.out.println("marks visible: " + JniUtil.getMarkVisible(1) + ", " + JniUtil.getMarkVisible(2));
        // The start and end are the two spaces' centres, 60 m apart on the same floor.
        for (RouteItem r : JniUtil.computeNaviPath(0, 1000, 2000, null, 0, 1060, 2000, null, false)) {
            System.out.println("route on floor " + r.floor + ": " + r.points.size() + " points, " + r.distance + " m");
        }
    }
}
