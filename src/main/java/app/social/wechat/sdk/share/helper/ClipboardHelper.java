package app.social.wechat.sdk.share.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tormerio.app.framework.HSApplication;

/**
 * Copies text to the clipboard, and signs in with WeChat or shares text or a picture to WeChat
 * through the WeChat SDK. WeChat answers in the app's wxapi.WXEntryActivity.
 */
public class ClipboardHelper {

    /**
     * Set once by getInstance on first use.
     */
    public static ClipboardHelper instance;
    public final Context context;
    public final IWXAPI api;

    public ClipboardHelper(Context context) {
        // The application context is kept, so the shared instance holds no activity.
        this.context = context.getApplicationContext();
        // the app names no id of its own on the WeChat open platform, so none is registered
        api = WXAPIFactory.createWXAPI(this.context, null, true);
    }

    /**
     * Synchronized so that two threads racing on first use still share one instance.
     */
    public static synchronized ClipboardHelper getInstance() {
        if (instance == null) {
            instance = new ClipboardHelper(HSApplication.getAppContext());
        }
        return instance;
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the primary clip held, under the label "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Asks WeChat to sign the user in; the one-time code comes back to WXEntryActivity.
     */
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for access to the user's profile, not just the login.
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    /**
     * Opens WeChat's chat picker with the text.
     */
    public void shareText(String text) {
        // Text always goes to a single chat, never to the moments.
        share(new WXMediaMessage(new WXTextObject(text)), SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Shares the picture file to a chat, or to the moments ("circle").
     */
    public void sharePic(String path, boolean isWxCircle) {
        WXImageObject image = new WXImageObject();
        // The picture is handed over by file path rather than as bytes, so the file must still
        // exist when WeChat reads it.
        image.imagePath = path;
        share(new WXMediaMessage(image), isWxCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * scene is one of the SendMessageToWX.Req scene constants.
     */
    public final void share(WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        // The boolean from sendReq is dropped. The outcome arrives only in WXEntryActivity.
        api.sendReq(req);
    }
}
