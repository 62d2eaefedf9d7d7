/*
 * Shows only channels marked as favorite. LoadFavoritesTask reloads them on every resume and on
 * refresh. The task registers adapterObserver on each new adapter, so removals that empty the list
 * switch the screen to the empty-favorites message. Search is hidden, and sortBy does nothing, so
 * the order items only toggle their check marks.
 */
package app.ui.channels;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.quatezo.livetv.R;

public class FavoriteFragment extends BaseChannelFragment {
    public RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Runs after each removal and checks the remaining count, not the number removed, so
            // only emptying the whole list shows the message.
            if (getAdapter().getItemCount() == 0)
            {
                showMessage("Sem Favoritos!", R.drawable.ic_favorite_black_24dp);

            }

            Log.d("FavoriteFragment", "onItemRangeRemoved: itemcount "+itemCount);
            Log.d("FavoriteFragment", "onItemRangeRemoved: positionStart "+positionStart);
        }
    };

    @Override
    public void sortBy(String type) {

    }
    @SuppressLint("StaticFieldLeak")
    @Override
    public void refresh() {
        showLoading();
        new LoadFavoritesTask(this)
                .execute();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Favorites are never searched, so the search action is hidden.
        menu.findItem(R.id.app_bar_search).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up favorites changed while this screen was not visible.
        showLoading();
        new LoadFavoritesTask(this)
                .execute();
    }
}
