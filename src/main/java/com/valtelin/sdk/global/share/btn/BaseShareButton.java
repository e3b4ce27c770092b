/*
 * A share button view that inflates a shared layout and fills its icon and label from resource ids
 * the subclass supplies. On click, it hands the constructor's ShareParams to SocialShareManager
 * for the subclass's social type. The result callback forwards code 1 to the SDK callback. It
 * reports every code, with the social type's name added, to the params' share listener. Share
 * tracking records "0" before sharing and "1" when the result code is 1.
 */
package com.valtelin.sdk.global.share.btn;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.share4.SocialShareManager;
import com.valtelin.sdk.sharing.ShareParams;

import java.util.Map;

public abstract class BaseShareButton extends RelativeLayout {

    private final Activity activity;
    private View contentView;
    private RelativeLayout rlShare;
    private ImageView ivShare;
    private TextView tvName;

    private final ShareParams shareParams;
    private final SDKCallback shareCallback;

    public BaseShareButton(Activity activity, ShareParams params, SDKCallback cb) {
        super(activity);
        this.activity = activity;
        this.shareParams = params;
        this.shareCallback = cb;
        // initView runs inside the constructor, so the abstract getters run before a subclass
        // constructor finishes; they may use only getContext(), as every shown subclass does.
        this.initView();
    }

    public final Activity getActivity() {
        return this.activity;
    }

    private void initView() {
        // Passing this as the root attaches the layout to the button and returns the button
        // itself, so contentView refers to this view.
        View rootView = View.inflate(this.getContext(), ResourceUtils.getLayoutId(this.getContext(), "g1_sdk_share_button"),
                BaseShareButton.this);
        this.contentView = rootView;
        // Each lookup is guarded, so a missing view leaves its field null and the matching setup
        // step below is skipped.
        this.rlShare = this.contentView != null ? (RelativeLayout) this.contentView.findViewById(ResourceUtils.getResourceId(this.getContext(),
                "rl_share")) : null;
        this.ivShare = this.contentView != null ? (ImageView) this.contentView.findViewById(ResourceUtils.getResourceId(this.getContext(),
                "iv_share")) : null;
        this.tvName = this.contentView != null ? (TextView) this.contentView.findViewById(ResourceUtils.getResourceId(this.getContext(),
                "tv_share_app_name")) : null;
        if (this.tvName != null) {
            // getShareAppName returns a string resource id, which getText resolves to display
            // text.
            this.tvName.setText(this.getContext().getText(getShareAppName()));
        }
        if (this.ivShare != null) {
            this.ivShare.setImageResource(geShareAppIconResId());
        }
        if (this.rlShare != null) {
            // A click shares the params given to the constructor; callers can also invoke share
            // directly with other params.
            this.rlShare.setOnClickListener(it -> share(shareParams));
        }
    }

    public abstract SocialType getShareType();

    public abstract int geShareAppIconResId();

    public abstract int getShareAppName();

    public final void share(final ShareParams shareParams) {
        SocialType socialType = this.getShareType();
        // The "0" track is sent before SocialShareManager is called, whatever the later outcome.
        RiverDataMonitor.getInstance().trackShare(socialType, "0");
        SocialShareManager.getInstance().share(this.activity, socialType,
                shareParams.getText(), shareParams.getLink(),
                shareParams.getImageUri(), shareParams.getImageUrl(),
                new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> data) {
                        // Only code 1 reaches shareCallback and the "1" track; any other code goes
                        // to the share listener alone.
                        if (code == 1) {
                            shareCallback.onResult(code, data);
                            RiverDataMonitor.getInstance().trackShare(socialType, "1");
                        }

                        // infos is the same map object as data, so the socialType entry is written
                        // into the caller's map, which must be non-null and mutable.
                        Map<String, String> infos = data;
                        String simpleName = socialType.getSimpleName();
                        // A null simple name becomes an empty string, so the socialType entry is
                        // never null.
                        if (simpleName == null) {
                            simpleName = "";
                        }

                        infos.put("socialType", simpleName);
                        // This runs for every code, after shareCallback when the code is 1, and
                        // needs a non-null listener in ShareParams.
                        shareParams.getShareListener().finish(code, infos);
                    }
                });
    }
}
