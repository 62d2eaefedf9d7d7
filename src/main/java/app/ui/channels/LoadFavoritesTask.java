/*
 * Background loader for FavoriteFragment. doInBackground reads every row with favorite = 1 from
 * the channels table into CastSessionHolder objects. onPostExecute, on the main thread, either
 * builds a FavoriteAdapter and shows it, or shows the empty-favorites message. Before the adapter
 * is shown, the fragment's adapterObserver is registered on it, which lets the fragment react
 * later when items are removed and the list becomes empty. Each instance runs once, and the
 * fragment creates a new one on every resume and refresh.
 */
package app.ui.channels;

import android.database.Cursor;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.tv.core.adapters.ChannelAdapter;
import app.tv.core.adapters.FavoriteAdapter;
import app.tv.core.listeners.ChannelListener;
import app.tv.core.data.ChannelDatabase;
import app.tv.core.model.CastSessionHolder;

import com.quatezo.livetv.R;
import com.quatezo.livetv.TvApp;

import java.util.ArrayList;
import java.util.List;

class LoadFavoritesTask extends AsyncTask<Void, Void, List<CastSessionHolder>> {
    /**
     * Holds the fragment strongly until the task completes, and its view methods are called from
     * onPostExecute.
     */
    private final FavoriteFragment fragment;

    LoadFavoritesTask(FavoriteFragment favoriteFragment) {
        fragment = favoriteFragment;
    }

    @Override
    protected List<CastSessionHolder> doInBackground(Void... voids) {
        ChannelDatabase dao = (ChannelDatabase) TvApp.channelDao;
        // Binding 1 to the single placeholder selects only rows whose favorite column equals 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM channels where favorite =?", 1);
        query.bindLong(1, 1);
        // Room requires that this blocking read not run inside a suspending transaction.
        dao.db.assertNotSuspendingTransaction();
        // The cursor is not copied and no cancellation signal is passed. The result is read row by
        // row below.
        Cursor cursor = DBUtil.query(dao.db, query, false, null);
        List<CastSessionHolder> favorites;
        try {
            // A missing column throws here, and the finally block still closes the cursor and
            // releases the query.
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
            // Sized to the row count, so a table with no favorites yields an empty list rather
            // than null.
            favorites = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CastSessionHolder channel = new CastSessionHolder();
                channel.cid = cursor.getInt(cidIndex);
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
                favorites.add(channel);
            }
        } finally {
            // Closing the cursor before release matters, because release returns the query object
            // to Room's shared pool for reuse.
            cursor.close();
            query.release();
        }
        return favorites;
    }

    @Override
    protected void onPostExecute(List<CastSessionHolder> favorites) {
        // The null check also guards against an empty result, and both cases show the
        // empty-favorites message.
        if(favorites!=null&&favorites.size()>0) {
            // A FavoriteAdapter is built instead of a plain ChannelAdapter, with layout type 0.
            RecyclerView.Adapter<ChannelAdapter.ViewHolder> adapter = new FavoriteAdapter(fragment.getContext(), favorites,((ChannelListener) fragment.getActivity()),0);
            // Registering the observer before showing the adapter means removals made from the
            // start are already observed.
            adapter.registerAdapterDataObserver(fragment.adapterObserver);
            fragment.showAdapter(adapter);
        }
        else
            fragment.showMessage("Sem Favoritos!", R.drawable.ic_favorite_black_24dp);
    }
}
