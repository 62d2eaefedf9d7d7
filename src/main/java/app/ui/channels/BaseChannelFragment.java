/*
 * Abstract base for the channel screens: each subclass loads channels in the background, then
 * shows them in a RecyclerView or shows a message. The spinner, the list and the message view form
 * three states, and showLoading, showAdapter and showMessage each make exactly one of them
 * visible. onCreateView binds the views and starts in the loading state. The options menu routes
 * refresh to refresh(), the three view-mode items to a layout-manager swap, and the two order
 * items to sortBy. The menu is read from the host's MainActivity field, so the host must be a
 * MainActivity.
 */
package app.ui.channels;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tv.core.adapters.ChannelAdapter;

import com.quatezo.livetv.R;
import com.quatezo.livetv.activities.MainActivity;

public abstract class BaseChannelFragment extends Fragment {
    /**
     * These view fields stay null until onCreateView has run, so every show method and getAdapter
     * depends on that having happened first.
     */
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public View errorView;
    public TextView errorMessage;
    public ImageView errorIcon;
    /**
     * The last sort key chosen. The order menu handlers overwrite it with "name" or "category"
     * before passing it to sortBy.
     */
    public String orderBy = "mChannelName";
    /**
     * The view-mode menu ids, treated as a radio group: picking one checks it and unchecks the
     * other two.
     */
    public int[] viewModeIds = {R.id.action_view_grid, R.id.action_view_list,R.id.action_view_tile};

    public abstract void sortBy(String type);

    // Subclasses reload their channel list here.
    public void refresh(){
    }
    /**
     * Attaches the adapter and switches to the list state. It is also called after a layout change
     * with the same adapter, and notifyDataSetChanged then makes the items rebind using the new
     * layoutType.
     */
    public void showAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
    public void showMessage(String message, int drawableId) {
        errorMessage.setText(message);
        // Passing -1 keeps whatever icon is currently shown.
        if(drawableId!=-1)
            errorIcon.setImageResource(drawableId);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public Menu getMenu(){
        // The cast throws ClassCastException if the host is not a MainActivity.
        return ((MainActivity)getActivity()).menu;
    }

    public void showLoading(){
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment does not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        View mRootView =inflater.inflate(R.layout.fragment_base, container, false);
        Log.d("BaseFragment", "iniViews: ");
        recyclerView =  mRootView.findViewById(R.id.channel_recycler);
        progressBar = mRootView.findViewById(R.id.progressBar);
        errorIcon = mRootView.findViewById(R.id.error_icon);
        errorMessage = mRootView.findViewById(R.id.error_message);
        errorView = mRootView.findViewById(R.id.error_view);
        // Every screen opens in the loading state until its subclass shows data or a message.
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        return mRootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        RecyclerView.LayoutManager layoutManager = null;
        int column = 0;
        switch (id){
            case R.id.action_refresh:
                refresh();
                break;
            case R.id.action_view_grid:
            case R.id.action_view_list:
            case R.id.action_view_tile:
                // Reselecting the mode that is already checked, or choosing a mode before any
                // adapter exists, leaves everything as it is.
                if(item.isChecked()||getAdapter()==null) break;
                for (int cId:viewModeIds){
                    if(id!=cId) {
                        getMenu().findItem(cId).setChecked(false);
                    }else  {
                        getMenu().findItem(cId).setChecked(true);

                    }
                }
                // The toolbar's view-type button takes the icon of the chosen mode.
                getMenu().findItem(R.id.action_view_type).setIcon(getMenu().findItem(id).getIcon());
                // Grid uses 4 columns with layoutType 0, because column keeps its initial 0. Tile
                // uses 2 columns with layoutType 2. List is linear with layoutType 1.
                switch(id){
                    case (R.id.action_view_grid):
                        layoutManager = new GridLayoutManager(getActivity(), 4);
                        break;
                    case (R.id.action_view_tile):
                        layoutManager = new GridLayoutManager(getActivity(), 2);
                        column = 2;
                        break;
                    case (R.id.action_view_list):
                        layoutManager = new LinearLayoutManager(getActivity());
                        column = 1;
                        break;
                }
                recyclerView.setLayoutManager(layoutManager);
                // The current adapter must be a ChannelAdapter here, or the cast fails.
                ChannelAdapter adapter = (ChannelAdapter) getAdapter();
                adapter.layoutType = column;
                showAdapter(adapter);
                break;
            case R.id.order_by_category:
                orderBy = "category";
                item.setChecked(true);
                sortBy(orderBy);
                break;
            case R.id.order_by_name:
                orderBy = "name";
                item.setChecked(true);
                sortBy(orderBy);
                break;
        }
        // The parent's result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }
    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }
}
