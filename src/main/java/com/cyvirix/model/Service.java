/*
 * Serializable holder for a parent service and its categories; the String fields start as empty
 * strings.
 */
package com.cyvirix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Service implements Serializable {

    public int id;
    public String parentId = "";
    public String isPrice = "";
    public List<Category> categories = new ArrayList<>();
    public String parentServiceImg = "";
    public String parentName = "";
    public String serviceName = "";
    public int status;
    public int artistId;
    /**
     * The categories list prints through each Category's own toString, so the nested entries show
     * only their id, parentId, isPrice and serviceName.
     */
    @Override
    public String toString() {
        return "ClassPojo [id = " + id + ", parentId = " + parentId + ", isPrice = " + isPrice + ", subCategory = "
                + categories + ", parentServiceImg = " + parentServiceImg + ", parentName = " + parentName + ", serviceName = " + serviceName + "]";
    }
}
