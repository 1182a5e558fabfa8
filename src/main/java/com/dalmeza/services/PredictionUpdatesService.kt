package com.dalmeza.services

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dalmeza.logs.Log
import com.dalmeza.model.PredictionInfo
import com.dalmeza.model.UpdatedPredictionInfo
import com.dalmeza.model.Vehicle
import com.dalmeza.util.LocationUtils
import java.util.Calendar

class PredictionUpdatesService {
    /**
     * Keyed by routeId and read when merging an update; an entry found here is mutated in place,
     * so the changes persist on the stored Vehicle between calls.
     */
    var activeRouteVehicles = mutableMapOf<String, Vehicle>()
    /**
     * While null, predictionLocation uses the passed vehicle untouched and has no tripId, so it
     * returns the zeroed PredictionInfo.
     */
    var updatedPredictionInfo: UpdatedPredictionInfo? = null
    /**
     * Distance of the last full prediction; it caps how far a snapped distance may jump ahead on
     * the next call.
     */
    var previousDistanceFromStart = 0.0

    companion object {
        private val TAG: String = PredictionUpdatesService::class.java.simpleName
    }

    /**
     * Return current prediction data based on the most recent location of the vehicle.
     */
    fun predictionLocation(vehicle: Vehicle): PredictionInfo {
        // With an update present, the vehicle's distance, timestamp, actual arrivals and nextStop
        // are overwritten from it before predicting.
        val currentVehicle = this.updatedPredictionInfo?.let {
            val routeVehicle = activeRouteVehicles[it.routeId] ?: vehicle
            routeVehicle.distanceFromStart = it.distanceFromStart
            val location = LocationUtils.findLatestPoint(
                routeVehicle.points, it.location, 0, 25
            )
            // Any non-Int second component falls back to distance 0.
            val baseDistanceFromStart = location.second as? Int ?: 0
            // The snapped distance is accepted only if it is less than 1000 ahead of the previous
            // prediction. With previous 2000, a snap to 2900 is used, while 3100 keeps the
            // update's own distanceFromStart.
            if ((previousDistanceFromStart + 1000) > baseDistanceFromStart) {
                routeVehicle.distanceFromStart = baseDistanceFromStart
            }
            routeVehicle.nextStop = findNextStop(routeVehicle, baseDistanceFromStart)["next_stop"].toString()
            val nextIndex = it.nextIndex
            val actual = routeVehicle.actual
            // When the update points past a stop whose arrival slot is still 0, that slot is
            // stamped with the current seconds since midnight. The bounds check keeps nextIndex -
            // 1 inside the array.
            if (nextIndex != null && actual != null) {
                if (nextIndex > 0 && nextIndex < actual.size) {
                    if (actual[nextIndex - 1] == 0) {
                        routeVehicle.actual?.set(nextIndex - 1, secondsSinceMidnight().toInt())
                    }
                }
            }
            routeVehicle.timestamp = it.timestamp
            // An actual list carried by the update replaces the whole array.
            it.actual?.let { itActual -> routeVehicle.actual = itActual.toTypedArray() }
            // Missing nextStop becomes "-1", which toInt later parses to -1.
            routeVehicle.nextStop = it.nextStop ?: "-1"
            routeVehicle
        } ?: vehicle
        // Epoch seconds; predictDistance subtracts vehicle.timestamp from this, so that timestamp
        // must also be in seconds.
        val currentTimeStamps = Calendar.getInstance().timeInMillis / 1000L
        val currentPrediction = predictTrip(currentVehicle, currentTimeStamps)
        val distanceFromStart = currentPrediction["distance_from_start"].toString().toDouble()
        val tripId: String? = updatedPredictionInfo?.tripId
        val routeId: String = currentVehicle.routeId
        val vehicleId = currentVehicle.vehicleId.toString()
        val shapeId: String? = currentVehicle.shapeId
        val lat: Double? = (currentPrediction["future_location"] as? MutableMap<*, *>)?.get("lat") as? Double
        val lon: Double? = (currentPrediction["future_location"] as? MutableMap<*, *>)?.get("lon") as? Double
        // A real result needs a tripId, a shapeId and a future_location map with Double lat and
        // lon; only then is previousDistanceFromStart advanced.
        if (tripId != null && shapeId != null) {
            if (currentPrediction["future_location"] is MutableMap<*, *> && lat != null && lon != null) {
                previousDistanceFromStart = distanceFromStart
                return PredictionInfo(
                    distanceFromStart,
                    currentVehicle.timestamp,
                    lat,
                    lon,
                    currentVehicle.nextStop?.toInt() ?: -1,
                    routeId,
                    vehicleId
                )
            }
        }
        return PredictionInfo(0.0, 0, 0.0, 0.0, -1, "", "")
    }

    /**
     * Seconds elapsed since midnight of the current day.
     */
    fun secondsSinceMidnight(): Long {
        val cal = Calendar.getInstance()
        val currentTimeStamp = cal.timeInMillis
        // The same Calendar is truncated to midnight in the default time zone, so the difference
        // is today's elapsed seconds, e.g. 08:30:15 gives 30615.
        cal[Calendar.HOUR_OF_DAY] = 0 //set hours to zero
        cal[Calendar.MINUTE] = 0 // set minutes to zero
        cal[Calendar.SECOND] = 0 //set seconds to zero
        cal[Calendar.MILLISECOND] = 0 //set millis to zero
        val timeStamps = cal.timeInMillis
        return (currentTimeStamp - timeStamps) / 1000L
    }

    /**
     * Use predicted distance from starting point to predict the future location.
     * Use this information to get updated prediction of next stop.
     */
    fun predictTrip(vehicle: Vehicle, timestamp: Long): Map<String, Any> {
        // These defaults are overwritten below; putAll also carries the speed values from
        // predictDistance into the result.
        val prediction = mutableMapOf<String, Any>(
            "distance_from_start" to 0,
            "next_stop" to HashMap<String, Any>(),
            "timestamp" to timestamp
        )
        val predictDistance = predictDistance(vehicle, timestamp)
        prediction.putAll(predictDistance)
        val distanceFromStart = predictDistance["distance_from_start"].toString().toDouble()
        prediction["distance_from_start"] = distanceFromStart
        Log.d(TAG, "Vehicle distance from start: : $distanceFromStart meters")
        // Truncated to whole meters for stop and point lookups, e.g. 1234.9 becomes 1234.
        val distance = distanceFromStart.toInt()
        prediction["next_stop"] = findNextStop(vehicle, distance)
        prediction["future_location"] = predictLocation(vehicle, distance)
        return prediction
    }

    /**
     * Use time difference since last updated point to calculate an updated distance with virtual speed.
     */
    private fun predictDistance(vehicle: Vehicle, timeStamps: Long): Map<String, Any> {
        val prediction = mutableMapOf<String, Any>(
            "segment_speed" to 0,
            "latest_speed" to 0,
            "previous_speed" to 0
        )
        // Negative if the vehicle's timestamp is later than the given time.
        var seconds = timeStamps - vehicle.timestamp
        Log.d(TAG, "Seconds since vehicle sent information : $seconds")
        val latestInfo = actualHeadway(vehicle)
        val latestHeadwayTime = latestInfo["actual_headway"].toString().toDouble()
        val nextStopDistance = getNextStopDistance(vehicle)
        // Scheduled time of the next stop minus the interpolated time for the current position. If
        // this is negative, both values become 0, and the check at the end then sets the distance
        // to the next stop's distance.
        var timeBeforeArrival = getNextStopTime(vehicle) - latestHeadwayTime
        if (timeBeforeArrival < 0) {
            seconds = 0
            timeBeforeArrival = 0.0
        }
        val distanceFromBase = vehicle.distanceFromStart?.toDouble() ?: 0.0
        val segmentSpeed = latestInfo["segment_speed"].toString().toDouble()
        prediction["segment_speed"] = segmentSpeed
        // Speed precedence: segment speed within 0..30, else 10. A latest_speed strictly between 0
        // and 40 overrides it, and a positive recorded speed at the previous stop, capped at 30,
        // overrides both.
        var speed = if (segmentSpeed in 0.0 .. 30.0) {
            segmentSpeed
        } else {
            10.0
        }
        // actualHeadway's map has no latest_speed entry, so this falls back to the speed already
        // chosen.
        val latestSpeed = if (latestInfo["latest_speed"] != null) {
            latestInfo["latest_speed"].toString().toDouble()
        } else speed
        prediction["latest_speed"] = latestSpeed
        speed = if (latestSpeed > 0.0 && latestSpeed < 40.0) {
            latestSpeed
        } else {
            speed
        }
        val previousSpeed: Int
        val stopIndex = nextStopIndex(vehicle)
        val rawSpeeds = vehicle.speed
        // Precondition: speed must hold a non-null entry at stopIndex - 1, or the index or !!
        // throws.
        if (rawSpeeds != null && stopIndex > 0 && rawSpeeds.isNotEmpty()) {
            previousSpeed = if (rawSpeeds[stopIndex - 1]!! < 30) {
                rawSpeeds[stopIndex - 1]!!
            } else {
                30
            }
            prediction["previous_speed"] = previousSpeed
            if (previousSpeed > 0) {
                speed = previousSpeed.toDouble()
            }
        }
        // Linear extrapolation, e.g. base 1500, speed 8 and 30 seconds give 1740.
        prediction["distance_from_start"] = distanceFromBase + speed * seconds
        if (timeBeforeArrival <= seconds) {
            // Once the elapsed time reaches the remaining scheduled time, the distance is pinned
            // to the next stop. That value can be 0 or -1 in getNextStopDistance's edge cases.
            prediction["distance_from_start"] = nextStopDistance
        }
        return prediction
    }

    /**
     * Returns the first stop whose cumulative distance exceeds traveled, e.g. distances [0, 800,
     * 1600] and traveled 1000 give the stop at index 2. last_stop is always -1.
     */
    private fun findNextStop(vehicle: Vehicle, traveled: Int): Map<String, Any> {
        val distance = vehicle.distances
        if (vehicle.stops != null && vehicle.stops!!.isEmpty()) {
            return mutableMapOf(
                "next_stop" to -1, "distance_from_start" to traveled, "last_stop" to -1
            )
        }
        if (distance != null && distance.isEmpty()) {
            return mutableMapOf(
                "next_stop" to -1, "distance_from_start" to traveled, "last_stop" to -1
            )
        }
        val vehicleStops = vehicle.stops
        // Throws if stops is null. indexOf gives the first occurrence, so a repeated stop id is
        // checked against its first distance.
        for (stop in vehicleStops!!) {
            val index: Int = vehicleStops.indexOf(stop)
            if (distance!![index]!! > traveled) {
                return mutableMapOf(
                    "next_stop" to stop, "distance_from_start" to traveled, "last_stop" to -1
                )
            }
        }
        return mutableMapOf(
            "next_stop" to -1, "distance_from_start" to traveled, "last_stop" to -1
        )
    }

    /**
     * Falls back to the reported coordinates when both are nonzero, otherwise to 0.0/0.0, and
     * keeps that fallback when the distance lies before the first point or at or past the last
     * point.
     */
    private fun predictLocation(vehicle: Vehicle, distanceFromStart: Int): Map<String, Any> {
        var lat = 0.0
        var lon = 0.0
        val prediction = mutableMapOf<String, Any>("lat" to lat, "lon" to lon)
        if (vehicle.lat * vehicle.lon != 0.0) {
            prediction["lat"] = vehicle.lat
            prediction["lon"] = vehicle.lon
        }
        var count = 0
        var preDistance = 0
        var distance = 0
        // Counts points at or below the target distance, which assumes the points are ordered by
        // increasing distance.
        for (point in vehicle.points) {
            distance = point.distance
            if (distanceFromStart < distance) {
                break
            }
            count += 1
            preDistance = distance
        }
        if (count == 0) {
            return prediction
        }
        if (count < vehicle.points.size) {
            val coordinates = vehicle.points[count - 1]
            val preLat = coordinates.latLng.latitude
            val preLon = coordinates.latLng.longitude
            val postCoordinates = vehicle.points[count]
            val postLat = postCoordinates.latLng.latitude
            val postLon = postCoordinates.latLng.longitude
            val difference = distance - preDistance
            var ratio = 0.0
            if (difference != 0) {
                // Fraction of the way between the bracketing points. Points at 1000 (lat 10.0) and
                // 2000 (lat 10.1) with target 1250 give ratio 0.25 and lat 10.025. Equal distances
                // leave the ratio at 0.
                ratio = (distanceFromStart - preDistance).toDouble() / difference
            }
            lat = round(preLat + (postLat - preLat) * ratio, 4)
            lon = round(preLon + (postLon - preLon) * ratio, 4)
            prediction["lat"] = lat
            prediction["lon"] = lon
        }
        return prediction
    }

    /**
     * Scales by 10^decimals; kotlin.math.round sends ties to the even integer, so round(2.5, 0) is
     * 2.0.
     */
    private fun round(value: Double, decimals: Int): Double {
        var n = 1.0
        for (i in 0 until decimals) {
            n *= 10.0
        }
        return kotlin.math.round(value * n) / n
    }

    /**
     * Interpolates the scheduled time at the vehicle's current distance between the previous and
     * next stops' stopTimes values. Previous stop at 1000 m and 36000 s, next at 2000 m and 36300
     * s, vehicle at 1400 m: 300 * 0.4 = 120, so actual_headway is 36120.
     */
    private fun actualHeadway(vehicle: Vehicle): MutableMap<String, Any> {
        val latestInfo = mutableMapOf<String, Any>("actual_headway" to 0.0, "segment_speed" to 0)
        val nextStopDistance = getNextStopDistance(vehicle).toDouble()
        val preStopDistance = getPreStopDistance(vehicle).toDouble()
        // A zero-length or unknown segment returns the zero defaults, which also avoids dividing
        // by zero below.
        if (nextStopDistance == preStopDistance) {
            return latestInfo
        }
        val currentDistance = vehicle.distanceFromStart?.toDouble()?.minus(preStopDistance)
            ?: (0.0 - preStopDistance)
        val estimateTime = getNextStopTime(vehicle).toDouble()
        val prevActualTime = getPreStopTime(vehicle)["stop_time"].toString().toDouble()
        val baseTime = estimateTime - prevActualTime
        if (currentDistance == 0.0) {
            latestInfo["actual_headway"] = prevActualTime
            return latestInfo
        }
        val actualHeadway = baseTime * (currentDistance / (nextStopDistance - preStopDistance))
        latestInfo["actual_headway"] = round(prevActualTime + actualHeadway, 0)
        val segmentSpeed = latestSegmentInfo(vehicle)["avg_speed"].toString().toDouble()
        // In the example, segment speed is 400 / 120 ≈ 3.33, rounded to 3.0. Without a positive
        // scheduled interval, the latest segment's average speed is used instead.
        latestInfo["segment_speed"] =
            if (baseTime > 0) round(
                currentDistance / actualHeadway,
                0
            ) else segmentSpeed
        return latestInfo
    }

    /**
     * Returns -1 when the next stop is unknown, and 0 when it shares its distance with the
     * previous stop.
     */
    private fun getNextStopDistance(vehicle: Vehicle): Int {
        val stopIndex = nextStopIndex(vehicle)
        if (stopIndex < 0) {
            return -1
        }
        val distances = vehicle.distances
        if (distances != null && stopIndex > distances.size) {
            return -1
        }
        val distance = distances!![stopIndex]!!
        var preDistance = distance
        if (stopIndex > 0) {
            preDistance = distances[stopIndex - 1]!!
        }
        if (distance == preDistance) {
            return 0
        }
        return distance
    }

    /**
     * Returns 0 for an unknown index or the first stop, otherwise the previous stop's cumulative
     * distance.
     */
    private fun getPreStopDistance(vehicle: Vehicle): Int {
        val stopIndex = nextStopIndex(vehicle)
        if (stopIndex < 0) {
            return 0
        }
        val distances = vehicle.distances
        if (distances != null && stopIndex > distances.size) {
            return -1
        }
        var preDistance = 0
        if (stopIndex > 0) {
            preDistance = distances!![stopIndex - 1]!!
        }
        return preDistance
    }

    /**
     * Scheduled time of the next stop, or -1 when the index is unknown or out of range.
     */
    private fun getNextStopTime(vehicle: Vehicle): Int {
        val stopIndex = nextStopIndex(vehicle)
        val stopTimes = vehicle.stopTimes
        if (stopTimes != null && stopIndex < stopTimes.size && stopIndex >= 0) {
            return stopTimes[stopIndex]!!
        }
        return -1
    }

    /**
     * Return information about previous stop arrival information.
     */
    private fun getPreStopTime(vehicle: Vehicle): MutableMap<String, Any> {
        // stop_time holds the previous stop's scheduled time, not the recorded one.
        // time_adjustment is set only when an arrival was recorded, e.g. actual 36090 against
        // 36000 gives 90.
        val stopTime = mutableMapOf<String, Any>("stop_time" to 0, "actual" to 0, "time_adjustment" to 0)
        val stopIndex = nextStopIndex(vehicle)
        if (stopIndex <= 0) {
            return stopTime
        }
        val actual = vehicle.actual
        var actualTime = 0
        if (actual != null && stopIndex < actual.size) {
            actualTime = actual[stopIndex - 1]!!
        }
        val stopTimes = vehicle.stopTimes
        var estimateTime = 0
        if (stopTimes != null && stopIndex < stopTimes.size) {
            estimateTime = stopTimes[stopIndex - 1]!!
        }
        stopTime["actual"] = actualTime
        stopTime["stop_time"] = estimateTime
        if (actualTime > 0) {
            stopTime["time_adjustment"] = actualTime - estimateTime
        }
        return stopTime
    }

    /**
     * Find current next stop index form array.
     */
    private fun nextStopIndex(vehicle: Vehicle): Int {
        // The first match wins when a stop id repeats in stops.
        val stops = vehicle.stops
        val currentStop = vehicle.nextStop
        if (stops != null && currentStop != null && stops.contains(currentStop)) {
            return stops.indexOf(currentStop)
        }
        return -1
    }

    /**
     * Return information about current running segment on the route, where the vehicle is on.
     */
    private fun latestSegmentInfo(vehicle: Vehicle): MutableMap<String, Any> {
        // Average speed from the latest stop with a recorded arrival up to the next stop's
        // scheduled time. The zero defaults are returned whenever an index is out of range or no
        // usable arrival exists.
        var currentSegment = mutableMapOf<String, Any>("avg_speed" to 0.0, "length" to 0, "distance_from_start" to 0)
        val stopIndex = nextStopIndex(vehicle)
        if (stopIndex <= 0) {
            return currentSegment
        }
        val distances = vehicle.distances
        if (distances != null && stopIndex > distances.size) {
            return currentSegment
        }
        var prevActual = 0
        val endDistance = distances!![stopIndex]!!
        val stopTimes = vehicle.stopTimes
        if (stopTimes != null && stopIndex >= stopTimes.size) {
            return currentSegment
        }
        val endActualTime = stopTimes!![stopIndex]!!
        val actual = vehicle.actual
        if (actual != null && stopIndex >= actual.size) {
            return currentSegment
        }
        var startDistance = 0
        if (actual != null) {
            // Walk back from the previous stop to the latest one with a recorded arrival
            for (i in stopIndex - 1 downTo 0) {
                prevActual = actual[i]!!
                startDistance = distances[i]!!
                if (prevActual > 0) {
                    break
                }
            }
        }
        // If the walk back reaches stop 0 with no arrival, prevActual is 0 and the defaults stay.
        if (0 < prevActual && prevActual < endActualTime) {
            val distance = (endDistance - startDistance).toDouble()
            val timeAdjustment = 120
            // The start time is moved 120 seconds earlier. Start at 800 m and 36000 s, end at 2000
            // m and 36480 s: 1200 m over 600 s gives 2.0.
            val timeInSeconds = endActualTime - (prevActual - timeAdjustment)
            val avgSpeed = round(distance / timeInSeconds, 0)
            currentSegment = mutableMapOf(
                "avg_speed" to avgSpeed, "length" to distance, "distance_from_start" to prevActual
            )
        }
        return currentSegment
    }

    /**
     * Each element is read with Gson's asInt, which throws for non-numeric values; a missing
     * member gives an empty array.
     */
    private fun convertJsonToIntArray(vehicle: JsonObject, member: String): Array<Int?> {
        if (vehicle.has(member)) {
            val jsonArray: JsonArray = vehicle.getAsJsonArray(member)
            val intArray: Array<Int?> = arrayOfNulls(jsonArray.size())
            for (i in 0 until jsonArray.size()) {
                val jsonElement: JsonElement = jsonArray.get(i)
                intArray[i] = jsonElement.asInt
            }
            return intArray
        }
        return arrayOfNulls(0)
    }
}
