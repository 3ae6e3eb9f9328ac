/*
 * Robolectric tests that start the app as a launcher would and drive the splash screen's buttons.
 * launch looks up the package's single launcher activity and builds it through its full lifecycle.
 * buttons walks a view tree depth-first and collects every Button in layout order, so an index
 * into its result matches the on-screen order asserted below. open combines the two: it clicks one
 * splash button and builds whatever activity that click started. StartApp and EngineHarness also
 * call launch as their way into the app.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Finds the launcher activity from the manifest instead of naming it, so the test follows
     * whichever activity the package declares as its entry point.
     */
    public static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly one match is required, so zero or several launcher activities fail here before
        // anything is built.
        assertEquals(1, found.size());
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the returned activity already has its
        // content view laid out and clickable.
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    /** Launcher -> SplashActivity -> the screen its button opens, as a user reaches it. */
    static <T extends Activity> T open(int button, Class<T> screen) throws Exception {
        Activity splash = launch();
        // The index counts Buttons depth-first under the content view, so 0 is the first Button in
        // the layout. An index past the last one throws IndexOutOfBoundsException.
        buttons(splash.findViewById(android.R.id.content), new ArrayList<Button>()).get(button).performClick();
        // The intent the click recorded is handed to the new screen, so that screen sees the
        // extras the splash screen put in it.
        return Robolectric.buildActivity(screen, Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Recursive: it appends to into and returns it, so callers can pass a fresh list inline.
     * Descends any ViewGroup, skips other views, and never looks inside a Button.
     */
    static List<Button> buttons(View view, List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void launcherShowsTheSplashButtonsAndEachOpensItsScreen() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        List<String> labels = new ArrayList<String>();
        List<Button> found = buttons(splash.findViewById(android.R.id.content), new ArrayList<Button>());
        for (Button b : found) {
            labels.add(b.getText().toString());
        }
        // List equality checks both the labels and their order, so reordering the layout's buttons
        // fails this assertion.
        assertEquals(List.of("Login", "Create profile", "Forgot login", "Learn more", "Remind later"), labels);

        // The first four buttons map one-to-one to these screens. The fifth is checked on its own
        // because it finishes the splash screen instead of starting one.
        Class<?>[] opened = { LoginActivity.class, ProfileActivity.class, ForgotLoginActivity.class, LearnMoreActivity.class };
        for (int i = 0; i < opened.length; i++) {
            found.get(i).performClick();
            // Each click's intent is consumed here, so the next pass reads only the intent of the
            // following click.
            Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
        }
        found.get(4).performClick();
        assertTrue(splash.isFinishing());

        // Built directly with no intent. Its first Button must close it.
        Activity learnMore = Robolectric.buildActivity(LearnMoreActivity.class).setup().get();
        buttons(learnMore.findViewById(android.R.id.content), new ArrayList<Button>()).get(0).performClick();
        assertTrue(learnMore.isFinishing());
    }
}
