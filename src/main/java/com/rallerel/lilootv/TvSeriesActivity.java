package com.rallerel.lilootv;

/**
 * The series categories less those blocked in the settings, the chosen category's series, the
 * chosen series' episodes, and the chosen episode playing.
 */
public class TvSeriesActivity extends MoviesActivity {
    {
        type = "series";
        blockTable = "seriestable";
    }

    /** A series has no stream of its own: choosing it lists its episodes. */
    @Override
    void openItem(Channel item) {
        if (item.streamUrl().isEmpty())
            showList("movie_id=" + item.channelId());
        else
            super.openItem(item);
    }
}
