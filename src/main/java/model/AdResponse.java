package model;

import java.util.ArrayList;

/** The house-ads file (ads.json): {"items": [...]}. */
public class AdResponse {
    private ArrayList<AdItem> items = new ArrayList<>();

    public ArrayList<AdItem> getItems() {
        return items;
    }
}
