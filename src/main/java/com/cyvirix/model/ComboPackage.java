/*
 * Pairs a model Package, not java.lang.Package, with an add-on list that starts empty.
 */
package com.cyvirix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComboPackage implements Serializable {

    public Package mPackage;
    public List<AddOns> addOnsList = new ArrayList<>();
}
