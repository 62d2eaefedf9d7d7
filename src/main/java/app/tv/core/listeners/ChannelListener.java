/*
 * Receives the channel entity behind a clicked list item.
 */
package app.tv.core.listeners;

import app.tv.core.model.CastSessionHolder;

public interface ChannelListener {
    void onChannelClicked(CastSessionHolder channel);
}
