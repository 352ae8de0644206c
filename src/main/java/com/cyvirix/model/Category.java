/*
 * Serializable holder for a category with its parent id, a selection flag and a list of
 * subcategories that starts empty.
 */
package com.cyvirix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable {


    public int id;
    public int parentId;
    public String isPrice;
    public String serviceName;
    public SubCategory subCategory;
    public boolean isSelected;
    public List<SubCategory> subCategories = new ArrayList<>();

    /**
     * Prints only id, parentId, isPrice and serviceName; subCategory, isSelected and subCategories
     * are left out.
     */
    @Override
    public String toString() {
        return "ClassPojo [id = " + id + ", parentId = " + parentId + ", isPrice = " + isPrice + ", serviceName = " + serviceName + "]";
    }
}
