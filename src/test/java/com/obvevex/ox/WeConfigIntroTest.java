/*
 * Tests the intro screen, which has a list of 24 heading and body rows, a YouTube player view, a
 * back button, and an app button that appears only when the list is scrolled near its end. The
 * button opens the target app's store page, or launches the app when the package manager knows a
 * launcher activity for it.
 */
package com.obvevex.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeConfigIntroTest {

    private WeConfigIntro guide() {
        return Robolectric.buildActivity(WeConfigIntro.class).setup().get();
    }

    private static void scrollBy(WeConfigIntro activity, int dy) {
        // Scrolling far past either end stops at that end. Idling the main looper lets scroll
        // callbacks and layout run before the check.
        activity.introSteps.scrollBy(0, dy);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheStepsTheVideoAndOpensWeConfig() {
        WeConfigIntro activity = guide();
        assertEquals(24, activity.introSteps.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.ytPlay) instanceof YouTubePlayerView);
        // Row 0 is a heading and row 1 its body, told apart by text size and colour.
        TextView heading = (TextView) activity.introSteps.getChildAt(0);
        TextView body = (TextView) activity.introSteps.getChildAt(1);
        assertEquals("What is Audiogram?", heading.getText().toString());
        assertEquals(20f, heading.getTextSize(), 0f);
        assertEquals(Color.BLACK, heading.getCurrentTextColor());
        assertEquals(15f, body.getTextSize(), 0f);
        assertEquals(Color.GRAY, body.getCurrentTextColor());
        assertEquals(View.GONE, activity.weConfigButton.getVisibility());

        // 100000 pixels is more than the whole list, so this reaches its end.
        scrollBy(activity, 100000);
        assertEquals(View.VISIBLE, activity.weConfigButton.getVisibility());
        activity.weConfigButton.performClick();
        // With no target app installed, the click opens its store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.obvevex.weheargaia", store.getDataString());

        ComponentName weConfig = new ComponentName("com.obvevex.weheargaia", "com.obvevex.weheargaia.MainActivity");
        // Registering a launcher activity for the package makes the same click start that activity
        // instead.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weConfig);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weConfig, launcher);
        activity.weConfigButton.performClick();
        assertEquals(weConfig, shadowOf(activity).getNextStartedActivity().getComponent());

        activity.btn_back6.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonShowsOnlyNearTheEndOfAListThatHasRows() {
        WeConfigIntro activity = guide();
        scrollBy(activity, 100000);
        assertEquals(View.VISIBLE, activity.weConfigButton.getVisibility());
        scrollBy(activity, -100000);
        // Scrolling back to the top hides the button again.
        assertEquals(View.GONE, activity.weConfigButton.getVisibility());

        scrollBy(activity, 100000);
        // With the rows cleared, the button is hidden even though the list was scrolled to its
        // end.
        activity.data.clear();
        activity.weConfigAdapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.weConfigButton.getVisibility());
    }
}
