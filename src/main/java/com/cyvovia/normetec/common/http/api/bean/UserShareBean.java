package com.cyvovia.normetec.common.http.api.bean;

/**
 * Game-server answer whose fields nobody reads.
 */
public class UserShareBean {
}
