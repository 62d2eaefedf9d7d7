/*
 * Robolectric tests of the channel screens, driven through MainActivity's menu and the cells of
 * the shown list. They cover reloading, ordering, view modes, favorites, playing a channel and
 * group search. Each test stores rows under playlist tag 7, sometimes also under another tag, and
 * starts the activity on tag 7. It then reads the shown fragment's adapter list, views and the
 * activity's menu. The cell helper waits for a row to be laid out before a test clicks it, because
 * layout only happens while the main looper is idled.
 */
package com.quatezo.livetv;

import static com.quatezo.livetv.Channels.names;
import static com.quatezo.livetv.Channels.select;
import static com.quatezo.livetv.Channels.shown;
import static com.quatezo.livetv.Channels.start;
import static com.quatezo.livetv.Channels.store;
import static com.quatezo.livetv.Channels.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.channels.FavoriteFragment;
import app.ui.channels.GroupFragment;
import app.ui.channels.HomeFragment;

import com.quatezo.livetv.activities.MainActivity;
import com.quatezo.livetv.activities.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    // The list's cell at this position, once it is laid out.
    public static View cell(MainActivity activity, int position) throws InterruptedException {
        RecyclerView recycler = shown(activity).recyclerView;
        // Right after a change the view holder can still be null until the main looper has run
        // layout.
        waitUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void refreshReloadsTheList() throws Exception {
        store(7, "Globo", "Abertos");
        MainActivity activity = start(7);
        // Storing a second time, after the list first showed, checks that refresh reads the
        // database again instead of keeping the first list.
        store(7, "Globo", "Abertos", "SBT", "Abertos");
        select(activity, R.id.action_refresh);
        waitUntil(() -> names(activity).size() == 2);
        assertEquals(List.of("Globo", "SBT"), names(activity));
    }

    @Test
    public void choosingAChannelPlaysIt() throws Exception {
        store(7, "Globo", "Abertos", "SBT", "Abertos");
        MainActivity activity = start(7);
        cell(activity, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // store gives each channel an address ending in its index in the name/group array.
        // Position 1 is the second pair, index 2, so the address ends in "/2".
        assertEquals("http://127.0.0.1/2", play.getStringExtra("ch_stream_url"));
    }

    @Test
    public void ordersByNameAndByCategoryIgnoringCase() throws Exception {
        // Names and groups mix upper and lower case. By name, the lowercase-initial channel sorts
        // in alphabetical place. By category the groups order as alfa, Beta, Zeta, so that channel
        // comes last.
        store(7, "band", "Zeta", "Cultura", "alfa", "ESPN", "Beta");
        MainActivity activity = start(7);
        select(activity, R.id.order_by_name);
        assertEquals(List.of("band", "Cultura", "ESPN"), names(activity));
        select(activity, R.id.order_by_category);
        assertEquals(List.of("Cultura", "ESPN", "band"), names(activity));
    }

    @Test
    public void viewModesSwitchLayoutCellAndCheckedItem() throws Exception {
        store(7, "Globo", "Abertos");
        MainActivity activity = start(7);
        RecyclerView recycler = shown(activity).recyclerView;
        // Each row holds the menu id, the expected span count, and the orientation of the cell's
        // root LinearLayout. List rows are horizontal; tile and grid cells are vertical.
        int[][] modes = {{R.id.action_view_list, 1, LinearLayout.HORIZONTAL}, {R.id.action_view_tile, 2, LinearLayout.VERTICAL},
                {R.id.action_view_grid, 4, LinearLayout.VERTICAL}};
        for (int[] mode : modes) {
            select(activity, mode[0]);
            RecyclerView.LayoutManager manager = recycler.getLayoutManager();
            // A manager that is not a GridLayoutManager counts as a single column.
            assertEquals(mode[1], manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1);
            // Waits for the cell rebuilt under the new mode before reading its orientation.
            waitUntil(() -> recycler.getChildCount() == 1);
            assertEquals(mode[2], ((LinearLayout) recycler.getChildAt(0)).getOrientation());
            for (int id : shown(activity).viewModeIds)
                assertEquals(id == mode[0], activity.menu.findItem(id).isChecked());
            // The view-type item must show the chosen mode's icon, compared by identity.
            assertSame(activity.menu.findItem(mode[0]).getIcon(), activity.menu.findItem(R.id.action_view_type).getIcon());
        }
    }

    @Test
    public void favoritesAreMarkedListedAndUnmarked() throws Exception {
        store(7, "Globo", "Abertos", "SBT", "Abertos", "ESPN", "Esportes");
        MainActivity activity = start(7);
        // Marks the first and third channels; the second stays unmarked and must not be listed.
        cell(activity, 0).findViewById(R.id.channel_favorite).performClick();
        cell(activity, 2).findViewById(R.id.channel_favorite).performClick();
        select(activity, R.id.action_favorites);
        // Waits until the favorites fragment is the one shown and has its adapter.
        waitUntil(() -> shown(activity) instanceof FavoriteFragment && shown(activity).getAdapter() != null);
        assertEquals(List.of("Globo", "ESPN"), names(activity));

        View globo = cell(activity, 0);
        // This tap unmarks the channel, which starts the row leaving the favorites list.
        globo.findViewById(R.id.channel_favorite).performClick();
        // Taps on the row that is leaving the list do nothing.
        globo.findViewById(R.id.channel_favorite).performClick();
        globo.performClick();
        // Only the other favorite stays listed, and the list remains visible.
        assertEquals(List.of("ESPN"), names(activity));
        assertEquals(View.VISIBLE, shown(activity).recyclerView.getVisibility());
        // Unmarking the last favorite replaces the list with the error view and its message.
        cell(activity, 0).findViewById(R.id.channel_favorite).performClick();
        assertEquals(View.VISIBLE, shown(activity).errorView.getVisibility());
        assertEquals("Sem Favoritos!", shown(activity).errorMessage.getText().toString());

        // A refresh on an empty favorites list keeps showing the same message.
        select(activity, R.id.action_refresh);
        waitUntil(() -> shown(activity).errorView.getVisibility() == View.VISIBLE);
        assertEquals("Sem Favoritos!", shown(activity).errorMessage.getText().toString());
    }

    @Test
    public void groupSearchListsTheMatchingGroupsOfThePlaylist() throws Exception {
        store(7, "ESPN", "Esportes", "SporTV", "Esportes HD", "Globo", "Abertos");
        // A matching group under tag 8 belongs to another playlist and must not be listed.
        store(8, "Fox", "Esportes");
        MainActivity activity = start(7);
        SearchView search = (SearchView) activity.menu.findItem(R.id.app_bar_search).getActionView();

        // A blank query must leave the home screen in place.
        search.setQuery("   ", true);
        assertTrue(shown(activity) instanceof HomeFragment && !(shown(activity) instanceof GroupFragment));

        // "sport" occurs in both sports group titles but not in the third, so exactly those two
        // channels show.
        search.setQuery("sport", true);
        waitUntil(() -> shown(activity) instanceof GroupFragment && shown(activity).recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(List.of("ESPN", "SporTV"), names(activity));

        // The search view is looked up again after the group screen has replaced the home one.
        search = (SearchView) activity.menu.findItem(R.id.app_bar_search).getActionView();
        search.setQuery("novelas", true);
        // A query that matches no group still opens a group screen titled with the query, which
        // shows its error view.
        waitUntil(() -> ((GroupFragment) shown(activity)).groupTitle.equals("novelas") && shown(activity).errorView.getVisibility() == View.VISIBLE);
        assertEquals(" novelas  !", shown(activity).errorMessage.getText().toString());
    }
}
