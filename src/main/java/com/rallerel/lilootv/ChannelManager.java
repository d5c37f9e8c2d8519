package com.rallerel.lilootv;

import android.content.Context;

import java.util.Vector;

/**
 * The loaded categories, the channels of "All" and the favourite channels, shared by the screens.
 */
public class ChannelManager {
    public static Vector<Channel> channelList = new Vector<Channel>();
    public static Vector<Category> categories = new Vector<Category>();
    public static Vector<Channel> favoriteChannels = new Vector<Channel>();

    public static Vector<Category> getCategories() { return categories; }
    public static Vector<Channel> getChannelList() { return channelList; }
    public static Vector<Channel> getfavoriteChannels() { return favoriteChannels; }

    /**
     * Keeps the given categories less the TV categories blocked in the settings.
     */
    public static void updateCategories(Vector<Category> cats, Context context) {
        Vector<Category> kept = unblocked(cats, context, "cattable");
        categories.clear();
        categories.addAll(kept);
    }

    /**
     * The categories whose titles are not blocked in the given CatDatabase table.
     */
    static Vector<Category> unblocked(Vector<Category> cats, Context context, String table) {
        CatDatabase catDatabase = new CatDatabase(context);
        Vector<String> blocked = catDatabase.getCategoryData(table);
        catDatabase.close();
        Vector<Category> kept = new Vector<Category>();
        for (Category cat : cats) {
            if (!blocked.contains(cat.getTitle()))
                kept.add(cat);
        }
        return kept;
    }

    public static void updateChannelList(Vector<Channel> channels) {
        for (Channel ch : channels) {
            if (!channelList.contains(ch))
                channelList.add(ch);
        }
    }

    public static void updateFavoriteChannels(Vector<Channel> channels) {
        favoriteChannels.clear();
        favoriteChannels.addAll(channels);
    }

    /**
     * The category titles as the category list shows them: the favourites row is second.
     */
    public static Vector<String> getCategoriesString() {
        Vector<String> titles = StalkerProtocol.titles(categories);
        titles.add(Math.min(1, titles.size()), "Favourites");
        return titles;
    }

    public static void clearAll() {
        channelList.clear();
        categories.clear();
        favoriteChannels.clear();
        Category.clear();
        Channel.clear();
    }
}
