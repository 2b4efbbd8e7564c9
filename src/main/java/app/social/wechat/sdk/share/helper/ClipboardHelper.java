package app.social.wechat.sdk.share.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.tormerio.app.framework.HSApplication;

import java.io.FileNotFoundException;

/**
 * Copies text to the clipboard and shares text or a picture to WeChat through the system share
 * intents of the installed WeChat app.
 */
public class ClipboardHelper {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    // WeChat's share screens: to a chat, and to the moments ("circle")
    public static final String SHARE_TO_CHAT = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String SHARE_TO_CIRCLE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    public static ClipboardHelper instance;
    public final Context context;

    public ClipboardHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClipboardHelper getInstance() {
        if (instance == null) {
            instance = new ClipboardHelper(HSApplication.getAppContext());
        }
        return instance;
    }

    public boolean isWeChatInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Opens WeChat's chat picker with the text.
     */
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, SHARE_TO_CHAT));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The picture file is handed over through the media store, since WeChat cannot read the app's
     * own files; a file that cannot be read shares nothing.
     */
    public void sharePic(String path, boolean isWxCircle) {
        String uri;
        try {
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, null, null);
        } catch (FileNotFoundException e) {
            return;
        }
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, isWxCircle ? SHARE_TO_CIRCLE : SHARE_TO_CHAT));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
