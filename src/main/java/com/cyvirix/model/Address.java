/*
 * Serializable holder for an address with coordinates, cover distance and charges, plus an
 * Availability map keyed by String.
 */
package com.cyvirix.model;

import java.io.Serializable;
import java.util.HashMap;

public class Address implements Serializable {

    public int id;
    public String address;
    public double lat;
    public double lng;
    public String coverDistance;
    public String charges;
    /**
     * The map is created empty, so entries can be put in without a null check.
     */
    public HashMap<String, Availability> availability = new HashMap<>();

}
