/*
 * Exercises both share panels under Robolectric. setUp creates an activity, registers the share
 * platforms and sets the settings' platform list, and restoreSettings clears that list after each
 * test. A panel is opened through SDKApi on the game side or through GlobalJSPresenter on the web
 * side, and then found with ShadowDialog. Its RecyclerView is measured and laid out by hand so the
 * items exist as child views, and an item is tapped through its rl_share view. Whether any app can
 * take a share depends on an activity registered with a SEND filter. Outcomes are read from a
 * ResultRecorder, the recorded JS calls, the started intents or the clipboard.
 */
package com.valtelin.sdk.global.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.account.GlobalJSPresenter;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.share.btn.FacebookShareButton;
import com.valtelin.sdk.global.share.btn.LineShareButton;
import com.valtelin.sdk.global.share.btn.SystemShareButton;
import com.valtelin.sdk.sharing.ShareParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share panels: the game's showSharePanel (BottomShareDialog) and the web page's openSharePanel
 * (SharePanelDialog), each listing the share platforms of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {

    /**
     * A new activity for each test, so intents started by one test do not show up in the next.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the init task (OtherInitTask) registers the share platforms
        com.valtelin.sdk.share3.SocialShareManager.INSTANCE.registerPlatforms();
        // the cloud settings name the platforms to offer
        SDKInformation.getInstance().getRiverSDKSettings(activity)
            .setThirdShareList(new ArrayList<>(Arrays.asList("system", " Facebook ")));
    }

    @After
    public void restoreSettings() {
        // The settings object is shared state, and setting the list back to null keeps this list
        // out of other test classes.
        SDKInformation.getInstance().getRiverSDKSettings(activity).setThirdShareList(null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView creates its item views only when laid out. Measuring at exactly 1080 wide and
     * at most 1920 high, then laying it out at its measured height, makes getChildAt return the
     * items.
     */
    private RecyclerView shareList(Dialog dialog) {
        RecyclerView rv = dialog.findViewById(ResourceUtils.getResourceId(activity, "rv_share_list"));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    /**
     * Clicks the rl_share view found inside a share item, which the tests use as the tap target of
     * every platform button.
     */
    private static void tap(View shareButton, Context context) {
        shareButton.findViewById(ResourceUtils.getResourceId(context, "rl_share")).performClick();
    }

    /**
     * Registers one activity that answers ACTION_SEND in the DEFAULT category for both text and
     * image types. Until this runs, no app can take a system share, which is the case each test
     * checks first.
     */
    private void addShareTarget() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    @Test
    public void gamePanelListsConfiguredPlatformsAndSystemShareReportsThenCloses() throws Exception {
        SDKApi api = SdkFactory.createApi("global");
        ResultRecorder result = new ResultRecorder();
        api.showSharePanel(activity, "Hi", "https://example.com/u", result);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomShareDialog);
        assertTrue(dialog.isShowing());
        RecyclerView rv = shareList(dialog);
        // One item for each configured name, in the order of the settings list.
        assertEquals(2, rv.getAdapter().getItemCount());
        View system = rv.getChildAt(0);
        assertTrue(system instanceof SystemShareButton);
        assertTrue(rv.getChildAt(1) instanceof FacebookShareButton);

        // No app takes the share: the game hears the failure, the panel stays open.
        tap(system, activity);
        idle();
        // With no app to take the share, the recorder gets code -1 with socialType "system", no
        // activity starts and the panel stays showing.
        assertEquals(Arrays.asList(-1), result.codes);
        assertEquals("system", result.params.get(0).get("socialType"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        // An app takes it: the chooser starts, the game hears success and the panel closes.
        addShareTarget();
        tap(system, activity);
        idle();
        // Result codes accumulate across taps: -1 from the first tap, then 1 from this one.
        assertEquals(Arrays.asList(-1, 1), result.codes);
        assertEquals("system", result.params.get(1).get("socialType"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title and the link joined by a newline.
        assertEquals("Hi\nhttps://example.com/u", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lineSharesThroughTheLineAppOrOpensItsStorePage() throws Exception {
        // Replaces setUp's list with a single name, so the only item is the line button.
        SDKInformation.getInstance().getRiverSDKSettings(activity).setThirdShareList(new ArrayList<>(Arrays.asList("line")));
        ResultRecorder result = new ResultRecorder();
        SdkFactory.createApi("global").showSharePanel(activity, "Hi", "https://example.com/u", result);
        idle();
        View line = shareList(ShadowDialog.getLatestDialog()).getChildAt(0);
        assertTrue(line instanceof LineShareButton);

        // No LINE app: the game hears -2 and LINE's store page opens.
        tap(line, activity);
        idle();
        assertEquals(Arrays.asList(-2), result.codes);
        // Code -2 marks the missing app, and the started intent's data is a market details URI for
        // the app's package.
        assertEquals("market://details?id=jp.naver.line.android", shadowOf(activity).getNextStartedActivity().getDataString());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Registering a SEND filter under the same package the store URI names makes the app
        // present, so the second tap sends to that package directly, without a chooser.
        ComponentName lineApp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(lineApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(lineApp, filter);
        tap(line, activity);
        idle();
        assertEquals(Arrays.asList(-2, 1), result.codes);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("jp.naver.line.android", send.getPackage());
        assertEquals("Hi\nhttps://example.com/u", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkAndImageFormsShareTheDescriptionAfterTheTitle() throws Exception {
        addShareTarget();
        SDKApi api = SdkFactory.createApi("global");
        ResultRecorder result = new ResultRecorder();
        // This overload takes a title, a description, a null and a link, and the expected text
        // puts the description between the title and the link.
        api.showSharePanel(activity, "Hi", "Come play", null, "https://example.com/u", result);
        idle();
        tap(shareList(ShadowDialog.getLatestDialog()).getChildAt(0), activity);
        idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi\nCome play\nhttps://example.com/u", send.getStringExtra(Intent.EXTRA_TEXT));

        Uri shot = Uri.parse("content://com.example.game/shot.png");
        // The image overload: its text is only the title and the description, and the Uri travels
        // as EXTRA_STREAM.
        api.showSharePanel(activity, "Hi", shot, "Come play", result);
        idle();
        tap(shareList(ShadowDialog.getLatestDialog()).getChildAt(0), activity);
        idle();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi\nCome play", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shot, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Both shares succeed, because the target added above accepts text as well as image types.
        assertEquals(Arrays.asList(1, 1), result.codes);
    }

    @Test
    public void webPanelCopiesTheLinkAndAnswersThePageCallback() throws Exception {
        List<String> js = new ArrayList<>();
        // The JSON argument carries the text, the link and the name of the page's callback. The
        // lambda records each JS call as the method name and its params, separated by a space.
        new GlobalJSPresenter().showSharePanel(activity,
            "{\"text\":\"Hi\",\"link\":\"https://example.com/p\",\"callback\":\"onShared\"}",
            (method, params) -> js.add(method + " " + params));
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SharePanelDialog);
        assertTrue(dialog.isShowing());
        RecyclerView rv = shareList(dialog);
        // The web panel lays its items out in a four-column grid and lists the same two configured
        // platforms.
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(2, rv.getAdapter().getItemCount());

        // The copy button puts the link on the clipboard, not the text.
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_copy")).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/p", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The system share with no app: the page's callback gets status "0" for that platform.
        tap(rv.getChildAt(0), activity);
        idle();
        assertEquals(1, js.size());
        assertTrue(js.get(0).startsWith("onShared "));
        // The params after the method name are JSON with result as the string "0" and the platform
        // under data. Only one call is made, and the panel stays open.
        JSONObject answer = new JSONObject(js.get(0).substring("onShared ".length()));
        assertEquals("0", answer.getString("result"));
        assertEquals("system", answer.getJSONObject("data").getString("socialType"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void webPanelSavesTheShareImageAsANewGalleryEntryAndKeepsTheImage() throws Exception {
        // The save path is tested with the storage-write permission granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(activity.getFilesDir(), "image.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Four bytes are written, so that after saving, the file's length can show the image
            // was left as it was.
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        // The dialog is built directly from ShareParams with a callback that ignores the result.
        // Its image is a file Uri.
        SharePanelDialog dialog = new SharePanelDialog(activity,
            new ShareParams("Hi", "https://example.com/p", null, Uri.fromFile(image), (code, map) -> { }));
        dialog.show();

        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_save")).performClick();
        // The share image is read, not overwritten, and the copy goes to a new gallery entry.
        assertEquals(4, image.length());
        // The first insert the shadow content resolver records targets the external images
        // collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
