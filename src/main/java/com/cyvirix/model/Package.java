/*
 * Serializable holder for a subscription package's plan, pricing and limit fields.
 */
package com.cyvirix.model;

import java.io.Serializable;

public class Package implements Serializable {

    public int id;
    public int pkgId;
    public int pkgType;
    public String code;
    public int DISCOUNT;
    public String commision;
    public String noOfArtistPhoto;
    public String ACTIVE_DATE;
    public String expiryDate;
    public int MONTH_OF_DURATION;
    public String PLANE_TYPE;
public String basePkgName;
public String metatitle;
public String description;
public String content;
public String PLAN_STATUS;
public String FEATURE_ARTIST;
    /**
     * A fresh instance carries these defaults until overwritten: 1 avatar, 3 portfolio items, 1
     * address, price 0.0 and plan name PROMO.
     */
    public int NO_OF_AVATAR = 1;
    public int NO_OF_PORTFOLIO = 3;
    public int NO_OF_ADDRESS = 1;
    /**
     * PLAN_PRICE is a boxed Double, so it can be set to null, unlike the int limits above.
     */
    public Double PLAN_PRICE = 0.0;
    public String PLAN_NAME = "PROMO";


}
