/*
 * A mutable holder that copies its constructor arguments: a LatLng position, route and trip ids
 * and a timestamp, plus nullable actual values, distance from start, next stop and next index.
 */
package com.dalmeza.model

import com.google.android.gms.maps.model.LatLng

class UpdatedPredictionInfo (actual:IntArray?, distanceFromStart: Int?, location: LatLng, tripId: String, timestamp: Int, nextStop: String?, nextIndex: Int?, routeId: String){
    var actual:IntArray? = actual
    var distanceFromStart:Int?=distanceFromStart
    var location:LatLng=location
    var tripId:String=tripId
    var timestamp:Int=timestamp
    var nextStop:String?=nextStop
    var nextIndex:Int?=nextIndex
    var routeId:String=routeId
}
