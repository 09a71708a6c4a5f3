/*
 * Drives the app without a device. It boots the first activity under Robolectric, then advances
 * real time and main-looper time together in 50 ms steps until the deadline. Each step follows a
 * newly started activity intent and collects the shown texts of the current activity and of the
 * latest showing dialog. It prints that snapshot only when it changed, reports new toasts and
 * performs at most one requested click in the whole run.
 */
package com.alvavia.stocktool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvavia.stocktool.activity.LogoWebShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README), not a test: starts the app from its manifest under Robolectric,
 * runs the main looper in real time for -Drun.seconds (default 10), launches each activity the app
 * starts, and prints every screen it reaches. -Drun.click=TEXT clicks, once, the first shown
 * button or text with that text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Wall-clock deadline: with -Drun.seconds=3 the loop ends about 3000 ms after this line.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 10);
        String click = System.getProperty("run.click");
        // The host's part: a device whose external storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup runs create, start, resume and visible, so the first screen is fully up before the
        // loop begins.
        Activity activity = Robolectric.buildActivity(LogoWebShowActivity.class).setup().get();
        String last = "";
        int toasts = 0;
        while (System.currentTimeMillis() < end) {
            // The real sleep lets pool threads post their results; idleFor then runs what is due
            // while moving the looper clock by the same 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Starts from the application context and from the current activity are recorded
            // apart, so both are checked; when both hold one, the other is taken on a later step.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            // An intent naming a component becomes the new current activity, built with that
            // intent so its extras reach getIntent; an implicit intent is only printed.
            if (started != null && started.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            } else if (started != null) {
                System.out.println("-- intent " + started.getAction() + " " + started.getData());
            }
            List<String> texts = new ArrayList<>();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View clicked = collect(activity.getWindow().getDecorView(), texts, click);
            // A dismissed latest dialog is skipped, and the dialog is walked only when the
            // activity had no match, so the click prefers the activity's view.
            if (dialog != null && dialog.isShowing()) {
                texts.add("| dialog:");
                clicked = clicked != null ? clicked : collect(dialog.getWindow().getDecorView(), texts, click);
            }
            // "(finished)" marks an activity that called finish but is still current, since only a
            // started intent replaces it.
            String screen = "== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "")
                    + "\n" + String.join("\n", texts);
            // Printing only changes keeps the output to one block per distinct screen, although
            // the loop runs about 20 times a second.
            if (!screen.equals(last)) {
                System.out.println(screen);
                last = screen;
            }
            // Toasts are counted, not compared by text, so two equal toasts in a row are both
            // printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (clicked != null) {
                System.out.println("-- click: " + click);
                // Cleared before clicking, so the text is matched once per run even if the next
                // screen shows it again.
                click = null;
                clicked.performClick();
            }
        }
    }

    /** Adds the shown texts and WebView URLs under view; returns the shown view whose text is click. */
    private static View collect(View view, List<String> texts, String click) {
        // isShown is false when this view or any ancestor is not visible, which cuts off hidden
        // subtrees.
        if (!view.isShown()) {
            return null;
        }
        View found = null;
        // A WebView is also a ViewGroup, so it is tested first and reported by its last loaded URL
        // instead of by its children.
        if (view instanceof WebView) {
            texts.add("  web: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            texts.add("  " + text.replace("\n", " / "));
            found = text.equals(click) ? view : null;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = collect(((ViewGroup) view).getChildAt(i), texts, click);
                // Keeps the first match in tree order while still walking every child, so all
                // texts are collected.
                found = found != null ? found : child;
            }
        }
        return found;
    }
}
