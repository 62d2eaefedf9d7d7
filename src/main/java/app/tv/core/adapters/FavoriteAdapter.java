/*
 * Shows only favorite channels: after the inherited toggle runs, a channel whose favorite flag is
 * then false is taken out of the list and its row removed.
 */
package app.tv.core.adapters;

import android.content.Context;

import app.tv.core.listeners.ChannelListener;
import app.tv.core.model.CastSessionHolder;

import java.util.List;

public class FavoriteAdapter extends ChannelAdapter {

    public FavoriteAdapter(Context context, List<CastSessionHolder> channels, ChannelListener listener, int layoutType) {
        super(context, channels, listener, layoutType);
    }

    // An unmarked channel leaves the favorites list.
    @Override
    public void toggleFavorite(int position) {
        super.toggleFavorite(position);
        if (!channels.get(position).favorite) {
            // Later rows shift up one position.
            channels.remove(position);
            notifyItemRemoved(position);
        }
    }
}
