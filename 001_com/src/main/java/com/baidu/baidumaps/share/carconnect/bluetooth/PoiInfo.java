/*
 * Plain holder for the text fields sent to the car unit, with one getter and setter each and no
 * checks. The setters store strings unchanged, so unset fields stay null and the caller does any
 * formatting.
 */
package com.baidu.baidumaps.share.carconnect.bluetooth;

/**
 * The place sent to the car unit; coordinates are already in the unit's text form.
 */
public class PoiInfo {
    private String name;
    private String address;
    private String phone;
    /**
     * Stored as given; CoordFormatter in this package produces zero-padded decimal text, so 42
     * would become 000042.
     */
    private String latitude;
    private String longitude;
    private String description;
    private String senderName;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
}
