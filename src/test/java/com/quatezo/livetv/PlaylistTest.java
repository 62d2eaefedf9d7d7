/*
 * Robolectric tests of loading playlists. They load from a locally served address and from a file
 * chosen in PeekFileActivity's dialog, check the storage permission request, and check M3uParser's
 * reading rules. Robolectric only records activities started for a result. openPeekFile and
 * returnResult therefore replay the MainActivity to PeekFileActivity to onActivityResult round
 * trip by hand. PeekFileActivity.downloadUrl is a static that tests set and restoreUrl resets
 * after each test.
 */
package com.quatezo.livetv;

import static com.quatezo.livetv.Channels.names;
import static com.quatezo.livetv.Channels.select;
import static com.quatezo.livetv.Channels.serve;
import static com.quatezo.livetv.Channels.shown;
import static com.quatezo.livetv.Channels.start;
import static com.quatezo.livetv.Channels.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.tv.core.adapters.ChannelAdapter;
import app.tv.core.model.CastSessionHolder;
import app.ui.channels.BaseChannelFragment;

import com.quatezo.livetv.activities.MainActivity;
import com.quatezo.livetv.activities.PeekFileActivity;
import com.quatezo.livetv.loader.M3uParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    public static final String WRITTEN_URL = PeekFileActivity.downloadUrl;
    /**
     * Port 1 on the local host, where nothing is expected to answer, for tests where the download
     * must fail.
     */
    public static final String REFUSED_URL = "http://127.0.0.1:1/lista.m3u";
    /**
     * Three channels, all with group titles and two sharing one; only the first carries a logo.
     */
    public static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1/globo.png\" group-title=\"Abertos\",Globo\nhttp://127.0.0.1/globo.m3u8\n"
            + "#EXTINF:-1 group-title=\"Esportes\",ESPN\nhttp://127.0.0.1/espn.m3u8\n"
            + "#EXTINF:-1 group-title=\"Abertos\",SBT\nhttp://127.0.0.1/sbt.m3u8\n";

    @After
    public void restoreUrl() {
        PeekFileActivity.downloadUrl = WRITTEN_URL;
    }

    // PeekFileActivity as MainActivity's menu opens it.
    public static PeekFileActivity openPeekFile(MainActivity main) {
        select(main, R.id.action_open_playlist);
        // Peeking, rather than taking, leaves the request queued so returnResult can answer it
        // later.
        return Robolectric.buildActivity(PeekFileActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
    }

    // Hands PeekFileActivity's result back to MainActivity and waits for the list it loads.
    public static void returnResult(MainActivity main, PeekFileActivity peek) throws InterruptedException {
        // PeekFileActivity finishes once it has set its result.
        waitUntil(peek::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        BaseChannelFragment before = shown(main);
        // Hands PeekFileActivity's result code and intent to MainActivity.onActivityResult under
        // the original request.
        shadowOf(main).receiveResult(request.intent, shadowOf(peek).getResultCode(), shadowOf(peek).getResultIntent());
        // A successful load makes showHome put a new fragment in place. The wait ends once that
        // fragment differs from the earlier one and has its adapter.
        waitUntil(() -> shown(main) != before && shown(main).getAdapter() != null);
    }

    public static List<Object> listed(ListView list) {
        List<Object> names = new ArrayList<>();
        // Each picker row is a HashMap whose "Name" entry holds the label shown.
        for (int i = 0; i < list.getCount(); i++) names.add(((HashMap<?, ?>) list.getItemAtPosition(i)).get("Name"));
        return names;
    }

    @Test
    public void addressLoadListsThePlaylistAndReplacesItOnReload() throws Exception {
        HttpServer server = serve("/lista.m3u", PLAYLIST.getBytes());
        PeekFileActivity.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/lista.m3u";
        // Starts with no current playlist, so the list that follows comes only from the loads
        // below.
        MainActivity main = start(-1);
        for (int load = 0; load < 2; load++) {
            returnResult(main, openPeekFile(main));
            // The second load still shows three channels, so it replaced the first load's rows
            // instead of adding to them.
            assertEquals(List.of("Globo", "ESPN", "SBT"), names(main));
        }
        server.stop(0);
        // The second channel's group and address must come from its own #EXTINF and address lines.
        CastSessionHolder espn = ((ChannelAdapter) shown(main).getAdapter()).channels.get(1);
        assertEquals("Esportes", espn.mGroupTitle);
        assertEquals("http://127.0.0.1/espn.m3u8", espn.mStreamURL);
    }

    @Test
    public void addressThatDoesNotAnswerShowsTheError() throws Exception {
        PeekFileActivity.downloadUrl = REFUSED_URL;
        PeekFileActivity peek = Robolectric.buildActivity(PeekFileActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed download leaves the screen open instead of finishing it.
        assertFalse(peek.isFinishing());
    }

    @Test
    public void filePickerListsPlaylistsAndLoadsTheChosenOne() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "listas").mkdirs();
        Files.writeString(new File(storage, "listas/tv.m3u").toPath(), PLAYLIST);
        for (String other : new String[]{"notas.txt", ".oculta.m3u", "radio.m3u8"})
            Files.writeString(new File(storage, other).toPath(), PLAYLIST);
        // Granted beforehand so the picker opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The refused address keeps PeekFileActivity from getting a playlist any other way than
        // the picked file.
        PeekFileActivity.downloadUrl = REFUSED_URL;
        MainActivity main = start(-1);
        PeekFileActivity peek = openPeekFile(main);

        shadowOf(peek).clickMenuItem(R.id.action_select_file);
        // The dialog's custom view holds a layout whose first child shows the current folder and
        // whose second is the file list.
        ViewGroup picker = (ViewGroup) ((ViewGroup) peek.fileDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ListView list = (ListView) picker.getChildAt(1);
        assertEquals(List.of("listas", "radio.m3u8"), listed(list));
        // Opening the folder lists ".." for the parent, followed by its one playlist.
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("..", "tv.m3u"), listed(list));
        assertEquals(new File(storage, "listas").getPath(), ((TextView) picker.getChildAt(0)).getText().toString());
        // Picking the file closes the dialog and finishes PeekFileActivity with the file's path.
        list.performItemClick(null, 1, 1);
        assertFalse(peek.fileDialog.isShowing());
        returnResult(main, peek);
        assertEquals(List.of("Globo", "ESPN", "SBT"), names(main));
    }

    @Test
    public void filePickerAsksForStorageAndWarnsWhenRefused() throws Exception {
        PeekFileActivity.downloadUrl = REFUSED_URL;
        PeekFileActivity peek = Robolectric.buildActivity(PeekFileActivity.class).setup().get();
        shadowOf(peek).clickMenuItem(R.id.action_select_file);
        assertNull(peek.fileDialog);
        // 282 is the request code passed back to onRequestPermissionsResult below.
        assertEquals(282, shadowOf(peek).getLastRequestedPermission().requestCode);
        // Both requested permissions come back denied, which must produce the warning Toast.
        peek.onRequestPermissionsResult(282, shadowOf(peek).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Aceite as Permissões", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingRules() throws Exception {
        File file = File.createTempFile("lista", ".m3u");
        // Blank lines, an #EXTVLCOPT line and a second blank line sit between the first #EXTINF
        // and its address, and all are skipped. A comma inside the quoted group title does not end
        // the attributes, and the title itself holds a comma.
        Files.writeString(file.toPath(), "#EXTM3U\n\n"
                + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1/a.png\" group-title=\"Notícias, Brasil\",Canal, Um\n"
                + "#EXTVLCOPT:http-user-agent=VLC\n\nhttp://127.0.0.1/um.m3u8\n"
                + "#EXTINF:120,Sem Grupo\nhttp://127.0.0.1/dois.mp4\n"
                + "#EXTINF:-1 group-title=\"Filmes\",Canal \"Cinema\"\nhttp://127.0.0.1/tres.ts\n#EXTINF: -1\nhttp://127.0.0.1/quatro.ts\n");
        List<CastSessionHolder> channels = M3uParser.parse(file.getPath());
        // Four channels, one for each #EXTINF followed by an address line.
        assertEquals(4, channels.size());
        CastSessionHolder first = channels.get(0);
        // The title is everything after the first comma outside quotes, so both the title and the
        // group keep their inner commas.
        assertEquals(List.of(-1, "Canal, Um", "http://127.0.0.1/a.png", "Notícias, Brasil", "http://127.0.0.1/um.m3u8"),
                List.of(first.mDuration, first.mChannelName, first.mLogoURL, first.mGroupTitle, first.mStreamURL));
        CastSessionHolder second = channels.get(1);
        // For "120,Sem Grupo" the attribute pattern stops before the comma at index 3. Splitting
        // on space or comma gives the duration 120, and the title is the text after index 4. With
        // no attributes the group title stays null.
        assertEquals(List.of(120, "Sem Grupo", "http://127.0.0.1/dois.mp4"), List.of(second.mDuration, second.mChannelName, second.mStreamURL));
        assertNull(second.mGroupTitle);
        // Every channel of one file carries the tag derived from its path.
        assertEquals(M3uParser.fileTag(file.getPath()), second.fileTag);
        // A title may hold quotes; a line with a space before its duration and no comma gives an empty title.
        assertEquals(List.of("Canal \"Cinema\"", "Filmes", ""), List.of(channels.get(2).mChannelName, channels.get(2).mGroupTitle, channels.get(3).mChannelName));
    }
}
