/*
 * Writes the channels table with SQL statements compiled on the Room database. Replacing a
 * playlist deletes every row carrying its fileTag and inserts the given channels inside one
 * transaction, so the delete and the inserts commit or roll back together; an empty list just
 * clears that playlist.
 */
package app.tv.core.data;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import app.tv.core.model.CastSessionHolder;

public class ChannelDatabase implements AppDatabase {
    public RoomDatabase db;

    public ChannelDatabase(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public void replaceChannels(int fileTag, List<CastSessionHolder> channels) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement delete = db.compileStatement("DELETE FROM channels WHERE fileTag=?");
        // cid is left out so each inserted row gets a new generated key.
        SupportSQLiteStatement insert = db.compileStatement("INSERT INTO channels (favorite,fileTag,mChannelName,mDuration,"
                + "mStreamURL,mLogoURL,mGroupTitle,mType,mDLNAExtras,mPlugin) VALUES (?,?,?,?,?,?,?,?,?,?)");
        delete.bindLong(1, fileTag);
        db.runInTransaction(() -> {
            delete.executeUpdateDelete();
            for (CastSessionHolder channel : channels) {
                // Rebinding all ten slots lets one statement serve every channel; the boolean
                // binds as 1 or 0 and a null string as NULL.
                SimpleSQLiteQuery.bind(insert, new Object[]{channel.favorite, channel.fileTag, channel.mChannelName, channel.mDuration,
                        channel.mStreamURL, channel.mLogoURL, channel.mGroupTitle, channel.mType, channel.mDLNAExtras, channel.mPlugin});
                insert.executeInsert();
            }
        });
    }

    @Override
    public void setFavorite(int cid, boolean favorite) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement update = db.compileStatement("UPDATE channels SET favorite=? WHERE cid=?");
        // Stored as 1 or 0, as the insert stores it.
        update.bindLong(1, favorite ? 1 : 0);
        update.bindLong(2, cid);
        db.runInTransaction(update::executeUpdateDelete);
    }
}
