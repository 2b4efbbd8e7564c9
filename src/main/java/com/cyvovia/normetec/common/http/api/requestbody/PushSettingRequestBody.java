/*
 * Request body for the push settings call, filled through setters only. Gson leaves null fields
 * out by default, so an unset push_hours or user_id is omitted, while an unset int or boolean is
 * sent as 0 or false.
 */
package com.cyvovia.normetec.common.http.api.requestbody;

import java.util.List;

/**
 * Body of POST push/setting (Gson): whether push is on and the push strategy.
 */
public class PushSettingRequestBody {
    private boolean push_enable;
    private List<Integer> push_hours;
    private int inactive_hour;
    private int strategy_id;
    private String user_id;

    public void setPush_enable(boolean push_enable) { this.push_enable = push_enable; }

    public void setPush_hours(List<Integer> push_hours) { this.push_hours = push_hours; }

    public void setInactive_hour(int inactive_hour) { this.inactive_hour = inactive_hour; }

    public void setStrategy_id(int strategy_id) { this.strategy_id = strategy_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }
}
