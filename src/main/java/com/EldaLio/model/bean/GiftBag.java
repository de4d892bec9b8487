/*
 * A gift bag of the server's list, as GiftBagAdapter shows it.
 */
package com.EldaLio.model.bean;

public class GiftBag {
    private String name;
    private String description;
    private String endTime;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }
}
