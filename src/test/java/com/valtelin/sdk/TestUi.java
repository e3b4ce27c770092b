/*
 * Helpers for tests that drive the SDK's screens. They provide a view callback that does nothing,
 * a depth-first view search by type or predicate, and lookups of showing dialogs by view id name
 * or by text, both over the list ShadowDialog records. await is a poll that advances the main
 * looper's clock along with real time. The router and the dialog delegate are process-wide, so
 * every startRouterAndDialogs call needs a matching stopRouterAndDialogs.
 */
package com.valtelin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.dialog4.DefaultCommonDialog;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.global.utils.GlobalResourceProvider;
import com.valtelin.sdk.navigation.RiverRouter;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's screens in tests: a game callback that does nothing, a view found by its type, and the UI start. */
public final class TestUi {

    private TestUi() {
    }

    /** The game's view callback, doing nothing. */
    public static class NoopViewCallback extends ShowViewCallback {
        @Override public void onViewDismiss() { }
        @Override public void onViewShow() { }
    }

    /** The first view of the type under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Class.cast passes null through, so a search with no match returns null rather than
        // throwing.
        return type.cast(first(root, type::isInstance));
    }

    /** The first view under root (depth first) that matches, or null. */
    private static View first(View root, Predicate<View> match) {
        // The search is pre-order: a matching ViewGroup is returned before any of its children are
        // looked at.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = first(g.getChildAt(i), match);
                // The search stops at the first child subtree that contains a match, so earlier
                // children win over later ones.
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The init task installs the UI adapter's dialogs (OtherInitTask); the custom UI's route needs
     * the router started (not yet done by the Application: see the lead's report).
     */
    public static void startRouterAndDialogs(Context context) {
        RiverRouter.getInstance().init(context.getApplicationContext());
        // The dialogs come from the UI adapter held by GlobalResourceProvider.INSTANCE.
        AgreementDialogHelper.setUiAdapter(GlobalResourceProvider.INSTANCE.getUiAdapter().getDialogAdapter());
    }

    /**
     * The latest showing dialog that holds a view of this id name, or null: a prompt that a login
     * brings up (push permission, welcome) may open after the dialog a test waits for.
     */
    public static Dialog shownWith(String idName) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The walk runs from newest to oldest so the latest match wins. Dismissed dialogs stay in
        // the recorded list, which is why isShowing is checked.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            // The id is resolved by name in the dialog's own package at run time, because these
            // tests have no R field for it.
            if (dialog.isShowing() && dialog.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName())) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The view that shows this text in a showing dialog, or null: a dialog whose layout the SDK's UI adapter picks. */
    public static TextView shownText(String text) {
        // Unlike shownWith, this walks from oldest to newest and returns the first showing match.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? first(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) : null;
            if (view != null) return (TextView) view;
        }
        return null;
    }

    /** Lets the main thread's time pass with the real time (posted and delayed work runs) until done, at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the looper's clock forward 20 ms, which runs delayed tasks that
            // fall due, and sleeps 20 ms so background threads can progress. On timeout it returns
            // without failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs work posted by whatever made done true.
        ShadowLooper.idleMainLooper();
    }

    /** Stops the router and puts the default dialogs back. */
    public static void stopRouterAndDialogs() {
        RiverRouter.getInstance().destroy();
        // This replaces the delegate that init installed, so later tests start with the default
        // dialogs.
        DialogManager.instance.setDelegate(new DefaultCommonDialog());
    }
}
