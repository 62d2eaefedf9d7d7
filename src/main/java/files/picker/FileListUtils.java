/*
 * Builds the picker's listing as two parallel lists, row maps for display and the File behind each
 * row, which add always appends to together so their indexes match; isAcceptedFile fits FileFilter
 * and can serve as the filter.
 */
package files.picker;

import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class FileListUtils {

    // Folders and playlists; hidden entries are left out.
    public static boolean isAcceptedFile(File file) {
        // Lowercased so "List.M3U8" passes; ".m3u8" needs its own check since it doesn't end in
        // ".m3u".
        String name = file.getName().toLowerCase();
        return !file.isHidden() && (file.isDirectory() || name.endsWith(".m3u") || name.endsWith(".m3u8"));
    }

    // Refills dir ("Icon", "Name") and files in step: ".." first when below root, then folders, then files, each by name.
    public static void fillInList(File root, File folder, FileFilter filter, ArrayList<HashMap<String, Object>> dir,
                                  ArrayList<File> files, SimpleAdapter adapter) {
        dir.clear();
        files.clear();
        if (!folder.equals(root)) add(folder.getParentFile(), "..", dir, files);
        File[] entries = folder.listFiles(filter);
        // listFiles gives null when the folder can't be read or isn't a directory, leaving at most
        // the ".." row.
        if (entries != null) {
            // false sorts before true, so folders lead; names compare case-sensitively, putting
            // "Zeta" before "alpha".
            Arrays.sort(entries, Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(File::getName));
            for (File entry : entries) add(entry, entry.getName(), dir, files);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public static void add(File file, String name, ArrayList<HashMap<String, Object>> dir, ArrayList<File> files) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("Icon", file.isDirectory() ? "📁" : "📄");
        item.put("Name", name);
        dir.add(item);
        files.add(file);
    }
}
