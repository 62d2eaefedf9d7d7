/*
 * Room database whose only table comes from the channel entity, schema version 1.
 */
package app.tv.core.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.tv.core.model.CastSessionHolder;

@Database(entities = {CastSessionHolder.class}, version = 1, exportSchema = false)
public abstract class TvRoomDatabase extends RoomDatabase {
}
