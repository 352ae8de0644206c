/*
 * Serializable holder of one appointment's data for passing between screens. Almost every field is
 * a String, including amounts, distance, rating, payment counts and status flags, so any numeric
 * use needs parsing first. Only mainServiceList is not a String, and it starts null.
 */
package com.cyvirix.model;

import java.io.Serializable;
import java.util.List;

public class Appointment implements Serializable {

    public String services;
    public String id;
    public String userId;
    public String artistId;
    public String profileImage;
    public String fullName;
    public String status;
    public String chatId;
    public String distance;
    public String avgRating;
    public String appointAddress;
    public String appointDate;
    public String appointTime;
    public String appointStatus;
    public String isPaymentDone;
    public String extra;
    public String pricePerKm;
    public String serviceId;
    public String servicePrices;
    public String availabilityId;
    public List<String> mainServiceList;
    /**
     * totalAmount, paidAmount and pendingAmount are independent Strings; nothing in this class
     * keeps pending equal to total minus paid.
     */
    public String totalAmount;
    public String firebaseToken;
    public String paymentstatus;
    public String no_of_payments;
    public String is_partial_payment;
    public String paidAmount;
    public String pendingAmount;
    public String counterUpdStatus;


}
