/*
 * Serializable holder of an artist's profile, location and pricing data. Only email and bio start
 * as empty strings; the other Strings and the services list start null. distance, latitude and
 * longitude are doubles and start at 0.0.
 */
package com.cyvirix.model;

import java.io.Serializable;
import java.util.List;

public class Artist implements Serializable {

    public int id;
    public String name;
    public String profileImage;
    public String profileThumbImage;
    public String isProfileComplete;
    public String rating;
    public String address;
    public String mainAddress;
    public String coverDistance;
    public String chatId;
    public String totalPrice;
    public int addressId;
    public String addressType;
    public int status;
    public double distance;
    public double latitude;
    public double longitude;
    public String email = "";
    public String licenseUrl;
    public String perMilesCharge;
    public String bio="";
    public String firebaseToken;
    public String isAvailabilitySet;
    public int noOfPerson;
    public int featureArtist;
    public List<SubCategory> services;

    }
