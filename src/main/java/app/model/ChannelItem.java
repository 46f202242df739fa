/*
 * Holds one followed show's settings together with its channel's display data and its place in a
 * list. The fields are mutable, and the setters store values without checks. Strings start empty
 * and numbers start at zero, so a new item can be shown before every setter has run. The copy
 * constructor duplicates all fields, so a screen can edit a copy and keep the original. Because
 * the class is Serializable, an item can travel as a Bundle or Intent extra.
 */
package app.model;

import java.io.Serializable;

/**
 * A followed show (a showreminder row) with its channel's details, and its place in a list.
 */
public class ChannelItem implements Serializable {

    /**
     * Strings default to empty rather than null, but the setters accept null, so a getter returns
     * null only after a setter was given one.
     */
    private String channelId = "";
    private String seriesId = "";
    private String title = "";
    private String description = "";
    private String showImgDir = "";
    private String showImgName = "";
    private String premiere = "";
    /**
     * Zero until set; no range is checked, so a year that was never given stays 0.
     */
    private int releaseYear;
    private String type = "";
    private String category = "";
    /**
     * These three options are ints, not booleans, and are stored as given; nothing here limits
     * them to 0 and 1.
     */
    private int autoSetReminder;
    private int onlyNewEpisode;
    private int includeWatchedEpisode;
    /**
     * Both longs are stored without any conversion, so every writer and reader must use the same
     * unit.
     */
    private long showReminderBefore;
    private long lastUpdated;
    /**
     * A double, so a value such as 5.5 survives intact; sorted numerically, it falls between 5 and
     * 6.
     */
    private double number;
    private String imgDir = "";
    private String imgName = "";
    private String callsign = "";
    private String name = "";
    private String airingText = "";
    private String originalType = "";
    /**
     * position and displayOrder are independent ints; neither is checked against a list size, so
     * an index must be validated before use.
     */
    private int position;
    private int displayOrder;

    public ChannelItem() {
    }

    // A copy of every field.
    public ChannelItem(ChannelItem other) {
        // Every field is a primitive or an immutable String, so this copy shares no mutable state
        // with other; changing either one afterwards never affects the other.
        this.channelId = other.channelId;
        this.seriesId = other.seriesId;
        this.title = other.title;
        this.description = other.description;
        this.showImgDir = other.showImgDir;
        this.showImgName = other.showImgName;
        this.premiere = other.premiere;
        this.releaseYear = other.releaseYear;
        this.type = other.type;
        this.category = other.category;
        this.autoSetReminder = other.autoSetReminder;
        this.onlyNewEpisode = other.onlyNewEpisode;
        this.includeWatchedEpisode = other.includeWatchedEpisode;
        this.showReminderBefore = other.showReminderBefore;
        this.lastUpdated = other.lastUpdated;
        this.number = other.number;
        this.imgDir = other.imgDir;
        this.imgName = other.imgName;
        this.callsign = other.callsign;
        this.name = other.name;
        this.airingText = other.airingText;
        this.originalType = other.originalType;
        this.position = other.position;
        this.displayOrder = other.displayOrder;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * equals and hashCode are not overridden, so two items with the same channelId and seriesId
     * are still different objects for list lookups and removals.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShowImgDir() {
        return showImgDir;
    }

    public void setShowImgDir(String showImgDir) {
        this.showImgDir = showImgDir;
    }

    public String getShowImgName() {
        return showImgName;
    }

    public void setShowImgName(String showImgName) {
        this.showImgName = showImgName;
    }

    public String getPremiere() {
        return premiere;
    }

    public void setPremiere(String premiere) {
        this.premiere = premiere;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(int releaseYear) {
        this.releaseYear = releaseYear;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getAutoSetReminder() {
        return autoSetReminder;
    }

    public void setAutoSetReminder(int autoSetReminder) {
        this.autoSetReminder = autoSetReminder;
    }

    public int getOnlyNewEpisode() {
        return onlyNewEpisode;
    }

    public void setOnlyNewEpisode(int onlyNewEpisode) {
        this.onlyNewEpisode = onlyNewEpisode;
    }

    public void setIncludeWatchedEpisode(int includeWatchedEpisode) {
        this.includeWatchedEpisode = includeWatchedEpisode;
    }

    public long getShowReminderBefore() {
        return showReminderBefore;
    }

    public void setShowReminderBefore(long showReminderBefore) {
        this.showReminderBefore = showReminderBefore;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public String getImgDir() {
        return imgDir;
    }

    public void setImgDir(String imgDir) {
        this.imgDir = imgDir;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getCallsign() {
        return callsign;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAiringText() {
        return airingText;
    }

    public void setAiringText(String airingText) {
        this.airingText = airingText;
    }

    public void setOriginalType(String originalType) {
        this.originalType = originalType;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Setting position does not move the item in any list; the caller must keep the two in step.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
