package cn.com.melrevik.tsm.business.bean;

import org.json.JSONObject;

/** A promotion the TSM runs for a card type. */
public class Activity {
    private final String activityId;
    private final String name;

    public Activity(JSONObject json) {
        activityId = json.optString("activityId");
        name = json.optString("name");
    }

    public String getActivityId() {
        return activityId;
    }

    public String getName() {
        return name;
    }
}
