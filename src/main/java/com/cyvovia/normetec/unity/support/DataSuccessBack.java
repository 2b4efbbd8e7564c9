package com.cyvovia.normetec.unity.support;

/**
 * 数据请求成功后的回调
 */
public interface DataSuccessBack {
    void omSuccessBack();
}
