/*
 * An immutable pair of a track's title and file path, built by AudioLoader from one media-store
 * row and grouped into an AudioFolder.
 */
package app.media;

/**
 * One audio file of the device's media store: its title and its path on the device.
 */
public class AudioFile {
    private final String name;
    private final String path;

    public AudioFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
