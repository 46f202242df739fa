/*
 * Serializable entry for one forecast slot with a timestamp, labels, summary text, temperature
 * range, a start and end time in seconds, an icon URL, humidity and precipitation chance. It is
 * either built complete by the long constructor or built blank and filled through setters.
 * DailyForecast can be constructed from it. Its two formatting methods render the start and end
 * times as twelve-hour clock strings in the US locale.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HourlyEntry implements Serializable {

    private long timestamp;
    private String label, conditionCode, windLabel;
    private String summary;
    private String description;
    private int minTemp, maxTemp;
    private long startTime, endTime;
    private String iconUrl;
    private int humidity;
    private int precipitationChance;
    /**
     * cloudCover and notes get their starting values only from these initializers, since neither
     * constructor sets them; cloudCover changes only through setCloudCover.
     */
    private int cloudCover = 0;
    private String notes = "";

    /**
     * Sets the thirteen parameter fields; cloudCover stays 0 and notes stays empty from their
     * initializers.
     */
    public HourlyEntry(long timestamp, String label, String conditionCode, String windLabel, String summary,
                       String description, int minTemp, int maxTemp, long startTime, long endTime, String iconUrl,
                       int humidity, int precipitationChance){
        this.timestamp = timestamp;
        this.label = label;
        this.conditionCode = conditionCode;
        this.windLabel = windLabel;
        this.summary = summary;
        this.description = description;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.startTime = startTime;
        this.endTime = endTime;
        this.iconUrl = iconUrl;
        this.humidity = humidity;
        this.precipitationChance = precipitationChance;
    }

    /**
     * Blank entry of empty strings and zeros, for filling through setters; the explicit super()
     * only runs Object's constructor.
     */
    public HourlyEntry(){
        super();
        timestamp = 0;
        label = "";
        conditionCode = "";
        windLabel = "";
        summary = "";
        description = "";
        minTemp = 0;
        maxTemp = 0;
        startTime = 0;
        endTime = 0;
        iconUrl = "";
        humidity = 0;
        precipitationChance = 0;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setConditionCode(String conditionCode) {
        this.conditionCode = conditionCode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setWindLabel(String windLabel) {
        this.windLabel = windLabel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setPrecipitationChance(int precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    /**
     * DailyForecast's converting constructor stores this value as its uvIndex.
     */
    public int getPrecipitationChance() {
        return precipitationChance;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    /**
     * Multiplies the seconds value by 1000 for Date, e.g. a start at 15:45 gives "3:45 PM"; a
     * fresh formatter per call keeps SimpleDateFormat from being shared.
     */
    public String getStartClockLabel() {
        final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        return sdf.format(new Date(startTime * 1000));
    }

    /**
     * Same format applied to endTime.
     */
    public String getEndClockLabel() {
        final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        return sdf.format(new Date(endTime * 1000));
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    /**
     * DailyForecast's converting constructor uses this as its forecastId, while startTime becomes
     * its timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public int getHumidity() {
        return humidity;
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getWindLabel() {
        return windLabel;
    }

}
