package com.dalmeza.util;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.dalmeza.Constants.Constants;
import com.dalmeza.R;
import com.dalmeza.logs.Log;
import com.dalmeza.model.Point;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class LocationUtils {

    public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    /**
     * Returns true if requesting location updates, otherwise returns false.
     *
     * @param context The {@link Context}.
     */
    public static boolean requestingLocationUpdates(Context context) {
        // Reads false until the flag has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    /**
     * Stores the location updates state in SharedPreferences.
     * @param requestingLocationUpdates The location updates state.
     */
    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }



    /**
     * Returns the {@code location} object as a human readable string.
     * @param location  The {@link Location}.
     */
    public static String getLocationText(Location location) {
        return location == null ? "Unknown location" :
                "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }

    public static String getLocationTitle(Context context) {
        return context.getString(R.string.location_updated,
                DateFormat.getDateTimeInstance().format(new Date()));
    }


    private static final double RADIUS			=	6372.8;
    private static final double MILE_PER_METER 	= 	0.000621371;
    /**
     * Returns meters. Callers such as isLocationInPath compare the result against meter
     * thresholds.
     */
    public static double distance(LatLng source, LatLng destination){

        return distance(source.latitude, source.longitude, destination.latitude, destination.longitude);
    }
    public static double distance(double latSource, double lngSource, double latDestination, double lngDestination) {
		/*  Formula to calculate orthodromic distance on a sphere */
        double lat1 = LocationUtils.deg2rad(latSource);
        double lat2 = LocationUtils.deg2rad(latDestination);
        double lon1 = LocationUtils.deg2rad(lngSource);
        double lon2 = LocationUtils.deg2rad(lngDestination);
        // Central angle converted to degrees, then to minutes of arc. Rounding can push the cosine
        // of two equal points just above 1, so it is capped there to keep acos from giving NaN.
        double dist =
                LocationUtils.rad2deg(Math.acos(Math.min(1.0,
                        Math.sin(lat1) * Math.sin(lat2) + (Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2))
                ))) * 60;

		/*
		 * dist is the orthodromic distance in minutes of arc. One minute
		 * of arc is one nautical mile, i.e. 1.1515 statute miles, which
		 * is then converted to meters.
		 */

        return (dist * 1.1515) / LocationUtils.MILE_PER_METER;
    }

    private static double deg2rad(double degrees) {
        return (degrees * Math.PI / 180.0);
    }

    private static double rad2deg(double radians) {
        return (radians * 180.0 / Math.PI);
    }
    public static boolean isLocationInPath(LatLng latLng, List<LatLng> mPopupPrevPoints) {

        // Starts at 100 m, so an empty list stays above the 50 m limit and returns false.
        double shortestDistance = 100;
        for (LatLng point :
                mPopupPrevPoints) {
            double dist = LocationUtils.distance(latLng,point);
            shortestDistance = dist < shortestDistance ? dist : shortestDistance;
        }
        return shortestDistance < 50;
    }

    public static boolean bearingsAreClose(double accumBearing) {
        // Uses the magnitude of the bearing, so −5 and 5 are treated alike.
        return (accumBearing < 0 ? accumBearing * -1 : accumBearing ) < Constants.BEARING_TOLERANCE;
    }

    public static boolean bearingsCloseTo180(double accumBearing) {
        // Both +180 and −180 count as opposite headings.
        double diff = (accumBearing < 0 ? accumBearing * -1 : accumBearing ) - 180;
        return (diff < 0 ? diff * -1 : diff ) < Constants.BEARING_TOLERANCE;
    }
    public static Location locationFromLatLng(LatLng latLng) {
        Location location = new Location("custom");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }
    public static LatLng latLngFromLocation(Location location) {
        return new LatLng (location.getLatitude(), location.getLongitude());
    }


    static float mybearing;

    /**
     * The heading compared is the static mybearing, not either argument, so it must be set before
     * calling. Near 0 the ±30° band wraps. For example, user 10 accepts bus < 40 or bus > 340.
     */
    public static boolean faceto(Location location2, Location location1) {
        int user = (int)mybearing;
        // bearingTo gives -180 to 180; it is brought to 0-360 like the user's heading.
        int bus = ((int)location2.bearingTo(location1) + 360) % 360;

        if (user<30){
            if (bus<user+30) {
                return true;
            }else{
                user = user+330;
                return bus > user;
            }
        }else if (user>330){
            if (bus > user-30) {
                return true;
            }else{
                user = user-330;
                return bus < user;
            }
        }else if(user==0){
            return bus >= 270 || bus <= 30;
        }else{
            int ans = Math.abs(user-bus);
            return ans <= 30;
        }
    }
    public static int meterToFoot(double meter){
        // Truncates: 10 m gives 32.8, returned as 32 ft.
        return  (int)(meter*3.28);
    }

    /**
     * Returns whole meters. A latitude change of 0.001° gives 6372.8 × 0.0000174533 × 1000 ≈ 111.
     */
    public static int haversine(double lat1, double lon1, double lat2, double lon2) {

        final double R = 6372.8; // In kilometers
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double a = Math.pow(Math.sin(dLat / 2),2) + Math.pow(Math.sin(dLon / 2),2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return (int) (R * c * 1000);
    }

    public static int findHeight(double x, double y, double z){
        // Degenerate or flat triangles (one side ≥ the sum of the others) return a height of 0.
        if(x + y <= z) return 0;
        // Calculate the semiperimeter
        double perimeter = (x + y + z)/2;

        if(perimeter <= Math.max(Math.max(x,y),z)) return 0;
        // calculate the area
        double area = Math.sqrt(perimeter * (perimeter - x) * (perimeter - y) * (perimeter - z));
        // calculate the height on side z
        double height = (area * 2)/z;
        return (int) height;
    }

    public static int bearing(double startLat, double startLng, double endLat, double endLng){

        double longitude1 = Math.toRadians(startLng);
        double longitude2 = Math.toRadians(endLng);
        double latitude1 = Math.toRadians(startLat);
        double latitude2 = Math.toRadians(endLat);
        double longDiff= longitude2-longitude1;
        double y= Math.sin(longDiff)*Math.cos(latitude2);
        double x=Math.cos(latitude1)*Math.sin(latitude2)-Math.sin(latitude1)*Math.cos(latitude2)*Math.cos(longDiff);

        // Degrees clockwise from north, 0 to 359.
        return (int)((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
    /**
     * Returns (index of the segment start or nearest point, getDistance of that point plus the
     * offset along the segment). Returns (−1, −1) for fewer than two points or on any exception.
     * If startAt leaves no segment, point 0 is returned.
     */
    public static Pair findLatestPoint(List<Point> mPoints, LatLng carPosition,int startAt,int threshold){
        int nearestPointDistance = 0;
        int upperLimit = -1;
        int lowestPointDistance = Integer.MAX_VALUE;
        int lowestHeight = Integer.MAX_VALUE;
        int distanceOnSegment = 0;
        int finalPoints = -1;

        try{
            if (mPoints.size() < 2) return Pair.create(-1, -1);

            for(int i = startAt; i < mPoints.size()-1; i++){

                Point nextPoint = mPoints.get(i+1);
                Point currentPoint = mPoints.get(i);

                int sidec = haversine(currentPoint.getLatLng().latitude, currentPoint.getLatLng().longitude, nextPoint.getLatLng().latitude, nextPoint.getLatLng().longitude); //dist b/w adj 2 points
                int sidea = haversine(currentPoint.getLatLng().latitude, currentPoint.getLatLng().longitude, carPosition.latitude, carPosition.longitude); // dist b\w a = bus and current point
                int sideb = haversine(carPosition.latitude, carPosition.longitude, nextPoint.getLatLng().latitude, nextPoint.getLatLng().longitude);  //dist between  bus and next point

                double tempAngle1 = fineAngleFromSides(sideb,sidea,sidec);
                double tempAngle2 = fineAngleFromSides(sidea,sideb,sidec);

                int tempLength = sidea; //distance between bus and current point
                if(sidea < lowestPointDistance){
                    nearestPointDistance = i;
                    lowestPointDistance = tempLength;
                }
                // An angle above 80° at either end means the bus projects outside this segment, so
                // the segment gives no perpendicular match.
                if(tempAngle1 > 80 || tempAngle2 > 80){
                    continue;
                }else{
                    // The bus lies alongside this segment, so the triangle height is its perpendicular distance
                    int tempHeight = findHeight(sideb,sidea,sidec);
                    //find the shortest height to a triangle which is the perpendicular distance
                    if(tempHeight < lowestHeight || (tempHeight == lowestHeight && nearestPointDistance == i))   // if this triangle height is smaller than the previous small triangle
                    {
                        // Pythagoras on the bus-to-start distance. Sidea 50 and height 30 give 40
                        // m from the current point.
                        distanceOnSegment = (int)Math.sqrt(tempLength*tempLength - tempHeight*tempHeight); //calculate the distance from the current point along the seg
                        lowestHeight = tempHeight;
                        // A height below the threshold is taken as on the route, and the search
                        // stops at the first such segment.
                        if(tempHeight == 0 || tempHeight < threshold){
                            upperLimit = i;  //since it's found with the bigger threshold distance
                            break;
                        }
                        else{
                            upperLimit = i;  //these points should be stored if just using a low threshold
                        }
                    }
                }
            }
            // A segment is used only if its perpendicular distance beats the nearest single point.
            // Otherwise the result falls back to that point.
            if(upperLimit != -1 && lowestHeight < lowestPointDistance){  //the segment is closer than the nearest single point
                finalPoints = mPoints.get(upperLimit).getDistance() + distanceOnSegment;
            }
            else{
                finalPoints = mPoints.get(nearestPointDistance).getDistance();
                upperLimit = nearestPointDistance;
            }

            Log.e("LocationUtils" + "findLatestPoint", "no points " +  "distanceFromStart " + finalPoints);
            return Pair.create(upperLimit, finalPoints);
        }
        catch(Exception e){
            Log.e("LocationUtils" + "findLatestPoint", "no points " + "updateBusLocation", e);
            return Pair.create(-1, -1);
        }
    }
    /**
     * Same search as findLatestPoint, but with a 90° cutoff and one wrap to the route start.
     * Nothing is caught here, so an empty list fails at get(0).
     */
    public static Pair<Integer , Integer> findPointAndDistance(List<Point> mPoints, LatLng carPosition,int startAt,int threshold){
        int nearestPointDistance = 0;
        int upperLimit = -1;
        int lowestPointDistance = Integer.MAX_VALUE;
        int lowestHeight = Integer.MAX_VALUE;
        int distanceOnSegment = 0;
        int finalPoints = -1;
        boolean reachEnd = false;

        int templength, sidea, sideb,sidec,tempHeight=0;
        double tempAngle1, tempAngle2;

        int nextIndex;
        for(int i = startAt; i < mPoints.size()-1; i = nextIndex){

            int j = i + 1;
            nextIndex = j;
            // On the last segment, the next step restarts at index 0. The second time the last
            // segment is reached, the loop stops before measuring it.
            if(j > mPoints.size()-2){
                if(reachEnd) break;
                else {
                    // after the last segment, continue once more from the start of the route
                    nextIndex = 0;
                    reachEnd = true;
                }
            }

            Point nextPoint = mPoints.get(j);
            Point currentPoint = mPoints.get(i);

            sidec = haversine(currentPoint.getLatLng().latitude, currentPoint.getLatLng().longitude, nextPoint.getLatLng().latitude, nextPoint.getLatLng().longitude); //dist b/w adj 2 points
            sidea = haversine(currentPoint.getLatLng().latitude, currentPoint.getLatLng().longitude, carPosition.latitude, carPosition.longitude); // dist b\w a = bus and current point
            sideb = haversine(carPosition.latitude, carPosition.longitude, nextPoint.getLatLng().latitude, nextPoint.getLatLng().longitude);  //dist between  bus and next point

            tempAngle1 = fineAngleFromSides(sideb,sidea,sidec);
            tempAngle2 = fineAngleFromSides(sidea,sideb,sidec);

            templength = sidea; //distance between bus and current point
            if(sidea < lowestPointDistance){
                nearestPointDistance = i;
                lowestPointDistance = templength;
            }
            if(tempAngle1 > 90 || tempAngle2 > 90){
                // continue still runs the loop update, so a skipped segment follows the wrap set
                // above.
                continue;
            }else{
                // The bus lies alongside this segment, so the triangle height is its perpendicular distance
                tempHeight = findHeight(sideb,sidea,sidec);
                //find the shortest height to a triangle which is the perpendicular distance
                if(tempHeight < lowestHeight || (tempHeight == lowestHeight && nearestPointDistance == i))   // if this triangle height is smaller than the previous small triangle
                {
                    distanceOnSegment = (int)Math.sqrt(templength*templength - tempHeight*tempHeight); //calculate the distance from the current point along the seg
                    lowestHeight = tempHeight;
                    if(tempHeight == 0 || tempHeight < threshold){
                        upperLimit = i;  //since it's found with the bigger threshold distance
                        break;
                    }
                    else{
                        upperLimit = i;  //these points should be stored if just using a low threshold
                    }
                }
            }
        }
        if(upperLimit != -1 && lowestHeight < lowestPointDistance){  //the segment is closer than the nearest single point

            finalPoints = mPoints.get(upperLimit).getDistance() + distanceOnSegment;
        }
        else{
            finalPoints = mPoints.get(nearestPointDistance).getDistance();
            upperLimit = nearestPointDistance;
        }
        return Pair.create(upperLimit, finalPoints);
    }


    // Angle in degrees opposite to sidea (law of cosines)
    private static double fineAngleFromSides(int sidea, int sideb, int sidec) {
        // The sides are rounded to whole meters and may break the triangle inequality. The cosine
        // is therefore clamped to [−1, 1] to keep acos from returning NaN.
        double angle = (sideb*sideb + sidec*sidec - sidea*sidea) / (sideb * 2.0 * sidec);
        return Math.toDegrees(Math.acos(angle < -1.0 ? -1.0 : angle>1.0 ? 1.0 : angle));
    }
}
