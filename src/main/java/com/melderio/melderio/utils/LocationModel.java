/*
 * Holds one vehicle tracking record as fourteen string fields, each defaulting to the empty
 * string, so a record built with the no-argument constructor and only partly filled holds no null
 * in the fields left untouched. Values such as coordinates, speed and odometer are kept as text
 * exactly as given; nothing here parses or checks them. The fields are public and also have
 * getters and setters, so both routes read and write the same state. Implementing Serializable
 * lets a whole record be written and read through Java serialization as one object.
 */
package com.melderio.melderio.utils;

import java.io.Serializable;

public class LocationModel implements Serializable {

    /**
     * With this id fixed, streams written before a field was added still load, but the missing
     * field comes back null, not "", because field initializers do not run during deserialization.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These defaults apply only to objects built by a constructor; the full constructor overwrites
     * them with whatever it receives, null included.
     */
    public  String normal_data_indication="";
    public  String vehicleId="";
    public  String date="";
    public  String time="";
    public  String latitude="";
    public  String longitude="";
    public  String spped_km="";
    public  String vehicle_direction="";
    public  String cumulative_odometer="";
    public  String ignition_status="";
    public  String digital_input_1="";
    public  String digital_input_2="";
    public  String immobilizer="";
    public  String gps_validity_status="";


    /**
     * Leaves every field at its empty-string default; values are then set through the setters or
     * the public fields.
     */
    public LocationModel(){

    }
    /**
     * Takes all fourteen values in declaration order. Because every parameter is a String,
     * swapping two arguments still compiles, so addLocation and any other call must keep exactly
     * this order.
     */
    public LocationModel(String normal_data_indication, String vehicleId, String date,
                        String time, String latitude, String longitude,
                        String spped_km, String vehicle_direction, String cumulative_odometer,
                        String ignition_status, String digital_input_1, String digital_input_2,
                        String immobilizer, String gps_validity_status) {
        super();
        this.normal_data_indication=normal_data_indication;
        this.vehicleId=vehicleId;
        this.date=date;
        this.time=time;
        this.latitude=latitude;
        this.longitude=longitude;
        this.spped_km=spped_km;
        this.vehicle_direction=vehicle_direction;
        this.cumulative_odometer=cumulative_odometer;
        this.ignition_status=ignition_status;
        this.digital_input_1=digital_input_1;
        this.digital_input_2=digital_input_2;
        this.immobilizer=immobilizer;
        this.gps_validity_status=gps_validity_status;

    }

    /**
     * Ignores this instance and returns a new record copied field by field from user. The strings
     * are shared, which has no effect on either record because String is immutable. A null user
     * throws NullPointerException.
     */
    public LocationModel addLocation(LocationModel user) {
        return (new LocationModel(user.normal_data_indication,user.vehicleId,user.date,user.time,user.latitude,user.longitude,
                user.spped_km ,user.vehicle_direction ,user.cumulative_odometer,user.ignition_status,user.digital_input_1,
                user.digital_input_2, user.immobilizer,user.gps_validity_status));
    }

    /**
     * This and the accessors below pass straight through to the public fields, with no trimming,
     * checking or null replacement; a setter given null stores null.
     */
    public String getNormal_data_indication() {
        return normal_data_indication;
    }

    public void setNormal_data_indication(String normal_data_indication) {
        this.normal_data_indication = normal_data_indication;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSpped_km() {
        return spped_km;
    }

    public void setSpped_km(String spped_km) {
        this.spped_km = spped_km;
    }

    public String getVehicle_direction() {
        return vehicle_direction;
    }

    public void setVehicle_direction(String vehicle_direction) {
        this.vehicle_direction = vehicle_direction;
    }

    public String getCumulative_odometer() {
        return cumulative_odometer;
    }

    public void setCumulative_odometer(String cumulative_odometer) {
        this.cumulative_odometer = cumulative_odometer;
    }

    public String getIgnition_status() {
        return ignition_status;
    }

    public void setIgnition_status(String ignition_status) {
        this.ignition_status = ignition_status;
    }

    public String getDigital_input_1() {
        return digital_input_1;
    }

    public void setDigital_input_1(String digital_input_1) {
        this.digital_input_1 = digital_input_1;
    }

    public String getDigital_input_2() {
        return digital_input_2;
    }

    public void setDigital_input_2(String digital_input_2) {
        this.digital_input_2 = digital_input_2;
    }

    public String getImmobilizer() {
        return immobilizer;
    }

    public void setImmobilizer(String immobilizer) {
        this.immobilizer = immobilizer;
    }

    public String getGps_validity_status() {
        return gps_validity_status;
    }

    public void setGps_validity_status(String gps_validity_status) {
        this.gps_validity_status = gps_validity_status;
    }
}
