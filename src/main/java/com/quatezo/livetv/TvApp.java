/*
 * On application start, builds the Room database stored as "channels.db" and publishes it, wrapped
 * in the SQL channel store, through one static field.
 */
package com.quatezo.livetv;

import android.app.Application;

import androidx.room.Room;

import app.tv.core.data.AppDatabase;
import app.tv.core.data.ChannelDatabase;
import app.tv.core.data.TvRoomDatabase;

public class TvApp extends Application {
    public static AppDatabase channelDao;

    @Override
    public void onCreate() {
        super.onCreate();
        channelDao = new ChannelDatabase(Room.databaseBuilder(this, TvRoomDatabase.class, "channels.db").build());
    }
}
