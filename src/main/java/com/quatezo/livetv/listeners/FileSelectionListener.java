/*
 * Downloads report through the first callback, picked files through the second.
 */
package com.quatezo.livetv.listeners;

public interface FileSelectionListener {
    void returnSelectedPath(String filePath);

    void dismissAndReturnPath(String filePath);
}
