/*
 * Plain JUnit tests without Robolectric of MapUtils: the WGS-84 to GCJ-02 conversion and back, the
 * outOfChina bounds and the polygon area.
 */
package com.evvilia.maputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps2d.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

public class MapUtilsTest {

    @Test
    public void gcjRoundTripComesBackNearTheStartInsideChina() {
        assertFalse(MapUtils.outOfChina(39.9, 116.4));
        LatLng gcj = MapUtils.gps84_To_Gcj02(39.9, 116.4);
        // The offset in Beijing is a few hundred metres.
        assertTrue(Math.abs(gcj.longitude - 116.4) > 0.001);
        LatLng back = MapUtils.gcj_To_Gps84(gcj.latitude, gcj.longitude);
        // The round trip comes back within 0.0001 degrees, about 11 m of latitude.
        assertEquals(39.9, back.latitude, 0.0001);
        assertEquals(116.4, back.longitude, 0.0001);
    }

    @Test
    public void pointsOutsideChinaAreUnchanged() {
        // 48.85 N 2.35 E lies outside the bounds, so both conversions return the input exactly and
        // the delta is 0.
        assertTrue(MapUtils.outOfChina(48.85, 2.35));
        LatLng gcj = MapUtils.gps84_To_Gcj02(48.85, 2.35);
        assertEquals(48.85, gcj.latitude, 0);
        assertEquals(2.35, gcj.longitude, 0);
        LatLng gps = MapUtils.gcj_To_Gps84(48.85, 2.35);
        assertEquals(48.85, gps.latitude, 0);
        assertEquals(2.35, gps.longitude, 0);
    }

    @Test
    public void areaOfASquareAtTheEquator() {
        // 0.01 degrees a side at the equator: 1113.19 m each way.
        double side = 0.01 * 111319.49079327357;
        // At the equator both axes are 1113.19 m, so the area is about 1,239,200 m², and the
        // tolerance of 1e-4 allows about 124 m².
        assertEquals(side * side, MapUtils.getArea(Arrays.asList(new LatLng(0, 10),
                new LatLng(0, 10.01), new LatLng(0.01, 10.01), new LatLng(0.01, 10))), side * side * 1e-4);
    }
}
