package app.tv.core.data;

import java.util.List;

import app.tv.core.model.CastSessionHolder;

public interface AppDatabase {
    // Stores a playlist's channels in place of the rows that playlist had before.
    void replaceChannels(int fileTag, List<CastSessionHolder> channels);

    void setFavorite(int cid, boolean favorite);
}
