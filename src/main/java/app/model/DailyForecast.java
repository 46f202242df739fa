/*
 * Serializable forecast row keyed by a timestamp in seconds since the epoch, with text summaries,
 * temperatures, humidity, UV index and two ordering numbers. Instances come from the full
 * constructor, from an HourlyEntry, as a field-by-field copy of another DailyForecast, or
 * converted from an ExtendedForecast. Each source fills the fields through its own mapping. The
 * formatting methods turn the timestamp into relative day labels and clock strings with
 * SimpleDateFormat in the US locale and the JVM's default time zone, using DateTimeUtils for the
 * day boundaries.
 */
package app.model;

import app.reminders.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyForecast implements Serializable {

    private String title;
    private String summary;
    private String windDescription;
    private String nightSummary;
    private String daySummary;
    private String iconName;
    private String headline;
    private String footer;
    private long timestamp;
    private int humidity, uvIndex, minTemp, maxTemp;
    private long updatedAt;
    private long forecastId;
    private String regionName;
    private String shortDescription;
    private String countryCode;
    private String detailText;
    private String extraText;
    /**
     * Both ordering numbers start at 0 unless copied from another DailyForecast or taken from an
     * ExtendedForecast's day index and hour count.
     */
    private int sortOrder;
    private int displayOrder;
    private double precipitationChance;

    /**
     * Assigns every text, number and time field from its arguments; the two ordering numbers start
     * at 0.
     */
    public DailyForecast(long forecastId, String regionName, String shortDescription, String iconName, String countryCode, String summary, String title, int minTemp, int maxTemp, long timestamp, long updatedAt, String windDescription, int humidity, int uvIndex, String detailText, String extraText, String nightSummary, String daySummary, double precipitationChance, String headline, String footer) {
        this.forecastId = forecastId;
        this.regionName = regionName;
        this.shortDescription = shortDescription;
        this.iconName = iconName;
        this.countryCode = countryCode;
        this.summary = summary;
        this.title = title;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.timestamp = timestamp;
        this.updatedAt = updatedAt;
        this.windDescription = windDescription;
        this.humidity = humidity;
        this.uvIndex = uvIndex;
        this.detailText = detailText;
        this.extraText = extraText;
        this.nightSummary = nightSummary;
        this.daySummary = daySummary;
        this.precipitationChance = precipitationChance;
        this.headline = headline;
        this.footer = footer;
        this.sortOrder = 0;
        this.displayOrder = 0;
    }

    /**
     * Maps HourlyEntry getters onto differently named fields: timestamp becomes forecastId, label
     * becomes regionName, condition code becomes shortDescription and wind label becomes iconName.
     * Start and end times become timestamp and updatedAt, icon URL becomes windDescription, and
     * precipitation chance becomes uvIndex. Fields with no source here start empty or zero, and
     * the entry's cloud cover is not carried over.
     */
    public DailyForecast(HourlyEntry hourlyEntry){
        forecastId = hourlyEntry.getTimestamp();
        regionName = hourlyEntry.getLabel();
        shortDescription = hourlyEntry.getConditionCode();
        iconName = hourlyEntry.getWindLabel();
        countryCode = "";
        summary = hourlyEntry.getSummary();
        title = hourlyEntry.getDescription();
        minTemp = hourlyEntry.getMinTemp();
        maxTemp = hourlyEntry.getMaxTemp();
        timestamp = hourlyEntry.getStartTime();
        updatedAt = hourlyEntry.getEndTime();
        windDescription = hourlyEntry.getIconUrl();
        humidity = hourlyEntry.getHumidity();
        uvIndex = hourlyEntry.getPrecipitationChance();
        detailText = "";
        extraText = "";
        nightSummary = "";
        daySummary = "";
        precipitationChance = 0;
        headline = "";
        footer = "";
        this.sortOrder = 0;
        this.displayOrder = 0;
    }

    /**
     * Copies every field, including the ordering numbers, from another instance; strings are
     * shared, which is harmless because Java strings are immutable.
     */
    public DailyForecast(DailyForecast dailyForecast){
        forecastId = dailyForecast.getForecastId();
        regionName = dailyForecast.getRegionName();
        shortDescription = dailyForecast.getShortDescription();
        iconName = dailyForecast.getIconName();
        countryCode = dailyForecast.getCountryCode();
        summary = dailyForecast.getSummary();
        title = dailyForecast.getTitle();
        minTemp = dailyForecast.getMinTemp();
        maxTemp = dailyForecast.getMaxTemp();
        timestamp = dailyForecast.getTimestamp();
        updatedAt = dailyForecast.getUpdatedAt();
        windDescription = dailyForecast.getWindDescription();
        humidity = dailyForecast.getHumidity();
        uvIndex = dailyForecast.getUvIndex();
        detailText = dailyForecast.getDetailText();
        extraText = dailyForecast.getExtraText();
        nightSummary = dailyForecast.getNightSummary();
        daySummary = dailyForecast.getDaySummary();
        precipitationChance = dailyForecast.getPrecipitationChance();
        headline = dailyForecast.getHeadline();
        footer = dailyForecast.getFooter();
        this.sortOrder = dailyForecast.getSortOrder();
        this.displayOrder = dailyForecast.getDisplayOrder();
    }

    /**
     * Converts with its own mapping: subtitle becomes countryCode, headline becomes summary, and
     * the moonrise and moonset texts become detailText and extraText. The sunrise and sunset texts
     * become headline and footer, day index becomes sortOrder and hour count becomes displayOrder.
     * The extended forecast's own sortOrder, displayOrder and expiry are not carried over.
     */
    public DailyForecast(ExtendedForecast extendedForecast){
        forecastId = extendedForecast.getForecastId();
        regionName = extendedForecast.getRegionName();
        shortDescription = extendedForecast.getShortDescription();
        iconName = extendedForecast.getIconName();
        countryCode = extendedForecast.getSubtitle();
        summary = extendedForecast.getHeadline();
        title = extendedForecast.getTitle();
        minTemp = extendedForecast.getMinTemp();
        maxTemp = extendedForecast.getMaxTemp();
        timestamp = extendedForecast.getTimestamp();
        updatedAt = extendedForecast.getUpdatedAt();
        windDescription = extendedForecast.getWindDescription();
        humidity = extendedForecast.getHumidity();
        uvIndex = extendedForecast.getUvIndex();
        detailText = extendedForecast.getMoonriseText();
        extraText = extendedForecast.getMoonsetText();
        nightSummary = extendedForecast.getNightSummary();
        daySummary = extendedForecast.getDaySummary();
        precipitationChance = extendedForecast.getPrecipitationChance();
        headline = extendedForecast.getSunriseText();
        footer = extendedForecast.getSunsetText();
        this.sortOrder = extendedForecast.getDayIndex();
        this.displayOrder = extendedForecast.getHourCount();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getHeadline() {
        return headline;
    }

    public String getFooter() {
        return footer;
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
     * Builds the full date string, then replaces it with a word only when the timestamp lies
     * between DateTimeUtils.startOfYesterdaySeconds() and endOfDayAfterTomorrow() inclusive;
     * outside that range the date string is returned as is.
     */
    public String getRelativeDayLabel() {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        // The timestamp is in seconds, so it is multiplied by 1000 for Date, e.g. 1,700,000,000
        // becomes 1,700,000,000,000 milliseconds.
        String date = sdf.format(new Date(timestamp * 1000));
        final long START_OF_TODAY = DateTimeUtils.startOfYesterdaySeconds();
        final long END_OF_TOMORROW = DateTimeUtils.endOfDayAfterTomorrow();
        // Days are matched by comparing formatted date strings, so the check works per calendar
        // day in the default time zone rather than by exact instants.
        if (timestamp >= START_OF_TODAY && timestamp <= END_OF_TOMORROW) {
            final String START_OF_TODAY_DATE = sdf.format(new Date(START_OF_TODAY * 1000));
            final String NOW_DATE = sdf.format(new Date());
            final String START_OF_TOMORROW_DATE = sdf.format(new Date((DateTimeUtils.startOfTomorrowSeconds()) * 1000));
            final String END_OF_TOMORROW_DATE = sdf.format(new Date((END_OF_TOMORROW) * 1000));
            // Tests run in order, so the first day whose formatted date matches decides the label;
            // the day of the last boundary yields the full weekday name from pattern "EEEE".
            if (date.equals(START_OF_TODAY_DATE)) {
                return "Yesterday";
            } else if (date.equals(NOW_DATE)) {
                return "Today";
            } else if (date.equals(START_OF_TOMORROW_DATE)) {
                return "Tomorrow";
            } else if (date.equals(END_OF_TOMORROW_DATE)) {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.US);
                final String RESULT = dateFormat.format(new Date(timestamp * 1000));
                return RESULT;
            }
        }
        // Also reached when the timestamp is inside the range but matches none of the four days.
        return date;
    }

    /**
     * Same decision as getRelativeDayLabel but with the shorter "MMM d" pattern and capital-letter
     * words; the weekday branch returns the name as "EEEE" formats it, without upper-casing.
     */
    public String getRelativeDayLabelUpperCase() {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM d", Locale.US);
        String date = sdf.format(new Date(timestamp * 1000));
        final long START_OF_TODAY = DateTimeUtils.startOfYesterdaySeconds();
        final long END_OF_TOMORROW = DateTimeUtils.endOfDayAfterTomorrow();
        if (timestamp >= START_OF_TODAY && timestamp <= END_OF_TOMORROW) {
            final String START_OF_TODAY_DATE = sdf.format(new Date(START_OF_TODAY * 1000));
            final String NOW_DATE = sdf.format(new Date());
            final String START_OF_TOMORROW_DATE = sdf.format(new Date((DateTimeUtils.startOfTomorrowSeconds()) * 1000));
            final String END_OF_TOMORROW_DATE = sdf.format(new Date((END_OF_TOMORROW) * 1000));
            if (date.equals(START_OF_TODAY_DATE)) {
                return "YESTERDAY";
            } else if (date.equals(NOW_DATE)) {
                return "TODAY";
            } else if (date.equals(START_OF_TOMORROW_DATE)) {
                return "TOMORROW";
            } else if (date.equals(END_OF_TOMORROW_DATE)) {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.US);
                final String RESULT = dateFormat.format(new Date(timestamp * 1000));
                return RESULT;
            }
            // Inside the range with no matching day, the short date comes back with its month
            // abbreviation in capitals.
            return date.toUpperCase();
        }
        return date.toUpperCase();
    }

    public String getSummary() {
        return summary;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Twelve-hour clock with a space before the marker in the US locale, e.g. a 15:45 timestamp
     * gives "3:45 PM".
     */
    public String getClockTime() {
        // A new formatter is created per call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        return sdf.format(new Date(timestamp * 1000));
    }

    public String getShortClockTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
        // For a 15:45 timestamp the pattern "h:mma" gives "3:45PM", which the next step shortens
        // to "3:45p".
        String clockTime = sdf.format(new Date(timestamp * 1000));
        // Keeps only "a" or "p" of the AM/PM marker
        return clockTime.substring(0, clockTime.length() - 1).toLowerCase();
    }

    /**
     * Twenty-four-hour form with a leading zero on the hour, e.g. 9:05 in the morning gives
     * "09:05" and a 15:45 timestamp gives "15:45".
     */
    public String getTime24() {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * Returns only the marker, "AM" or "PM" in the US locale.
     */
    public String getMeridiem() {
        final SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.US);
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * Twelve-hour time without marker, e.g. 15:45 gives "3:45"; the marker itself comes from
     * getMeridiem.
     */
    public String getTimeNoMeridiem() {
        final SimpleDateFormat sdf = new SimpleDateFormat("h:mm", Locale.US);
        return sdf.format(new Date(timestamp * 1000));
    }

    public int getMinTemp() {
        return minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public long getForecastId() {
        return forecastId;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getSortOrder() {
        return sortOrder;
    }
    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getHumidity() {
        return humidity;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setDaySummary(String daySummary) {
        this.daySummary = daySummary;
    }

    public void setNightSummary(String nightSummary) {
        this.nightSummary = nightSummary;
    }

    public void setPrecipitationChance(double precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
