/*
 * Groups a trip's transit legs, walking legs and reservation in public fields.
 */
package com.dalmeza.model;

import java.util.List;

public class Trip {

    public List<Transit> transits;
    public List<Walking> walkingList;
    public Reservation reservation;
    public Trip(){
    }

}
