/*
 * Serializable feed item with an id, text fields, score and rank, a category and a start and end
 * time in seconds since the epoch. The short constructor fills only the id, category, times, score
 * and rank and blanks the rest, while the long one sets everything. A few setters fill
 * description, location, precipitation chance and labels later. The remaining methods format the
 * two times into dates, weekday names and clock strings with SimpleDateFormat in the US locale and
 * default time zone.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedEntry implements Serializable {

    private long entryId;
    private String headline;
    private String caption;
    private String source;
    private String title;
    private String summary;
    private int score, rank;
    private long startTime, endTime;
    private String category;
    private int priorityLevel, visibleFlag;
    private String location;
    private String description;
    private double precipitationChance;
    private String shortLabel, longLabel;

    /**
     * Text fields become empty strings, and priority level and visible flag become 0;
     * precipitationChance is not assigned and keeps Java's default 0.0.
     */
    public FeedEntry(long entryId, String category, long startTime, long endTime, int score, int rank) {
        this.entryId = entryId;
        headline = "";
        caption = "";
        source = "";
        title = "";
        summary = "";
        this.score = score;
        this.rank = rank;
        this.startTime = startTime;
        this.endTime = endTime;
        this.category = category;
        priorityLevel = 0;
        visibleFlag = 0;
        location = "";
        description = "";
        shortLabel = "";
        longLabel = "";
    }

    /**
     * Sets all eighteen fields; adjacent parameters of the same type, such as the five strings
     * after the id, swap without a compile error.
     */
    public FeedEntry(long entryId, String headline, String caption, String source, String title, String summary,
                     int score, int rank, long startTime, long endTime, String category, int priorityLevel,
                     int visibleFlag, String location, String description, double precipitationChance, String shortLabel, String longLabel) {
        this.entryId = entryId;
        this.headline = headline;
        this.caption = caption;
        this.source = source;
        this.title = title;
        this.summary = summary;
        this.score = score;
        this.rank = rank;
        this.startTime = startTime;
        this.endTime = endTime;
        this.category = category;
        this.priorityLevel = priorityLevel;
        this.visibleFlag = visibleFlag;
        this.location = location;
        this.description = description;
        this.precipitationChance = precipitationChance;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
    }

    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    public void setLongLabel(String longLabel) {
        this.longLabel = longLabel;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
    }

    public double getPrecipitationChance() {
        return precipitationChance;
    }

    /**
     * Uses startTime only; pattern "MMM d, yyyy" gives an abbreviated month, the day and a
     * four-digit year.
     */
    public String getDateLabel() {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        return sdf.format(new Date(startTime * 1000));
    }

    /**
     * Three-letter weekday of the start time, e.g. "Mon".
     */
    public String getWeekdayName() {
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.US);
        return sdf.format(new Date(startTime * 1000));
    }

    public String getTitle() {
        return title;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Each formatter is created per call, so none is shared between threads.
     */
    public String getStartClock() {
        final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        return sdf.format(new Date(startTime * 1000));
    }

    public String getStartAmPm() {
        final SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
        // For a 9:05 morning start the pattern gives "9:05AM", shortened below to "9:05a"; despite
        // the name, the result keeps the clock time.
        String startClock = sdf.format(new Date(startTime * 1000));
        // Keeps only "a" or "p" of the AM/PM marker
        return startClock.substring(0, startClock.length() - 1).toLowerCase();
    }

    public String getEndAmPm() {
        final SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
        // Same shortening on endTime, e.g. "11:30PM" becomes "11:30p".
        String endClock = sdf.format(new Date(endTime * 1000));
        // Keeps only "a" or "p" of the AM/PM marker
        return endClock.substring(0, endClock.length() - 1).toLowerCase();
    }

    /**
     * Twenty-four-hour start time with a leading zero, e.g. "09:05".
     */
    public String getStartTime24() {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(new Date(startTime * 1000));
    }

    /**
     * Same for endTime, e.g. a 23:30 end gives "23:30".
     */
    public String getEndTime24() {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(new Date(endTime * 1000));
    }


    /**
     * E.g. "11:30 PM"; the start counterpart is getStartClock.
     */
    public String getEndClock() {
        final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        return sdf.format(new Date(endTime * 1000));
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public long getEntryId() {
        return entryId;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCaption() {
        return caption;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getShortLabel() {
        return shortLabel;
    }

    public String getLongLabel() {
        return longLabel;
    }

    public String getSource() {
        return source;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Overwrites the 0.0 left by the short constructor.
     */
    public void setPrecipitationChance(double precipitationChance) {
        this.precipitationChance = precipitationChance;
    }
}
