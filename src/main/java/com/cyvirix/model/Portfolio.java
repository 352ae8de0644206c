/*
 * Holder of a portfolio image's id, image string and int paid flag.
 */
package com.cyvirix.model;

public class Portfolio {
    public int id;
    public String image;
    public int isPaidImg;
}
