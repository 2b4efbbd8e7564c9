package com.cyvovia.normetec.common.http.api.requestbody;

/**
 * Body of POST push/open (Gson): the push target bound to the user.
 */
public class PushOpenRequestBody {
    /**
     * Only setters exist. Gson writes the fields under these names and leaves out any left null.
     */
    private String target;
    private String target_value;
    private String user_id;

    public void setTarget(String target) { this.target = target; }

    public void setTarget_value(String target_value) { this.target_value = target_value; }

    public void setUser_id(String user_id) { this.user_id = user_id; }
}
