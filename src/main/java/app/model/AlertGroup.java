/*
 * Serializable group pairing a name and code with a raw alert list, all set once by the
 * constructor.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class AlertGroup implements Serializable {

    private String name, code, region, country;
    private List alerts;

    /**
     * Region and country start as empty strings; the list reference is stored as given.
     */
    public AlertGroup(String name, String code, List alerts) {
        this.name = name;
        this.code = code;
        this.region = "";
        this.country = "";
        this.alerts = alerts;
    }

    public String getName() {
        return name;
    }

    public List getAlerts() {
        return alerts;
    }

    public String getCode() {
        return code;
    }
}
