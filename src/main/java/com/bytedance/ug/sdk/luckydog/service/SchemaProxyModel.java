/*
 * Holds the parsed schema proxy settings: a map from each key to its list of time windows, each
 * with a start, an end and a target schema. Every field is final, but the map and lists are kept
 * as the references passed in, so later changes the caller makes to them show through getConfig.
 */
package com.bytedance.ug.sdk.luckydog.service;

import java.util.List;
import java.util.Map;

/**
 * Settings "schema_proxy": for each key, the time windows in which a schema is sent to its target.
 */
public class SchemaProxyModel {

    private final Map<String, List<Time>> config;

    public SchemaProxyModel(Map<String, List<Time>> config) {
        this.config = config;
    }

    public Map<String, List<Time>> getConfig() {
        return config;
    }

    public static class Time {
        private final long startTime;
        private final long endTime;
        private final String targetSchema;

        public Time(long startTime, long endTime, String targetSchema) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.targetSchema = targetSchema;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getTargetSchema() {
            return targetSchema;
        }
    }
}
