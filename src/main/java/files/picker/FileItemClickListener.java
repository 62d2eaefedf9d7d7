/*
 * Handles taps in the file picker. files holds the File behind each row in row order, and
 * fillInList refills it together with dir, the row maps, so a tap position picks the matching
 * File. A folder, including the ".." row that holds the parent, is listed in place through
 * fillInList and its path shown; a file's path goes to the listener.
 */
package files.picker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quatezo.livetv.listeners.FileSelectionListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;

// A folder clicked is listed in place of the current one; a file clicked is the choice.
public class FileItemClickListener implements AdapterView.OnItemClickListener {
    public ArrayList<File> files;
    public TextView pathView;
    public File root;
    public FileFilter filter;
    public ArrayList<HashMap<String, Object>> dir;
    public ListView listView;
    public FileSelectionListener listener;

    public FileItemClickListener(ArrayList<File> files, TextView pathView, File root, FileFilter filter,
                                 ArrayList<HashMap<String, Object>> dir, ListView listView, FileSelectionListener listener) {
        this.files = files;
        this.pathView = pathView;
        this.root = root;
        this.filter = filter;
        this.dir = dir;
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            // The list's adapter must be a SimpleAdapter or this cast throws; passing root keeps
            // ".." off the top-level listing.
            FileListUtils.fillInList(root, file, filter, dir, files, (SimpleAdapter) listView.getAdapter());
            pathView.setText(file.getPath());
        } else {
            listener.dismissAndReturnPath(file.getPath());
        }
    }
}
