/*
 * Transit subtype that wraps another Transit and keeps its own list of stop numbers and its own
 * routeId. It also holds a reflective copy of public fields between two Transit objects and builds
 * a set of excluded names.
 */
package com.dalmeza.model;

import com.dalmeza.Constants.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MBus extends Transit {
    private Transit transit;
    private List<Integer> stopNumbers = new ArrayList<>();
    /**
     * getRouteId and setRouteId in this class read and write only this field.
     */
    private String routeId;

    /**
     * Leaves transit and routeId null, while stopNumbers starts as an empty list.
     */
    public MBus() {
    }

    public MBus(Transit transit) {
        this.transit = transit;
        // The wrapping constructor sets routeId to Constants.NOT_FOUND instead.
        this.routeId = Constants.NOT_FOUND;
    }

    public Transit getTransit() {
        return transit;
    }

    public List<Integer> getStopNumbers() {
        return stopNumbers;
    }

    public void setStopNumbers(List<Integer> stopNumbers) {
        this.stopNumbers = stopNumbers;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    private void copy(Transit object, Transit source) {
        // getFields lists only public fields, including inherited ones, of the source's runtime
        // class; a target of another class makes set throw IllegalArgumentException, which is not
        // caught.
        for (Field field : source.getClass().getFields()) {
            field.setAccessible(true);
            try {
                field.set(object, field.get(source));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a new set on each call; "CANCEL" is added twice but stored once, so the set holds ten
     * names.
     */
    private Set<String> getExclude() {
        Set<String> exclude = new HashSet<>();
        exclude.add("volatile");
        exclude.add("$change");
        exclude.add("AATA");
        exclude.add("BOOKED");
        exclude.add("CANCEL");
        exclude.add("COMPLETE");
        exclude.add("DESTINATION");
        exclude.add("M_BUS");
        exclude.add("ON_BOARD");
        exclude.add("CANCEL");
        exclude.add("ORIGIN22");
        return exclude;
    }
}
