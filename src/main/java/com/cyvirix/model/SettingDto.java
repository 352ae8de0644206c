package com.cyvirix.model;

/**
 * One row of a settings menu: its label, icon (drawable resource id) and the id the click
 * handler dispatches on.
 */
public class SettingDto {
    private final String itemName;
    private final int imageId;
    private final int itemId;

    public SettingDto(String itemName, int imageId, int itemId) {
        this.itemName = itemName;
        this.imageId = imageId;
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImageId() {
        return imageId;
    }

    public int getItemId() {
        return itemId;
    }
}
