/*
 * Holds four boolean filter options, each false until set.
 */
package com.cyvirix.model;

public class FilterBy {
    public boolean Price;
    public boolean Nearest;
    public boolean Rating;
    public boolean FeatureArtist;
}
