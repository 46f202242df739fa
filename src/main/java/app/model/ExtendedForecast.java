/*
 * Serializable forecast for one day, keyed by a timestamp in seconds, with text summaries, sun and
 * moon texts, temperatures, an expiry value and several ordering numbers. It can be built blank
 * and filled through setters, built from the full constructor, or copied from another instance.
 * DailyForecast has a constructor that converts it into the shorter daily form. Its formatting
 * methods turn the timestamp into relative day labels and clock strings with SimpleDateFormat in
 * the US locale and default time zone, relying on DateTimeUtils for the day boundaries.
 */
package app.model;

import app.reminders.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExtendedForecast implements Serializable {

    private long forecastId;
    private String regionName;
    private String shortDescription;
    private String iconName, subtitle, headline, title;
    private int minTemp, maxTemp;
    private long timestamp;
    private long updatedAt;
    private String windDescription;
    private int humidity, uvIndex;
    private String nightSummary;
    private String daySummary;
    private String sunriseText, sunsetText;
    private String moonriseText, moonsetText;
    private long expiresAt;
    private double precipitationChance;
    /**
     * dayIndex and hourCount start at 0 from these initializers; only the copy constructor and
     * their setters change them, and DailyForecast's converting constructor reads them as its
     * sortOrder and displayOrder.
     */
    private int sortOrder, dayIndex = 0, hourCount = 0;
    private int displayOrder;

    /**
     * Gives empty strings and zeros everywhere, so the formatting methods work on timestamp 0
     * until setTimestamp is called.
     */
    public ExtendedForecast() {
        this.forecastId = 0;
        this.regionName = "";
        this.shortDescription = "";
        this.iconName = "";
        this.subtitle = "";
        this.headline = "";
        this.title = "";
        this.minTemp = 0;
        this.maxTemp = 0;
        this.timestamp = 0;
        this.updatedAt = 0;
        this.windDescription = "";
        this.humidity = 0;
        this.uvIndex = 0;
        this.nightSummary = "";
        this.daySummary = "";
        this.precipitationChance = 0;
        this.sunriseText = "";
        this.sunsetText = "";
        this.expiresAt = 0;
        this.moonriseText = "";
        this.moonsetText = "";
        this.sortOrder = 0;
        this.displayOrder = 0;
    }

    /**
     * Sets twenty-four fields from its arguments in the order listed; adjacent String parameters
     * swap without a compile error, and dayIndex and hourCount are not parameters so they stay 0.
     */
    public ExtendedForecast(long forecastId, String regionName, String shortDescription, String iconName, String subtitle, String headline, String title, int minTemp, int maxTemp, long timestamp, long updatedAt, String windDescription, int humidity, int uvIndex, String nightSummary, String daySummary, double precipitationChance, String sunriseText, String sunsetText, long expiresAt, String moonriseText, String moonsetText, int sortOrder, int displayOrder) {
        this.forecastId = forecastId;
        this.regionName = regionName;
        this.shortDescription = shortDescription;
        this.iconName = iconName;
        this.subtitle = subtitle;
        this.headline = headline;
        this.title = title;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.timestamp = timestamp;
        this.updatedAt = updatedAt;
        this.windDescription = windDescription;
        this.humidity = humidity;
        this.uvIndex = uvIndex;
        this.nightSummary = nightSummary;
        this.daySummary = daySummary;
        this.precipitationChance = precipitationChance;
        this.sunriseText = sunriseText;
        this.sunsetText = sunsetText;
        this.expiresAt = expiresAt;
        this.moonriseText = moonriseText;
        this.moonsetText = moonsetText;
        this.sortOrder = sortOrder;
        this.displayOrder = displayOrder;
    }

    /**
     * Copies all twenty-six fields, including dayIndex and hourCount; strings are shared, which
     * Java's immutable strings make harmless.
     */
    public ExtendedForecast(ExtendedForecast extendedForecast){
        this.forecastId = extendedForecast.getForecastId();
        this.regionName = extendedForecast.getRegionName();
        this.shortDescription = extendedForecast.getShortDescription();
        this.iconName = extendedForecast.getIconName();
        this.subtitle = extendedForecast.getSubtitle();
        this.headline = extendedForecast.getHeadline();
        this.title = extendedForecast.getTitle();
        this.minTemp = extendedForecast.getMinTemp();
        this.maxTemp = extendedForecast.getMaxTemp();
        this.timestamp = extendedForecast.getTimestamp();
        this.updatedAt = extendedForecast.getUpdatedAt();
        this.windDescription = extendedForecast.getWindDescription();
        this.humidity = extendedForecast.getHumidity();
        this.uvIndex = extendedForecast.getUvIndex();
        this.nightSummary = extendedForecast.getNightSummary();
        this.daySummary = extendedForecast.getDaySummary();
        this.precipitationChance = extendedForecast.getPrecipitationChance();
        this.sunriseText = extendedForecast.getSunriseText();
        this.sunsetText = extendedForecast.getSunsetText();
        this.expiresAt = extendedForecast.getExpiresAt();
        this.moonriseText = extendedForecast.getMoonriseText();
        this.moonsetText = extendedForecast.getMoonsetText();
        this.sortOrder = extendedForecast.getSortOrder();
        this.dayIndex = extendedForecast.getDayIndex();
        this.hourCount = extendedForecast.getHourCount();
        // Reads the field directly instead of a getter; private access is allowed because the
        // source is the same class.
        this.displayOrder = extendedForecast.displayOrder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSunriseText() {
        return sunriseText;
    }

    public String getSunsetText() {
        return sunsetText;
    }

    public String getIconName() {
        return iconName;
    }

    public String getDaySummary() {
        return daySummary;
    }

    public String getTitle() {
        return title;
    }

    public String getWindDescription() {
        return windDescription;
    }

    public String getNightSummary() {
        return nightSummary;
    }

    public double getPrecipitationChance() {
        return precipitationChance;
    }

    /**
     * Starts from the "MMMM d, yyyy" date and swaps in a word only when the timestamp lies between
     * DateTimeUtils.startOfYesterdaySeconds() and endOfDayAfterTomorrow() inclusive, matching days
     * by comparing formatted date strings in the default time zone.
     */
    public String getRelativeDayLabel() {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        // The timestamp counts seconds, so multiplying by 1000 gives the milliseconds Date
        // expects.
        String date = sdf.format(new Date(timestamp * 1000));
        long start_of_yesterday = DateTimeUtils.startOfYesterdaySeconds();
        long end_of_day_after_tomorrow = DateTimeUtils.endOfDayAfterTomorrow();
        if (timestamp >= start_of_yesterday && timestamp <= end_of_day_after_tomorrow) {
            String start_of_yesterday_date = sdf.format(new Date(start_of_yesterday * 1000));
            String now_date = sdf.format(new Date());
            String start_of_tomorrow_date = sdf.format(new Date((DateTimeUtils.startOfTomorrowSeconds()) * 1000));
            String end_of_day_after_tomorrow_date = sdf.format(new Date((end_of_day_after_tomorrow) * 1000));
            // Checked in order: the day of the first boundary gives "Yesterday", the current date
            // "Today", the day of startOfTomorrowSeconds() "Tomorrow", and the day of the last
            // boundary its full weekday name from "EEEE".
            if (date.equals(start_of_yesterday_date)) {
                return "Yesterday";
            } else if (date.equals(now_date)) {
                return "Today";
            } else if (date.equals(start_of_tomorrow_date)) {
                return "Tomorrow";
            } else if (date.equals(end_of_day_after_tomorrow_date)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.US);
                String result = dateFormat.format(new Date(timestamp * 1000));
                return result;
            }
        }
        // Returned for timestamps outside the range and for in-range ones matching none of the
        // four days.
        return date;
    }

    public String getHeadline() {
        return headline;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * E.g. a 15:45 timestamp gives "3:45 PM"; each call builds its own formatter because
     * SimpleDateFormat is not thread-safe.
     */
    public String getClockTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * Only the marker, "AM" or "PM" in the US locale.
     */
    public String getMeridiem() {
        SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.US);
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * Twelve-hour time with no marker, e.g. "3:45" for 15:45; the marker is available from
     * getMeridiem.
     */
    public String getTimeNoMeridiem() {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm", Locale.US);
        return sdf.format(new Date(timestamp * 1000));
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public long getForecastId() {
        return forecastId;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getHourCount() {
        return hourCount;
    }

    /**
     * DailyForecast's converting constructor does not carry this value over.
     */
    public long getExpiresAt() {
        return expiresAt;
    }

    public int getHumidity() {
        return humidity;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getMoonriseText() {
        return moonriseText;
    }

    public String getMoonsetText() {
        return moonsetText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWindDescription(String windDescription) {
        this.windDescription = windDescription;
    }

    public void setNightSummary(String nightSummary) {
        this.nightSummary = nightSummary;
    }

    public void setPrecipitationChance(double precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setForecastId(long forecastId) {
        this.forecastId = forecastId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * Read by DailyForecast's converting constructor as its sortOrder, not this class's own
     * sortOrder.
     */
    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    /**
     * Likewise becomes the converted DailyForecast's displayOrder.
     */
    public void setHourCount(int hourCount) {
        this.hourCount = hourCount;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setMoonriseText(String moonriseText) {
        this.moonriseText = moonriseText;
    }

    public void setMoonsetText(String moonsetText) {
        this.moonsetText = moonsetText;
    }

    /**
     * Every formatting method reads this value, so changing it changes all of their labels.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSunriseText(String sunriseText) {
        this.sunriseText = sunriseText;
    }

    public void setSunsetText(String sunsetText) {
        this.sunsetText = sunsetText;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
