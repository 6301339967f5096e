/*
 * A mutable holder for one event's service name, integer status and four JSON parts. Callers fill
 * it through setters and read it through getters, with no checks or defaults applied.
 */
package com.bytedance.ug.sdk.luckydog.api.model;

import org.json.JSONObject;

/**
 * One monitor event for the host's monitor channel.
 */
public class MonitorEvent {

    private String serviceName;
    private int status;
    /**
     * The JSON objects are kept by reference, so a caller that changes one after setting it also
     * changes the event.
     */
    private JSONObject duration;
    private JSONObject category;
    private JSONObject metric;
    private JSONObject logExtra;

    /**
     * Creates an empty event whose fields stay null, and whose status stays 0, until their setters
     * run.
     */
    public MonitorEvent() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getDuration() {
        return duration;
    }

    public void setDuration(JSONObject duration) {
        this.duration = duration;
    }

    public JSONObject getCategory() {
        return category;
    }

    public void setCategory(JSONObject category) {
        this.category = category;
    }

    public JSONObject getMetric() {
        return metric;
    }

    public void setMetric(JSONObject metric) {
        this.metric = metric;
    }

    public JSONObject getLogExtra() {
        return logExtra;
    }

    public void setLogExtra(JSONObject logExtra) {
        this.logExtra = logExtra;
    }
}
