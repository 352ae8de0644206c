/*
 * Serializable holder for one add-on's id, price, name, description and validity, with a selection
 * flag that starts false.
 */
package com.cyvirix.model;

import java.io.Serializable;

public class AddOns implements Serializable {

    public int id;
    public double price;
    public String name;
    public String description;
    public int planValidity;
    public boolean isSelected =false;
}
