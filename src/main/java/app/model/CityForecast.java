/*
 * Serializable holder for one city's weather: temperatures, icon, wind, humidity, cloud cover, UV
 * index, visibility, a validity window and a raw list of hourly forecasts. Callers either build it
 * empty and fill it through setters, or use the long constructor and then set the timing fields
 * afterward. Equality and hashing depend only on the city name. Two instances for the same city
 * are therefore interchangeable in sets and maps, whatever their weather values.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityForecast implements Serializable {

    private String cityName;
    private String summary;
    private int minTemp, maxTemp;
    private String icon;
    private double windSpeed;
    private int humidity;
    private String timeZone;
    private long validUntil;
    private long validFrom;
    private int duration;
    private long updatedAt;
    private long sunrise;
    private String condition;
    private String detail;
    private int cloudCover;
    /**
     * Neither constructor sets this, so every new instance starts unselected until setSelected is
     * called.
     */
    private boolean selected = false;
    /**
     * Package-visible raw list; the no-arg constructor gives an empty ArrayList, while the long
     * constructor and setHourlyForecasts store whatever reference they receive.
     */
    List hourlyForecasts;
    private int visibility;

    private int uvIndex;

    /**
     * Produces a blank forecast of empty strings and zeros, except duration, which starts at 1.
     */
    public CityForecast(){
        cityName = "";
        summary = "";
        minTemp = 0;
        maxTemp = 0;
        icon = "";
        windSpeed = 0;
        humidity = 0;
        timeZone = "";
        validFrom = 0;
        validUntil = 0;
        duration = 1;
        visibility = 0;
        hourlyForecasts = new ArrayList();
        condition = "";
        detail = "";
        cloudCover = 0;
        uvIndex = 0;
        updatedAt = 0;
        sunrise = 0;
    }

    /**
     * Takes fourteen weather values plus the hourly list; updatedAt, sunrise, validFrom and
     * validUntil are reset to 0 and must be set through their setters afterward.
     */
    public CityForecast(String cityName, String summary, String icon, String timeZone, String condition, String detail,
                        int minTemp, int maxTemp, int humidity, double windSpeed, int cloudCover, int duration,
                        int uvIndex, int visibility, List hourlyForecasts) {
        this.cityName = cityName;
        this.summary = summary;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.icon = icon;
        this.windSpeed = windSpeed;
        this.condition = condition;
        this.detail = detail;
        this.humidity = humidity;
        this.timeZone = timeZone;
        this.duration = duration;
        this.visibility = visibility;
        this.hourlyForecasts = hourlyForecasts;
        this.cloudCover = cloudCover;
        this.uvIndex = uvIndex;
        updatedAt = 0;
        sunrise = 0;
        validUntil = 0;
        validFrom = 0;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public void setHourlyForecasts(List hourlyForecasts) {
        this.hourlyForecasts = hourlyForecasts;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setValidFrom(long validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public int getDuration() {
        return duration;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * Two forecasts are equal when their city names match, e.g. two instances for the same city
     * with different temperatures compare equal; cityName must not be null or this throws.
     */
    @Override public boolean equals(Object o){
        if (this == o) return true;
        if (!(o instanceof CityForecast)) {
            return false;
        }
        if (!cityName.equals(((CityForecast)o).cityName)) {
            return false;
        }

        return true;
    }

    public String getDetail() {
        return detail;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Matches equals by hashing the city name alone; changing the name with setCityName while the
     * object is a hash set element or map key leaves it in the wrong bucket.
     */
    @Override public int hashCode(){
        return cityName.hashCode();
    }

    public String getIcon() {
        return icon;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getMinTemp() {
        return minTemp;
    }

    /**
     * Returns the held list itself, so edits by the caller change this forecast's list.
     */
    public List getHourlyForecasts() {
        return hourlyForecasts;
    }

    public String getSummary() {
        return summary;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public long getValidFrom() {
        return validFrom;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Also changes equality and the hash code, see hashCode.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }
}
