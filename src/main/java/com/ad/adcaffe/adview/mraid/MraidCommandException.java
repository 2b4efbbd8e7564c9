package com.ad.adcaffe.adview.mraid;

/**
 * Bad MRAID command parameters.
 */
public class MraidCommandException extends Exception {

    /**
     * Thrown by listener methods that reject a command's parameters; the message names the bad
     * value.
     */
    public MraidCommandException(String message) {
        super(message);
    }
}
