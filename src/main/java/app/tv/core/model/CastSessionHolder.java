package app.tv.core.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One channel of a playlist: a row of the table "channels". */
@Entity(tableName = "channels")
public class CastSessionHolder {
    @PrimaryKey(autoGenerate = true)
    public int cid;
    public boolean favorite;
    public int fileTag;
    public String mChannelName;
    public int mDuration;
    public String mStreamURL;
    public String mLogoURL;
    public String mGroupTitle;
    public String mType;
    public String mDLNAExtras;
    public String mPlugin;
}
