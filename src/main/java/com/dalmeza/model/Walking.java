/*
 * Models a walking leg of a trip as a Step with duration and distance text, a reservation id, a
 * list of Walk items and instruction strings. Instructions are paired with the step's polyColor
 * for display lists, and getMiddleItemWalk packs the duration and colour into a separate item.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Instructions
 * are not parcelled, so they come back as an empty list.
 */
package com.dalmeza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Walking extends Step {

    public final static String TABLE_NAME = "walking";

    private String duration;
    private String distance;

    private int reservationId;
    private List<Walk> walks;

    private List<String> instructions = new ArrayList<>();

    public Walking() {

    }

    /**
     * Reads in the order writeToParcel writes. polyLines is preceded by a 1 or 0 presence byte,
     * but walks has no flag because a null walks list is written as an empty one.
     */
    protected Walking(Parcel in) {
        reservationId = in.readInt();
        duration = in.readString();
        distance = in.readString();
        stepNo = in.readInt();
        polyLineEncoded = in.readString();
        if (in.readByte() == 0x01) {
            polyLines = new ArrayList<>();
            in.readList(polyLines, LatLng.class.getClassLoader());
        } else {
            polyLines = new ArrayList<>();
        }
        polyColor = in.readString();
        // After unparcelling, walks is never null, even if it was null before writing.
        walks = new ArrayList<>();
        in.readList(walks, Stop.class.getClassLoader());
    }

    /**
     * Builds a new list on each call, pairing every instruction with the same polyColor; an empty
     * instruction list gives an empty result.
     */
    public List<Pair<String, String>> getInstructionsWithColor() {
        List<Pair<String, String>> instructions = new ArrayList<>();
        for (String instruction : this.instructions) {
            instructions.add(new Pair<>(instruction, polyColor));
        }
        return instructions;
    }

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    public List<String> getInstructions() {
        return instructions;
    }

    public void setInstructions(List<String> instructions) {
        this.instructions = instructions;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public List<Walk> getWalks() {
        return walks;
    }

    public void setWalks(List<Walk> walks) {
        this.walks = walks;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reservationId);
        dest.writeString(duration);
        dest.writeString(distance);
        dest.writeInt(stepNo);
        dest.writeString(polyLineEncoded);
        if (polyLines == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(polyLines);
        }
        dest.writeString(polyColor);
        if (walks == null) {
            dest.writeList(new ArrayList());
        } else {
            dest.writeList(walks);
        }
    }

    public MiddleItemWalk getMiddleItemWalk() {
        return new MiddleItemWalk(duration, polyColor);
    }

    /**
     * Pairs each instruction string with polyColor, not the walks list, so it returns the same
     * pairs as getInstructionsWithColor.
     */
    public List<Pair<String, String>> getWalksWithColor() {
        List<Pair<String, String>> instructions = new ArrayList<>();
        for (String instruction : this.instructions)
            instructions.add(new Pair<>(instruction, polyColor));
        return instructions;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Non-static inner class, so each item keeps a reference to its Walking. polyColor is
     * inherited from NoParcelable and is set from the step's colour when the item is created.
     */
    public class MiddleItemWalk extends NoParcelable {
        public String duration;

        MiddleItemWalk(String duration, String polyColor) {
            this.duration = duration;
            this.polyColor = polyColor;
        }
    }

    /**
     * Android uses this to rebuild Walking objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Walking> CREATOR = new Parcelable.Creator<Walking>() {
        @Override
        public Walking createFromParcel(Parcel in) {
            return new Walking(in);
        }

        @Override
        public Walking[] newArray(int size) {
            return new Walking[size];
        }
    };
}
