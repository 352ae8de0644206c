/*
 * Serializable holder for a subcategory with its parent id, price flag, name and selection flag.
 */
package com.cyvirix.model;

import java.io.Serializable;

public class SubCategory implements Serializable {

    public int id;
    public int parentId;
    public String isPrice;
    public String serviceName;
    public boolean isSelected;

}
