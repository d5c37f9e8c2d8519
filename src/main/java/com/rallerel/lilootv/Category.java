package com.rallerel.lilootv;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A portal category with the channels loaded so far, its total and its page size.
 */
public class Category {
    /** TV categories by id, for lookupCategoryByNumber. */
    static Map<String, Category> categoryMap = new HashMap<String, Category>();

    String id;
    String title;
    int totalItems;
    int maxPageItems;
    Vector<Channel> channels = new Vector<Channel>();

    public Category() { }

    Category(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public Vector<Channel> getChannels() { return channels; }
    public int getTotalItems() { return totalItems; }
    public int getMaxPageItems() { return maxPageItems; }

    /**
     * A channel already held (same name) is not added again, so reloading a page adds nothing.
     */
    public void addChannel(Channel ch) {
        if (!channels.contains(ch))
            channels.add(ch);
    }

    public static Category lookupCategoryByNumber(String number) {
        return categoryMap.get(number);
    }

    public static void clear() {
        categoryMap.clear();
    }
}
