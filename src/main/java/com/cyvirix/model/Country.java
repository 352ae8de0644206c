/*
 * Holder for a country's code, phone code and name.
 */
package com.cyvirix.model;

public class Country {
    public String code;
    public String phone_code;
    public String country_name;
}
