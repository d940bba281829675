/*
 * Keeps a folder's display name and a growable list of its files; getFiles returns the live list,
 * which AudioLoader appends to while grouping.
 */
package app.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the device and the media files found in it.
 */
public class AudioFolder<T> {
    private final String name;
    private final List<T> files = new ArrayList<>();

    public AudioFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<T> getFiles() {
        return files;
    }
}
