package com.qualatra.nimapapi.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The jobs of JniUtil, run against the NIMap2D stand-in.
 */
public class JniUtilTest {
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
}
