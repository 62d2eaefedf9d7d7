/*
 * A HomeFragment that lists only the channels whose group title contains groupTitle. It keeps the
 * inherited sorting, search menu and first load from onActivityCreated, but replaces refresh. Its
 * query is limited to the file tag from the "file_tag" argument, falling back to fileTag. At most
 * one load task is kept: each refresh cancels the previous one before starting another.
 */
package app.ui.channels;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.tv.core.adapters.ChannelAdapter;
import app.tv.core.data.ChannelDatabase;
import app.tv.core.listeners.ChannelListener;
import app.tv.core.model.CastSessionHolder;

import com.quatezo.livetv.R;
import com.quatezo.livetv.TvApp;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends HomeFragment {
    public String groupTitle;
    /**
     * The most recent load, kept so that a later refresh can cancel it.
     */
    public AsyncTask<String, Void, List<CastSessionHolder>> loadTask;

    @SuppressLint("StaticFieldLeak")
    @Override
    public void refresh() {
        showLoading();
        Log.d("GroupFragment", "onRefresh: "+groupTitle);
        // A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so a slower earlier
        // query cannot overwrite the newer result.
        if(loadTask !=null) loadTask.cancel (true);
        loadTask =new AsyncTask<String, Void, List<CastSessionHolder>>() {
            @Override
            protected List<CastSessionHolder> doInBackground(String... strings) {
                List<CastSessionHolder> channels = null;
                // A null or empty title skips the query and leaves channels null, which ends in
                // the message state.
                if(!TextUtils.isEmpty(strings[0])) {
                    Log.d("GroupFragment", "doInBackground: " + strings[0]);
                    // Once arguments exist they take precedence, and Bundle.getInt returns 0 when
                    // "file_tag" is missing.
                    int tag = getArguments() != null ? getArguments().getInt("file_tag") : fileTag;
                    // The title is wrapped in wildcards, so "News" becomes "%News%" and matches
                    // "World News HD". A % or _ inside the title also acts as a wildcard.
                    String pattern = "%" + strings[0] + "%";
                    ChannelDatabase dao = (ChannelDatabase) TvApp.channelDao;
                    // The count 2 must match the number of ? placeholders bound below.
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE fileTag=? AND mGroupTitle like ?", 2);
                    query.bindLong(1, tag);
                    query.bindString(2, pattern);
                    dao.db.assertNotSuspendingTransaction();
                    // false means the cursor is not copied into memory, and null means no
                    // cancellation signal is used.
                    Cursor cursor = DBUtil.query(dao.db, query, false, null);
                    try {
                        // Each lookup throws IllegalArgumentException if the table lacks that
                        // column.
                        int cidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cid");
                        int favoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
                        int fileTagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileTag");
                        int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mChannelName");
                        int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mDuration");
                        int streamUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mStreamURL");
                        int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mLogoURL");
                        int groupTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mGroupTitle");
                        int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mType");
                        int dlnaExtrasIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mDLNAExtras");
                        int pluginIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mPlugin");
                        channels = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            CastSessionHolder channel = new CastSessionHolder();
                            channel.cid = cursor.getInt(cidIndex);
                            // The flag is stored as an integer, and any nonzero value counts as
                            // favorite.
                            channel.favorite = cursor.getInt(favoriteIndex) != 0;
                            channel.fileTag = cursor.getInt(fileTagIndex);
                            channel.mChannelName = cursor.getString(nameIndex);
                            channel.mDuration = cursor.getInt(durationIndex);
                            channel.mStreamURL = cursor.getString(streamUrlIndex);
                            channel.mLogoURL = cursor.getString(logoUrlIndex);
                            channel.mGroupTitle = cursor.getString(groupTitleIndex);
                            channel.mType = cursor.getString(typeIndex);
                            channel.mDLNAExtras = cursor.getString(dlnaExtrasIndex);
                            channel.mPlugin = cursor.getString(pluginIndex);
                            channels.add(channel);
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                }
                return channels;
            }
            @Override
            protected void onPostExecute(List<CastSessionHolder> channels) {
                if(channels!=null&& channels.size()>0) {
                    // The last argument, 0, is the same layout type the grid view mode uses.
                    showAdapter(new ChannelAdapter(getContext(), channels,((ChannelListener) getActivity()),0));
                }
                else
                    showMessage(" "+ groupTitle +"  !", R.drawable.ic_no_channels_icon);
            }
        };
        loadTask.execute(groupTitle);

    }


}
