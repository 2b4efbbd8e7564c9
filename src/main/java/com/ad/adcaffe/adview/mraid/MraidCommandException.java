package com.ad.adcaffe.adview.mraid;

/**
 * MRAID 命令参数错误
 */
public class MraidCommandException extends Exception {

    public MraidCommandException(String message) {
        super(message);
    }
}
