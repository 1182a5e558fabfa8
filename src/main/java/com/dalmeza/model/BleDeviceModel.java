/*
 * Holds a Bluetooth LE device's MAC, power (the RSSI passed in), tx and name, and can travel in a
 * Parcel. It also offers a Gson serializer for device lists. name is transient, so Gson's
 * reflective serialization leaves it out while the Parcel still carries it.
 */
package com.dalmeza.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class BleDeviceModel implements Parcelable {
    private String mac;
    private int power;
    private int tx;
    private transient String name;

    public BleDeviceModel(String name,String mac, int rssi, int tx){
        this.name = name;
        this.mac = mac;
        this.power = rssi;
        this.tx = tx;
    }

    /**
     * This constructor leaves name null and tx zero.
     */
    public BleDeviceModel(String mac, int rssi){
        this.mac = mac;
        this.power = rssi;
    }

    /**
     * Reads name, mac, power and tx in the exact order writeToParcel writes them; changing one
     * order without the other misreads the parcel.
     */
    protected BleDeviceModel(Parcel in) {
        name = in.readString();
        mac = in.readString();
        power = in.readInt();
        tx = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeInt(power);
        dest.writeInt(tx);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    public static final Creator<BleDeviceModel> CREATOR = new Creator<BleDeviceModel>() {
        @Override
        public BleDeviceModel createFromParcel(Parcel in) {
            return new BleDeviceModel(in);
        }

        @Override
        public BleDeviceModel[] newArray(int size) {
            return new BleDeviceModel[size];
        }
    };

    public String getName(){
        return this.name;
    }

    public String getMac(){
        return this.mac;
    }

    public int getPower(){
        return this.power;
    }

    public int getTx(){return this.tx;}

    public static JsonSerializer<List<BleDeviceModel>> listJsonSerializer = new JsonSerializer<List<BleDeviceModel>>() {
        @Override
        public JsonElement serialize(List<BleDeviceModel> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            // add devices here
            jsonObject.addProperty("devices", context.serialize(src).toString());
            return jsonObject;
        }
    };
}
