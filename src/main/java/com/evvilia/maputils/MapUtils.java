/*
 * Converts latitude/longitude points between two coordinate frames and measures polygon area.
 * gps84_To_Gcj02 and the private transform share one body. Inside the outOfChina box, transformLat
 * and transformLon give offsets, which are scaled to degrees by radii built from semiMajorAxis and
 * ee. gcj_To_Gps84 inverts this by reflecting the input through transform's result.
 */
package com.evvilia.maputils;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public class MapUtils {
	public static double semiMajorAxis = 6378245.0;
	public static double ee = 6.69342162296594323e-3;
	public static double pi = 3.14159265358979324;
	
	public static LatLng gps84_To_Gcj02(double latitude, double longitude) {
		if (outOfChina(latitude, longitude)) {
			return new LatLng(latitude, longitude);
		} else {
			// Offsets are measured from longitude 105, latitude 35, and both helpers take the
			// longitude offset first.
			double dLat = transformLat(longitude - 105.0, latitude - 35.0);
			double dLon = transformLon(longitude - 105.0, latitude - 35.0);
			double radLat = (float) (latitude / 180.0 * pi);

			double magic = Math.sin(radLat);
			magic = 1 - ee * magic * magic;
			double sqrtMagic = Math.sqrt((float) magic);

			// Dividing dLat by semiMajorAxis*(1-ee)/magic^1.5 and dLon by
			// semiMajorAxis/sqrt(magic)*cos(lat), each times pi/180, turns the offsets into
			// degrees, so the same offset yields more longitude degrees at higher latitudes.
			dLat = (dLat * 180.0)
					/ ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
			dLon = (dLon * 180.0)
					/ (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
			return new LatLng(latitude + dLat, longitude + dLon);
		}
	}

	/**
	 * One-step inverse: it returns the input minus the forward shift evaluated at the input
	 * itself, which lands close where the shift varies little between nearby points; points
	 * outside the box come back unchanged.
	 */
	public static LatLng gcj_To_Gps84(double latitude, double longitude) {
		LatLng gps = transform(latitude, longitude);
		return new LatLng(latitude * 2 - gps.latitude, longitude * 2 - gps.longitude);
	}

	private static LatLng transform(double latitude, double longitude) {
		if (outOfChina(latitude, longitude)) {
			return new LatLng(latitude, longitude);
		} else {
			double dLat = transformLat(longitude - 105.0, latitude - 35.0);
			double dLon = transformLon(longitude - 105.0, latitude - 35.0);
			double radLat = (float) (latitude / 180.0 * pi);

			double magic = Math.sin(radLat);
			magic = 1 - ee * magic * magic;
			double sqrtMagic = Math.sqrt((float) (magic));

			dLat = (dLat * 180.0)
					/ ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
			dLon = (dLon * 180.0)
					/ (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);

			return new LatLng(latitude + dLat, longitude + dLon);
		}
	}

	private static double transformLat(double x, double y) {
		double ret;

		ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2
				* Math.sqrt((float) (Math.abs(x)));

		ret += (20.0 * Math.sin((float) (6.0 * x * pi)) + 20.0 * Math
				.sin((float) (2.0 * x * pi))) * 2.0 / 3.0;

		ret += (20.0 * Math.sin((float) (y * pi)) + 40.0 * Math
				.sin((float) (y / 3.0 * pi))) * 2.0 / 3.0;
		ret += (160.0 * Math.sin((float) (y / 12.0 * pi)) + 320.0 * Math
				.sin((float) (y * pi / 30.0))) * 2.0 / 3.0;

		return ret;
	}

	private static double transformLon(double x, double y) {

		double ret;
		ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
				* Math.sqrt((float) (Math.abs(x)));

		ret += (20.0 * Math.sin((float) (6.0 * x * pi)) + 20.0 * Math
				.sin((float) (2.0 * x * pi))) * 2.0 / 3.0;

		ret += (20.0 * Math.sin((float) (x * pi)) + 40.0 * Math
				.sin((float) (x / 3.0 * pi))) * 2.0 / 3.0;

		ret += (150.0 * Math.sin((float) (x / 12.0 * pi)) + 300.0 * Math
				.sin((float) (x / 30.0 * pi))) * 2.0 / 3.0;

		return ret;
	}

	/**
	 * Applies the shoelace formula on a plane with x = k*cos(lat)*lon and y = k*lat, where k is
	 * 111319.49079327357 and each x uses its own point's latitude. For the lat/lon triangle
	 * (0,0),(0,1),(1,0) the terms are 0, k², 0, so the area is 0.5k²; fewer than three points
	 * returns 0.
	 */
	public static double getArea(List<LatLng> pointsList) {
		double area = 0;

		if (3 > pointsList.size()) {
			area = 0;
		} else {
			for (int i = 0; i < pointsList.size() - 1; i++) {
				LatLng pt1 = pointsList.get(i);
				LatLng pt2 = pointsList.get(i + 1);
				double x1 = 111319.49079327357 * Math.cos(pt1.latitude * 0.017453292519943295) * pt1.longitude;
				double y1 = 111319.49079327357 * pt1.latitude;
				double x2 = 111319.49079327357 * Math.cos(pt2.latitude * 0.017453292519943295) * pt2.longitude;
				double y2 = 111319.49079327357 * pt2.latitude;

				area += x1 * y2 - x2 * y1;
			}

			// Closes the ring from the last point back to the first; a list that already repeats
			// its first point only adds a zero term here.
			LatLng pt1 = pointsList.get(pointsList.size() - 1);
			LatLng pt2 = pointsList.get(0);
			double x1 = 111319.49079327357 * Math.cos(pt1.latitude * 0.017453292519943295) * pt1.longitude;
			double y1 = 111319.49079327357 * pt1.latitude;
			double x2 = 111319.49079327357 * Math.cos(pt2.latitude * 0.017453292519943295) * pt2.longitude;
			double y2 = 111319.49079327357 * pt2.latitude;

			area += x1 * y2 - x2 * y1;

			// abs makes clockwise and counter-clockwise orderings give the same positive area.
			area = 0.5d * Math.abs(area);
		}
		return area;
	}

	/**
	 * Both checks are strict, so points exactly on the box edges count as inside.
	 */
	public static boolean outOfChina(double lat, double lng) {

		if (lng < 72.004 || lng > 137.8347)
			return true;
		if (lat < 0.8293 || lat > 55.8271)
			return true;
		return false;
	}
	
}
