/*
 * Answers each popup option from the settings map, using a fixed default when a key is absent, and
 * builds the click and link actions the popup runs. The map starts empty, so every getter returns
 * its default until a caller assigns settings, for example from loadSettings. The actions need
 * setContext and setActivity to be called first, and setLinkUrl as well for links. msgId only
 * feeds a log line.
 */
package tms.sdk.core.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zennevio.app.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The push popup's look and buttons, read from the SDK settings. Button 0 closes the popup, button 1
 * opens the push as a notification tap does and closes the popup.
 */
public class PopupConfig {
    public interface ButtonClick {
        void execute();
    }

    public interface LinkAction {
        void open();
    }

    /**
     * The order sets getViewType's codes: text 1, button 2, web 3, progress 4, image 5.
     */
    private static final String[] VIEW_TYPES = {"text", "button", "web", "progress", "image"};

    /**
     * Values may be of any stored type, and the helpers read them as text.
     */
    public Map<String, ?> settings = new HashMap<String, Object>();
    private Context context;
    private Activity activity;
    private String msgId;
    private String linkUrl;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public Map<String, ?> loadSettings() {
        // Returns every stored SDK setting, not only the popup keys. It does not assign settings
        // itself.
        return PrefWriter.prefs(context).getAll();
    }

    private String str(String key, String def) {
        Object value = settings.get(key);
        // Any present value is turned into text, so a stored Integer 15 reads as "15".
        return value == null ? def : String.valueOf(value);
    }

    private int num(String key, int def) {
        String value = str(key, null);
        // Surrounding spaces are trimmed first. A present value that is not an integer, such as
        // "15px", throws NumberFormatException.
        return value == null ? def : Integer.parseInt(value.trim());
    }

    private boolean flag(String key, boolean def) {
        String value = str(key, null);
        // A present value other than "Y", including "y" or "true", reads as false.
        return value == null ? def : "Y".equals(value);
    }

    private String[] list(String key, String... def) {
        String value = str(key, null);
        // Splits on commas without trimming: "Close, Open" gives "Close" and " Open".
        return value == null ? def : value.split(",");
    }

    /**
     * Both button counts default to 2, matching the two default texts, types and ids.
     */
    public int getTextButtonCount() {
        return num("popup_text_button_count", 2);
    }

    public int getRichButtonCount() {
        return num("popup_rich_button_count", 2);
    }

    public String[] getButtonTexts() {
        return list("popup_button_texts", context.getString(R.string.push_popup_close),
                context.getString(R.string.push_popup_open));
    }

    public int[] getButtonResIds() {
        // With no default, an unset key gives an empty array and so no ids. An empty stored string
        // splits into one empty item, and parseInt throws on it.
        String[] ids = list("bottom_btn_res_id");
        int[] resIds = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            resIds[i] = Integer.parseInt(ids[i].trim());
        }
        return resIds;
    }

    public boolean isButtonTextShown() {
        return flag("popup_button_text_shown", true);
    }

    public String getButtonTextColor() {
        return str("popup_button_text_color", "#000000");
    }

    public int getButtonTextSize() {
        return num("popup_button_text_size", 15);
    }

    public String getBottomBackgroundColor() {
        return str("bottom_Background_color", null);
    }

    public int getBottomBackgroundResId() {
        return num("bottom_Background_res_id", 0);
    }

    public String getContentBackgroundColor() {
        return str("content_background_color", null);
    }

    public int getContentBackgroundResId() {
        return num("content_background_res_id", 0);
    }

    public String getContentTextColor() {
        return str("content_text_color", null);
    }

    public int getContentTextSize() {
        return num("content_text_size", 16);
    }

    public String getPopupBackgroundColor() {
        return str("popup_background_color", null);
    }

    public int getPopupBackgroundResId() {
        return num("popup_background_res_id", 0);
    }

    public Boolean isTopShown() {
        return flag("popup_top_shown", true);
    }

    public String getTopType() {
        return str("top_type", "text");
    }

    public String getTopText() {
        // The default title is the app's label.
        return str("top_text", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    public String getTopTextColor() {
        return str("top_text_color", "#000000");
    }

    public int getTopTextSize() {
        return num("top_text_size", 18);
    }

    public int getTopImageResId() {
        return num("top_image_res_id", 0);
    }

    public String getTopBackgroundColor() {
        return str("top_background_color", null);
    }

    public int getTopBackgroundResId() {
        return num("top_background_res_id", 0);
    }

    public Boolean isXmlLayout() {
        return flag("popup_xml_layout", false);
    }

    public int getTextLayoutId() {
        // When no id is stored, the app's push_popup_text and push_popup_rich layouts are used.
        return num("popup_text_layout_id", R.layout.push_popup_text);
    }

    public int getRichLayoutId() {
        return num("popup_rich_layout_id", R.layout.push_popup_rich);
    }

    public String[] getTextButtonTypes() {
        return list("popup_text_button_types", "button", "button");
    }

    public String[] getTextButtonIds() {
        return list("popup_text_button_ids", "PopupCloseButton", "PopupOpenButton");
    }

    public String[] getRichButtonTypes() {
        return list("popup_rich_button_types", "button", "button");
    }

    public String[] getRichButtonIds() {
        return list("popup_rich_button_ids", "PopupCloseButton", "PopupOpenButton");
    }

    public int getViewType(String type) {
        // An unknown name gives 0, since indexOf returns -1.
        return Arrays.asList(VIEW_TYPES).indexOf(type) + 1;
    }

    public View findCustomView(View root, int type, String name) {
        // Looks the name up as an id resource in this app's package. A name with no such resource
        // gives id 0.
        return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    public ButtonClick getTextButtonClick(int index) {
        // Text and rich popups share the same actions, so a button index means the same in both
        // layouts.
        return buttonClick(index);
    }

    public ButtonClick getRichButtonClick(int index) {
        return buttonClick(index);
    }

    private ButtonClick buttonClick(final int index) {
        return new ButtonClick() {
            @Override
            public void execute() {
                if (index == 1) {
                    // The broadcast action comes from noti_receiver when that setting is present.
                    // The popup activity's extras are copied so the receiver gets the same push
                    // data.
                    Intent intent = new Intent(str("noti_receiver", "com.tms.sdk.notification"));
                    // setPackage keeps the broadcast inside this app.
                    intent.setPackage(context.getPackageName());
                    intent.putExtras(activity.getIntent().getExtras());
                    TmsLogBridge.debug("popup opens push " + msgId);
                    context.sendBroadcast(intent);
                }
                // Every index closes the popup, and only index 1 broadcasts first.
                activity.finish();
            }
        };
    }

    public LinkAction getLinkAction() {
        return new LinkAction() {
            @Override
            public void open() {
                // Opens linkUrl in whatever app handles ACTION_VIEW for it, then closes the popup.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                activity.finish();
            }
        };
    }
}
