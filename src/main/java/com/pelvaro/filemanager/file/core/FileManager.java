package com.pelvaro.filemanager.file.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Holds the folder being browsed and the names listed in it. The listing keeps folders before
 * files, each part in the order of the sort type.
 */
public class FileManager {

    private String currentDir = "/";

    private boolean showHidden = false;

    /**
     * 0 keeps the order the file system gives, 1 sorts by name, 2 by extension then name, 3 by
     * size then name.
     */
    private int sortType = 0;

    private final ArrayList<String> fileList = new ArrayList<>();

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    /**
     * Re-sorts the listing already held; later listings use the same order.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        sortList();
    }

    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * The listing the adapter shows: names, not paths, of the current folder's entries.
     */
    public ArrayList<String> getFileList() {
        return fileList;
    }

    /**
     * Makes path the current folder and lists it.
     */
    public ArrayList<String> openRoot(String path) {
        return listDir(path);
    }

    /**
     * Enters the folder name, a child of the current folder, or a full path when fullPath is
     * true, and lists it.
     */
    public ArrayList<String> enterDir(String name, boolean fullPath) {
        return listDir(fullPath ? name : currentDir + "/" + name);
    }

    /**
     * Goes up to the parent of the current folder and lists it. At "/" it stays.
     */
    public ArrayList<String> backDir() {
        String parent = new File(currentDir).getParent();
        return listDir(parent != null ? parent : currentDir);
    }

    /**
     * Renames the file or folder at fullPath to newName in the same folder. Fails when an entry of
     * that name already exists.
     */
    public boolean rename(String fullPath, String newName) {
        File file = new File(fullPath);
        File target = new File(file.getParentFile(), newName);
        if (target.exists()) {
            return false;
        }
        return file.renameTo(target);
    }

    /**
     * Creates name in the current folder: type 0 an empty file, type 1 a folder.
     */
    public boolean create(String name, int type) {
        File file = new File(currentDir, name);
        if (file.exists()) {
            return false;
        }
        if (type == 1) {
            return file.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    private ArrayList<String> listDir(String path) {
        File dir = new File(path);
        currentDir = dir.getAbsolutePath();
        fileList.clear();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                if (showHidden || !name.startsWith(".")) {
                    fileList.add(name);
                }
            }
        }
        sortList();
        return fileList;
    }

    private void sortList() {
        final File dir = new File(currentDir);
        Collections.sort(fileList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                File left = new File(dir, lhs);
                File right = new File(dir, rhs);
                boolean leftDir = left.isDirectory();
                if (leftDir != right.isDirectory()) {
                    return leftDir ? -1 : 1;
                }
                int result = 0;
                if (sortType == 2) {
                    result = extension(lhs).compareTo(extension(rhs));
                } else if (sortType == 3) {
                    result = Long.compare(left.length(), right.length());
                }
                if (result == 0 && sortType != 0) {
                    result = lhs.compareToIgnoreCase(rhs);
                }
                return result;
            }
        });
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ENGLISH) : "";
    }
}
