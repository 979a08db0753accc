// Stand-in for com.braze.models.outgoing.BrazeProperties (Braze event properties): keeps the JSON it is given.
package com.braze.models.outgoing;

import org.json.JSONObject;

public class BrazeProperties {
    public final JSONObject properties;

    public BrazeProperties(JSONObject properties) {
        this.properties = properties;
    }
}
