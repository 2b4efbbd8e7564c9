package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat OpenSDK: a shared picture, given as the path of its file.
 */
public final class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
