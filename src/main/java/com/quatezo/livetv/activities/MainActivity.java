/*
 * Hosts the channel screens in android.R.id.content and loads playlists. It keeps the current
 * playlist's fileTag in its preferences and hands it to the home and group fragments it shows. The
 * open-playlist item starts PeekFileActivity. The path that activity returns is parsed on a
 * background thread, and the file's stored channels are replaced. On success the new tag is saved
 * and the home screen is rebuilt; a read error shows a Toast instead. Clicking a channel starts
 * PlayerActivity with the channel's stream address.
 */
package com.quatezo.livetv.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.tv.core.listeners.ChannelListener;
import app.tv.core.model.CastSessionHolder;
import app.ui.channels.FavoriteFragment;
import app.ui.channels.GroupFragment;
import app.ui.channels.HomeFragment;

import com.quatezo.livetv.R;
import com.quatezo.livetv.TvApp;
import com.quatezo.livetv.loader.M3uParser;

import java.io.IOException;

public class MainActivity extends AppCompatActivity implements ChannelListener {

    /**
     * Kept from onCreateOptionsMenu so items can be looked up later; null until the menu is
     * created.
     */
    public Menu menu;
    // fileTag of the current playlist; -1 lists every channel
    public int fileTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the tag that onActivityResult saves; the first run gets -1.
        fileTag = getPreferences(MODE_PRIVATE).getInt("file_tag", -1);
        showHome();
    }

    public void showFragment(Fragment fragment) {
        // replace drops whatever fragment the content container holds, so only one channel screen
        // shows at a time.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public void showHome() {
        HomeFragment home = new HomeFragment();
        home.fileTag = fileTag;
        showFragment(home);
    }

    public void showGroup(String groupTitle) {
        GroupFragment group = new GroupFragment();
        group.groupTitle = groupTitle;
        Bundle arguments = new Bundle();
        // The group screen takes the tag from its arguments under "file_tag" and its title from a
        // field.
        arguments.putInt("file_tag", fileTag);
        group.setArguments(arguments);
        showFragment(group);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_channels:
                showHome();
                return true;
            case R.id.action_favorites:
                showFragment(new FavoriteFragment());
                return true;
            case R.id.action_open_playlist:
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(new Intent(this, PeekFileActivity.class), 1);
                return true;
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and results without an intent change nothing, and the
        // current playlist stays.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) return;
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... paths) {
                try {
                    // The tag comes from the path, so loading the same path again replaces the
                    // rows stored for it before.
                    int tag = M3uParser.fileTag(paths[0]);
                    TvApp.channelDao.replaceChannels(tag, M3uParser.parse(paths[0]));
                    return tag;
                } catch (IOException e) {
                    // Null tells onPostExecute the file could not be read; only IOException is
                    // caught here.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer tag) {
                if (tag == null) {
                    Toast.makeText(MainActivity.this, "Erro ao ler a lista", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a successful load changes the current playlist, and saving it lets the next
                // onCreate reopen it.
                fileTag = tag;
                getPreferences(MODE_PRIVATE).edit().putInt("file_tag", tag).apply();
                showHome();
            }
        }.execute(data.getStringExtra("file_path"));
    }

    @Override
    public void onChannelClicked(CastSessionHolder channel) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ch_stream_url", channel.mStreamURL);
        startActivity(intent);
    }
}
