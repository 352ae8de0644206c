/*
 * Holder of one review's rating, comment text and the reviewing user's and artist's names and
 * images.
 */
package com.cyvirix.model;

public class Review {
    public int id;
    public String rating;
    public String comments;
    public String userName;
    public String userImage;
    public String artistName;
    public String artistImage;
}
