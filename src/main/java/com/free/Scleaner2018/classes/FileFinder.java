package com.free.Scleaner2018.classes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files and folders beneath a path, each folder before what it holds, so a caller that
 * deletes the list from last to first empties every folder before it reaches it.
 */
public class FileFinder {
    private final boolean mRecursive;

    public FileFinder(boolean recursive) {
        mRecursive = recursive;
    }

    public List<File> findAll(String path) {
        List<File> result = new ArrayList<>();
        addChildren(new File(path), result);
        return result;
    }

    private void addChildren(File folder, List<File> result) {
        File[] children = folder.listFiles();

        if (children != null) {
            for (File child : children) {
                result.add(child);

                if (mRecursive && child.isDirectory()) {
                    addChildren(child, result);
                }
            }
        }
    }
}
