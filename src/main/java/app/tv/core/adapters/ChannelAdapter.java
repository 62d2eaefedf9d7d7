/*
 * Shows playlist channels in a RecyclerView as list rows or grid cells, binding each channel's
 * name, group title and favorite mark. Tapping a row hands that channel to the listener. Tapping
 * its favorite icon flips the mark in memory, saves it through TvApp.channelDao on a background
 * thread and redraws only that row. Two static comparators order channels by name or by group
 * title, ignoring case. Every bind and click reads the shared channels list by position, so
 * whoever changes that list must notify the adapter.
 */
package app.tv.core.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tv.core.listeners.ChannelListener;
import app.tv.core.model.CastSessionHolder;

import com.quatezo.livetv.R;
import com.quatezo.livetv.TvApp;

import java.util.Comparator;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    public Context context;
    /**
     * Stored as passed, not copied, so positions in clicks and notifications index this same list.
     */
    public List<CastSessionHolder> channels;
    public ChannelListener listener;
    // 1: list rows; 0 and 2: grid cells
    public int layoutType;

    public ChannelAdapter(Context context, List<CastSessionHolder> channels, ChannelListener listener, int layoutType) {
        this.context = context;
        this.channels = channels;
        this.listener = listener;
        this.layoutType = layoutType;
    }

    /**
     * Case is ignored, so a name starting with lowercase "b" still sorts before one starting with
     * "C". A case-sensitive compare would put it after every uppercase name.
     */
    public static int compareByName(CastSessionHolder a, CastSessionHolder b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a.mChannelName, b.mChannelName);
    }

    public static int compareByCategory(CastSessionHolder a, CastSessionHolder b) {
        // Channels without a group title sort ahead of all others.
        return Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(a.mGroupTitle, b.mGroupTitle);
    }

    // Marks or unmarks the channel at this position and stores the mark off the main thread.
    public void toggleFavorite(int position) {
        CastSessionHolder channel = channels.get(position);
        channel.favorite = !channel.favorite;
        // The database write runs on AsyncTask's background executor so the main thread never
        // waits on it.
        AsyncTask.execute(() -> TvApp.channelDao.setFavorite(channel.cid, channel.favorite));
        // Rebinding the row sets the icon's selected state from the flipped flag.
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same view type, so the adapter shows one layout at a time.
        return layoutType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any value other than 1 inflates the grid cell.
        int layout = viewType == 1 ? R.layout.channel_list_item : R.layout.channel_grid_item;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CastSessionHolder channel = channels.get(position);
        holder.name.setText(channel.mChannelName);
        holder.group.setText(channel.mGroupTitle);
        holder.favorite.setSelected(channel.favorite);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView group;
        public ImageView favorite;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.channel_name);
            group = itemView.findViewById(R.id.channel_group);
            favorite = itemView.findViewById(R.id.channel_favorite);
            // A row that is leaving the list has no position.
            itemView.setOnClickListener(v -> { if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.onChannelClicked(channels.get(getAdapterPosition())); });
            // The same guard as the row click; the position is read at tap time, so the flag flips
            // on the channel the row shows now.
            favorite.setOnClickListener(v -> { if (getAdapterPosition() != RecyclerView.NO_POSITION) toggleFavorite(getAdapterPosition()); });
        }
    }
}
