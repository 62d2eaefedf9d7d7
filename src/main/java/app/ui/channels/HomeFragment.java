/*
 * Lists every channel, or only those from one source file when fileTag is set. It loads them from
 * the Room channels table in the background and hands the result to a new ChannelAdapter. The
 * first load starts in onActivityCreated, after onCreateView has bound the views. sortBy reorders
 * the adapter's own list in place. The search action sends a submitted query to
 * MainActivity.showGroup, which GroupFragment reuses through inheritance.
 */
package app.ui.channels;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.SearchView;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.tv.core.adapters.ChannelAdapter;
import app.tv.core.data.ChannelDatabase;
import app.tv.core.listeners.ChannelListener;
import app.tv.core.model.CastSessionHolder;

import com.quatezo.livetv.R;
import com.quatezo.livetv.TvApp;
import com.quatezo.livetv.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends BaseChannelFragment {

    /**
     * -1 means no filter, and any other value limits the list to channels with that fileTag.
     * GroupFragment also uses this as its fallback tag.
     */
    public int fileTag = -1;
    @Override
    public void sortBy(String type) {
        // Before any load has finished there is no adapter, so the call is a no-op.
        if(getAdapter()!=null) {
            ChannelAdapter adapter = (ChannelAdapter) getAdapter();
            // A null type changes nothing. An unknown string skips both sorts but still notifies
            // the adapter.
            if (type != null) {
                if (type.equals("name")) {
                    // The adapter's list is reordered in place, so the notify below is what makes
                    // the new order visible.
                    Collections.sort(adapter.channels, ChannelAdapter::compareByName);
                } else if (type.equals("category")) {
                    Collections.sort(adapter.channels, ChannelAdapter::compareByCategory);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    @SuppressLint("StaticFieldLeak")
    @Override
    public void refresh() {
        Log.d("HomeFragment", "onRefresh: ");
        showLoading();
        // The anonymous task holds a reference to this fragment until it finishes.
        new AsyncTask<Void, Void, List<CastSessionHolder>>() {
            @Override
            protected List<CastSessionHolder> doInBackground(Void... voids) {
                // Reads fileTag once, so changing it during the load does not affect this run.
                int tag = fileTag;
                List<CastSessionHolder> channels;
                ChannelDatabase dao = (ChannelDatabase) TvApp.channelDao;
                RoomSQLiteQuery query;
                // The argument count given to acquire must match the placeholders: 0 for the
                // unfiltered query and 1 when a tag is bound.
                if (tag == -1) {
                    query = RoomSQLiteQuery.acquire("SELECT * FROM channels", 0);
                } else {
                    query = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE fileTag=?", 1);
                    query.bindLong(1, tag);
                }
                dao.db.assertNotSuspendingTransaction();
                // This read runs on the AsyncTask background thread, not the main thread.
                Cursor cursor = DBUtil.query(dao.db, query, false, null);
                try {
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
                    // Pre-sizing the list to the row count avoids regrowing it while reading.
                    channels = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        CastSessionHolder channel = new CastSessionHolder();
                        channel.cid = cursor.getInt(cidIndex);
                        // Any nonzero stored value becomes true.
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
                    // Releasing in finally returns the query to Room's pool even if a column
                    // lookup throws.
                    cursor.close();
                    query.release();
                }
                return channels;
            }
            @Override
            protected void onPostExecute(List<CastSessionHolder> channels) {
                // An empty table, or a tag with no rows, shows the no-channels message instead of
                // an empty list.
                if(channels!=null&&channels.size()>0) {
                    showAdapter(new ChannelAdapter(getContext(), channels,((ChannelListener) getActivity()),0));
                }
                else
                    showMessage("Sem Canais!", R.drawable.ic_no_channels_icon);
            }
        }.execute();

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load here, so it runs only after the views from onCreateView exist.
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no activity attached there is no SearchManager or component name to use.
        if(getActivity()==null)return;
        menu.findItem(R.id.app_bar_search).setVisible(true);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        // Without a SearchManager, no searchable info is set, but the text listener below is still
        // attached.
        if(searchManager!=null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Blank input such as "   " fails the trim check and returns false, leaving
                // SearchView to its default handling. A real query opens that group's screen.
                if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
                    ((MainActivity) getActivity()).showGroup(query);
                    return true;
                }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing alone does not filter anything. Only a submitted query does.
                return false;
            }
        });
    }

}
