package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of POST tasks/{task_id}/process: the task's status after the step.
 */
public class TaskProcessBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * 0 when the key is missing; data itself is null when the answer has no data key.
         */
        private int status;

        public int getStatus() { return status; }
    }
}
