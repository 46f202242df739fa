/*
 * STAND-IN for an internal type of Google's Mobile Ads SDK (not served here), with only the
 * members that the app's copies of SDK code call. It does no ad work.
 */
package adclient;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientComponents {

    public static JsonConverter jsonConverter() {
        return new JsonConverter();
    }

    public static class JsonConverter {
        public JSONObject toJson(Object value) throws JSONException {
            return new JSONObject();
        }
    }
}
