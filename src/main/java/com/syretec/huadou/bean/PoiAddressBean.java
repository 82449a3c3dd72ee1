package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * One result of the POI keyword search. Coordinates are kept as strings, since they are passed on
 * as String extras. Not JSON.
 */
public class PoiAddressBean implements Serializable {

    /**
     * The constructor takes longitude before latitude. Both are Strings, so swapped arguments
     * still compile.
     */
    private String longitude;
    private String latitude;
    private String detailAddress;
    private String text;
    private String province;
    private String city;
    private String district;

    public PoiAddressBean(String longitude, String latitude, String detailAddress, String text,
                          String province, String city, String district) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.detailAddress = detailAddress;
        this.text = text;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getText() {
        return text;
    }

    public String getProvince() {
        return province;
    }
}
