/*
 * Turns one vehicle JSON object, shaped like the sample below, into a Vehicle, either through
 * Gson's deserializer hook or by calling parseVehicle directly. parseVehicle builds a fresh
 * instance. It first maps the points array to Point objects and copies the stops strings, then
 * reads every other member through two helpers. convertJsonToAny returns null for an absent member
 * and convertJsonToIntArray returns an empty array, so the cast at each call site decides whether
 * a missing member is allowed or throws.
 */
package com.dalmeza.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/*
* Sample of the vehicle JSON parsed below:
*
* "bearing": 4,
  "distance_from_start": 2734,
  "eta": 39,
  "hot_cold": "cold",
  "lat": 45.274211,
  "lon": -93.219809,
  "points": [
    {
      "bearing": 0,
      "distance_from_start": 0,
      "lat": 45.269179,
      "lon": -93.175742
    },
  ],
* */
class Vehicle: JsonDeserializer<Vehicle> {
  /**
   * Stays null only on a Vehicle not built by parseVehicle; parsing sets it, like distances, speed
   * and stopTimes, to an empty array when the member is absent.
   */
  var actual:Array<Int>?=null
  var bearing:Int?=null
  var blockId:String?=null
  var dirId:String?=null
  var distance:Int?=null
  var distanceFromStart:Int?=null
  var distances:Array<Int>?=null
  var eta:Int?=null
  var headsign:String?=null

  var hotCold:String?=null
  /**
   * Overwritten by parseVehicle, which requires lat and lon; a missing one makes the non-null
   * Double cast throw.
   */
  var lat = 0.0
  var latestPoint:Int?=null
  var lon:Double= 0.0
  var nextStop: String?=null
  var nextTrip:JsonObject?=null
  var onShape:Boolean?=null
  var passedPointIndex:Int?=null
  var points: List<Point> = emptyList()
  /**
   * Kept non-null: parsing substitutes an empty JsonObject when reservation is absent.
   */
  var reservation:JsonObject=JsonObject()
  var previousTrip:JsonObject?=null
  /**
   * The empty default survives only outside parsing, since a missing route_id makes the String
   * cast in parseVehicle throw.
   */
  var routeId:String=""
  var routeShortName:String?=null
  var serviceId:String?=null
  var shapeId:String?=null
  var source:String?=null
  var speed:Array<Int>?=null
  var standing:Boolean=false
  var stopTimes:Array<Int>?=null
  var stops:Array<String>?=null
  var timestamp:Int=0
  var tripId:String?=null
  var vehicleId:Int?=null

  /**
   * Ignores the receiver's fields, typeOfT and context and returns a new Vehicle, so the instance
   * used as the adapter stays empty. The element must be a JSON object or asJsonObject throws.
   */
  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): Vehicle {
    return parseVehicle(json.asJsonObject)
  }

  companion object {
    fun parseVehicle(jsonObject: JsonObject): Vehicle {
      val newVehicle = Vehicle()
      // points is required: get returns null for an absent member and asJsonArray then fails. Each
      // point must carry bearing, distance_from_start, lat and lon.
      val jsonPoints = jsonObject.get("points").asJsonArray
      val points: MutableList<Point> = mutableListOf()

      for (jsonPoint in jsonPoints) {
        val bearing = jsonPoint.asJsonObject.get("bearing").asInt
        val distanceFromStart = jsonPoint.asJsonObject.get("distance_from_start").asInt
        val lat = jsonPoint.asJsonObject.get("lat").asDouble
        val lon = jsonPoint.asJsonObject.get("lon").asDouble
        val latLng = LatLng(lat, lon)
        val point = Point(bearing, distanceFromStart, latLng)
        points.add(point)
      }
      val jsonStops = jsonObject.getAsJsonArray("stops")
      // Empty strings only size the array; the loop replaces every slot, so each stop must be a
      // JSON string. An absent stops member makes size() fail.
      val stops: Array<String> = Array(jsonStops.size()) {
        ""
      }
      for (i in 0 until jsonStops.size()) {
        stops[i] = jsonObject.getAsJsonArray("stops")[i].asString
      }

      newVehicle.actual = convertJsonToIntArray(jsonObject, "actual")
      newVehicle.bearing = convertJsonToAny(jsonObject, "bearing", DataType.INT) as? Int
      newVehicle.blockId =convertJsonToAny(jsonObject,"block_id", DataType.STRING) as? String
      newVehicle.dirId =convertJsonToAny(jsonObject,"dir_id", DataType.STRING) as? String
      newVehicle.distance = convertJsonToAny(jsonObject,"distance", DataType.INT) as? Int
      newVehicle.distanceFromStart =
        convertJsonToAny(jsonObject,"distance_from_start", DataType.INT) as? Int
      newVehicle.distances =
        convertJsonToIntArray(jsonObject,"distances")
      newVehicle.eta = convertJsonToAny(jsonObject,"eta", DataType.INT) as? Int
      newVehicle.headsign =convertJsonToAny(jsonObject,"headsign", DataType.STRING) as? String
      newVehicle.hotCold =
        convertJsonToAny(jsonObject,"hot_cold", DataType.STRING) as? String
      newVehicle.lat =convertJsonToAny(jsonObject,"lat", DataType.DOUBLE) as Double
      newVehicle.latestPoint =
        convertJsonToAny(jsonObject,"latest_point", DataType.INT) as? Int
      newVehicle.lon =convertJsonToAny(jsonObject,"lon", DataType.DOUBLE) as Double
      newVehicle.nextStop =
        convertJsonToAny(jsonObject,"next_stop", DataType.STRING) as? String
      // nextTrip and previous_trip stay null when absent, unlike reservation.
      newVehicle.nextTrip =  jsonObject.getAsJsonObject("nextTrip")
      newVehicle.onShape =
        convertJsonToAny(jsonObject,"on_shape", DataType.BOOLEAN) as? Boolean
      newVehicle.passedPointIndex =
        convertJsonToAny(jsonObject,"passes_point_index", DataType.INT) as? Int
      newVehicle.points =
        points
      newVehicle.reservation =  jsonObject.getAsJsonObject("reservation") ?: JsonObject()
      newVehicle.previousTrip = jsonObject.getAsJsonObject("previous_trip")
      newVehicle.routeId = convertJsonToAny(jsonObject,"route_id", DataType.STRING) as String
      newVehicle.routeShortName =
        convertJsonToAny(jsonObject,"route_short_name", DataType.STRING) as? String
      newVehicle.serviceId =
        convertJsonToAny(jsonObject,"service_id", DataType.STRING) as? String
      newVehicle.shapeId = convertJsonToAny(jsonObject,"shape_id", DataType.STRING) as? String
      newVehicle.source = convertJsonToAny(jsonObject,"source", DataType.STRING) as? String
      newVehicle.speed =
        convertJsonToIntArray(jsonObject,"speed")
      // standing and timestamp are required too: their non-null casts throw when the helper
      // returns null.
      newVehicle.standing =
        convertJsonToAny(jsonObject,"standing", DataType.BOOLEAN) as Boolean
      newVehicle.stopTimes =
        convertJsonToIntArray(jsonObject,"stop_times")
      newVehicle.stops = stops
      newVehicle.timestamp = convertJsonToAny(jsonObject,"timestamp", DataType.INT) as Int
      newVehicle.tripId = convertJsonToAny(jsonObject,"trip_id", DataType.STRING) as? String
      newVehicle.vehicleId =
        convertJsonToAny(jsonObject,"vehicle_id", DataType.INT) as? Int

      return newVehicle
    }

    /**
     * Picks the Gson accessor from type. For example, member eta holding 39 read as INT gives 39,
     * while an absent eta gives null.
     */
    private fun convertJsonToAny(
      jsonObject: JsonObject,
      member: String,
      type: DataType
    ): Any? {
      var element: Any? = null
      if (jsonObject.has(member)) {
        val value = jsonObject.get(member)
        when (type) {
          DataType.INT -> {
            element = value.asInt
          }
          DataType.STRING -> {
            element = value.asString
          }
          DataType.DOUBLE -> {
            element = value.asDouble
          }
          DataType.BOOLEAN -> {
            element = value.asBoolean
          }
        }
      }
      return element
    }
    /**
     * Never returns null: an absent member yields an empty array. Otherwise, for example with [3,
     * 5], an array of two zeros is allocated and each slot is read with asInt, giving [3, 5].
     */
    private fun convertJsonToIntArray(jsonObject: JsonObject, member:String ):Array<Int>{
      var element= arrayOf<Int>()
      if(jsonObject.has(member)){
        val jsonArray=jsonObject.getAsJsonArray(member)
        val count=jsonArray.count()
        element= Array(count){0}
        for(i in 0 until count){
          element[i]=jsonArray[i].asInt
        }
      }
      return element
    }

  }
}
