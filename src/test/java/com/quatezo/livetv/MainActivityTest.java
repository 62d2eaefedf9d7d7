/*
 * Robolectric tests of what MainActivity shows on start: the channels of the saved playlist only,
 * or a message when there are none.
 */
package com.quatezo.livetv;

import static com.quatezo.livetv.Channels.names;
import static com.quatezo.livetv.Channels.shown;
import static com.quatezo.livetv.Channels.start;
import static com.quatezo.livetv.Channels.store;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quatezo.livetv.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsTheCurrentPlaylistsChannels() throws Exception {
        store(7, "Globo", "Abertos", "ESPN", "Esportes");
        // This channel sits under another playlist's tag and must not be listed.
        store(8, "Outra", "Outros");
        MainActivity activity = start(7);
        assertEquals(View.VISIBLE, shown(activity).recyclerView.getVisibility());
        assertEquals(List.of("Globo", "ESPN"), names(activity));
    }

    @Test
    public void startWithoutChannelsSaysSo() throws Exception {
        // With no rows stored in this test, the start screen shows the error view instead of the
        // list.
        MainActivity activity = start(-1);
        assertEquals(View.VISIBLE, shown(activity).errorView.getVisibility());
        assertEquals("Sem Canais!", shown(activity).errorMessage.getText().toString());
    }
}
