/*
 * Serializable station record whose seven fields are set once by the constructor; getters expose
 * region, country, rank and priority.
 */
package app.model;

import java.io.Serializable;

public class Station implements Serializable {

    private long stationId;
    private String stationName;
    private String stationCode;
    private String country;
    private String region;
    private int rank;
    private int priority;

    /**
     * Arguments are taken in field order; rank and priority are both ints, so swapping them still
     * compiles.
     */
    public Station(long stationId, String stationName, String stationCode, String country, String region, int
            rank, int priority) {
        this.stationId = stationId;
        this.stationName = stationName;
        this.stationCode = stationCode;
        this.country = country;
        this.region = region;
        this.rank = rank;
        this.priority = priority;
    }

    public String getRegion() {
        return region;
    }

    public int getPriority() {
        return priority;
    }

    public String getCountry() {
        return country;
    }

    public int getRank() {
        return rank;
    }
}
