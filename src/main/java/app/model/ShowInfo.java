/*
 * Holds a show's details as the constructor receives them. There are no setters, so fields do not
 * change after construction. The genres list is the exception: it is the caller's own list, stored
 * by reference.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A show as the programme details give it.
 */
public class ShowInfo implements Serializable {

    private long seriesAutoId;
    private String seriesId;
    private String title;
    private String description;
    private int releaseYear;
    /**
     * An int, returned exactly as given; no check restricts its values.
     */
    private int followable;
    private String premiere;
    private String imdb;
    private String type;
    private String category;
    private String imgDir;
    private String imgName;
    /**
     * A raw List, so callers must cast its elements; getGenres returns this same list, so changes
     * made through it show up in this object.
     */
    private List genres;

    public ShowInfo(long seriesAutoId, String seriesId, String title, String description, int releaseYear,
            int followable, String premiere, String imdb, String type, String category, String imgDir,
            String imgName, List genres) {
        this.seriesAutoId = seriesAutoId;
        this.seriesId = seriesId;
        this.title = title;
        this.description = description;
        this.releaseYear = releaseYear;
        this.followable = followable;
        this.premiere = premiere;
        this.imdb = imdb;
        this.type = type;
        this.category = category;
        this.imgDir = imgDir;
        this.imgName = imgName;
        this.genres = genres;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public int getFollowable() {
        return followable;
    }

    public String getPremiere() {
        return premiere;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getImgDir() {
        return imgDir;
    }

    public String getImgName() {
        return imgName;
    }

    public List getGenres() {
        return genres;
    }
}
