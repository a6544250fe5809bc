/*
 * Robolectric tests that walk the guided screens, from home through milk, starter and maker choice
 * to the start of the timer. Each test builds a screen with buildActivity(...).setup(), clicks
 * views with performClick, and reads the intent the screen started from its shadow. The intent one
 * screen sent is fed into the next screen, so extras are checked across every hop, including keys
 * that change names along the way. The timer tests write the "nps_pref" preferences first, because
 * home reads them on a tap. YouTube players are brought to ready through TestHost.playerReady
 * before their loads are checked.
 */
package com.eldetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.eldetec.activity.AddtimerActivity;
import com.eldetec.activity.BuddyScreenActivity;
import com.eldetec.activity.LetsMakeitFirstActivity;
import com.eldetec.activity.MainActivity;
import com.eldetec.activity.MenuActivity;
import com.eldetec.activity.OverviewActivity;
import com.eldetec.activity.SelectedEquipmentActivity;
import com.eldetec.activity.StartProcessActivity;
import com.eldetec.activity.StarterChooseActivity;
import com.eldetec.activity.WebviewActivity;
import com.eldetec.activity.YogurtMakerChooseActivity;
import com.eldetec.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuidedFlowTest {
    /**
     * Robolectric's application, used as the context for hand-built intents and for the
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call removes one intent from the shadow's list of started activities, so consecutive
     * clicks are checked one by one. It throws if nothing was started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The card of a pager page, built by the pager as its fragment. */
    private static View page(FragmentActivity activity, int pagerId, int position) {
        // Idling runs the pager's pending fragment transactions, without which the fragment would
        // not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the container id and
        // the item id, and by default the item id is the position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView();
    }

    @Test
    public void homeOpensScreensFoldsSocialAndFollowsTheTimer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home asks for the notification permission as soon as it is created.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        home.findViewById(R.id.see_overview).performClick();
        assertEquals(OverviewActivity.class.getName(), next(home));
        home.findViewById(R.id.lets_makeit).performClick();
        assertEquals(LetsMakeitFirstActivity.class.getName(), next(home));
        home.findViewById(R.id.menu).performClick();
        assertEquals(MenuActivity.class.getName(), next(home));

        // Opening the social panel shows the accounts and the close control.
        home.findViewById(R.id.social).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.social_account_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.close_social).getVisibility());
        // Folding the panel swaps close_social for open_social.
        home.findViewById(R.id.lets_connect).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.close_social).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.open_social).getVisibility());
        home.findViewById(R.id.instagram).performClick();
        // A social icon opens its profile with an ACTION_VIEW intent on the link.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.instagram.com/eldetec/", link.getDataString());

        // The same file name that the keys in Utility belong to.
        SharedPreferences prefs = app.getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
        // The countdown ends an hour from now and "timesup" is set, so a tap on the timer opens
        // AddtimerActivity. commit() writes synchronously, so the click sees these values.
        prefs.edit().putLong(Utility.timeCountdown, System.currentTimeMillis() + 3600_000L).putBoolean("timesup", true).commit();
        home.findViewById(R.id.timerlayout).performClick();
        assertEquals(AddtimerActivity.class.getName(), next(home));
        // With the end a second in the past, the same tap goes to BuddyScreenActivity and home
        // finishes itself. "timesup" is still true from the previous write.
        prefs.edit().putLong(Utility.timeCountdown, System.currentTimeMillis() - 1000L).commit();
        home.findViewById(R.id.timerlayout).performClick();
        assertEquals(BuddyScreenActivity.class.getName(), next(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuLinksShareVersionAndClose() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The version label shown in the menu.
        assertEquals("v1.6", text(menu, R.id.tv_app_version));
        menu.findViewById(R.id.blog).performClick();
        assertEquals("https://www.brand-site.example/blog", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.share).performClick();
        // Share wraps a send intent in a chooser, and the inner intent sits under EXTRA_INTENT.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries a store path with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.eldetec"));
        menu.findViewById(R.id.open_social).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.social_account_layout).getVisibility());
        menu.findViewById(R.id.close_menu).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void overviewStepsThroughSevenPages() {
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        // The first page has its own next button; each later page uses the shared next button.
        overview.findViewById(R.id.next_first).performClick();
        assertEquals("2/7", text(overview, R.id.progress_text));
        for (int step = 3; step <= 7; step++) {
            overview.findViewById(R.id.next).performClick();
            assertEquals(step + "/7", text(overview, R.id.progress_text));
            // Only page 6 shows the extra line of text.
            if (step == 6) {
                assertEquals(View.VISIBLE, overview.findViewById(R.id.another_text).getVisibility());
                assertEquals("get notification", text(overview, R.id.another_text));
            }
        }
        // After the loop the pager is on page 7, whose heading this is.
        assertEquals("Cool it Down &", text(overview, R.id.first_text));
        // Back goes down one page; the next click returns to 7/7 before lets_makeit is pressed.
        overview.findViewById(R.id.back).performClick();
        assertEquals("6/7", text(overview, R.id.progress_text));
        overview.findViewById(R.id.next).performClick();
        overview.findViewById(R.id.lets_makeit).performClick();
        assertEquals(LetsMakeitFirstActivity.class.getName(), next(overview));
    }

    @Test
    public void chooseMilkStarterAndMaker() {
        LetsMakeitFirstActivity milk = Robolectric.buildActivity(LetsMakeitFirstActivity.class).setup().get();
        // Once the player is ready, the screen loads its milk video starting at second 0.0.
        WebView milkWebView = TestHost.playerReady(milk.findViewById(R.id.youtube_player_view));
        assertEquals("javascript:loadVideo('video_choose_milk',0.0)", shadowOf(milkWebView).getLastLoadedUrl());
        milk.findViewById(R.id.vegan_milk).performClick();
        Intent toStarter = shadowOf(milk).getNextStartedActivity();
        assertEquals(StarterChooseActivity.class.getName(), toStarter.getComponent().getClassName());
        // "milk" carries the short label, while "milkfull" carries the button's full text.
        assertEquals("Vegan Milk", toStarter.getStringExtra("milk"));
        assertEquals(text(milk, R.id.vegan_milk), toStarter.getStringExtra("milkfull"));

        StarterChooseActivity starters = Robolectric.buildActivity(StarterChooseActivity.class, toStarter).setup().get();
        // Thirteen starter pages, reached through the activity's adapter field.
        assertEquals(13, starters.adapter.getCount());
        TestHost.playerReady(starters.findViewById(R.id.youtube_player_view1));
        // The kefir tab moves the pager to page 8.
        starters.findViewById(R.id.kefir).performClick();
        assertEquals(8, starters.pager.getCurrentItem());
        // A second of idling lets the smooth scroll run; computeScroll then applies the last
        // scroll step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        starters.pager.computeScroll();
        // The tab of the current page is blue and the other tabs are grey.
        int blue = starters.getResources().getColor(R.color.bluebtn);
        int grey = starters.getResources().getColor(android.R.color.darker_gray);
        assertEquals(blue, ((TextView) starters.findViewById(R.id.kefir)).getCurrentTextColor());
        assertEquals(grey, ((TextView) starters.findViewById(R.id.yogurt)).getCurrentTextColor());
        assertEquals(grey, ((TextView) starters.findViewById(R.id.vegan)).getCurrentTextColor());
        // A 10-pixel fake drag does not move the page, so the highlight stays on kefir.
        starters.pager.beginFakeDrag();
        starters.pager.fakeDragBy(10);
        assertEquals(blue, ((TextView) starters.findViewById(R.id.kefir)).getCurrentTextColor());
        starters.pager.endFakeDrag();
        // The card has a positive layout height, so the page sized its root before the select
        // button is used.
        View card = page(starters, R.id.viewpager, 8);
        assertTrue(card.findViewById(R.id.root).getLayoutParams().height > 0);
        // Selecting the card sends the starter's name, type, image and pager position, together
        // with the milk from the previous screen.
        card.findViewById(R.id.select).performClick();
        Intent toMaker = shadowOf(starters).getNextStartedActivity();
        assertEquals(YogurtMakerChooseActivity.class.getName(), toMaker.getComponent().getClassName());
        assertEquals("Kefir", toMaker.getStringExtra("name"));
        assertEquals("Kefir Starter", toMaker.getStringExtra("startertype"));
        assertEquals(R.drawable.kefir, toMaker.getIntExtra("starter", 0));
        assertEquals(8, toMaker.getIntExtra("pos", 0));
        assertEquals("Vegan Milk", toMaker.getStringExtra("milk"));

        YogurtMakerChooseActivity makers = Robolectric.buildActivity(YogurtMakerChooseActivity.class, toMaker).setup().get();
        // For vegan milk only two makers are offered and the traditional tab is hidden.
        assertEquals(2, makers.adapter.getCount());
        assertEquals(View.GONE, makers.findViewById(R.id.traditional).getVisibility());
        // The flask tab moves the pager to page 1.
        makers.findViewById(R.id.flask).performClick();
        assertEquals(1, makers.pager.getCurrentItem());
        card = page(makers, R.id.viewpager_maker, 1);
        assertTrue(card.findViewById(R.id.root).getLayoutParams().height > 0);
        // On this hop the keys change names: "name" becomes "starter" and "milk" becomes
        // "milktype".
        card.findViewById(R.id.select_maker).performClick();
        Intent toEquipment = shadowOf(makers).getNextStartedActivity();
        assertEquals(SelectedEquipmentActivity.class.getName(), toEquipment.getComponent().getClassName());
        assertEquals("Flask with hot water", toEquipment.getStringExtra("maker"));
        assertEquals("Flask jar", toEquipment.getStringExtra("makertype"));
        assertEquals(R.drawable.flask, toEquipment.getIntExtra("makerimg", 0));
        assertEquals("Kefir", toEquipment.getStringExtra("starter"));
        assertEquals("Kefir Starter", toEquipment.getStringExtra("startertype"));
        assertEquals("Vegan Milk", toEquipment.getStringExtra("milktype"));

        // The milk extra alone decides the maker count: dairy milk gives three makers and shows
        // the traditional tab.
        Intent dairy = new Intent(app, YogurtMakerChooseActivity.class).putExtra("milk", "Dairy Milk");
        makers = Robolectric.buildActivity(YogurtMakerChooseActivity.class, dairy).setup().get();
        assertEquals(3, makers.adapter.getCount());
        assertEquals(View.VISIBLE, makers.findViewById(R.id.traditional).getVisibility());
    }

    /**
     * Builds the equipment screen with the given milk, starter type and maker type, and fixed
     * starter and maker names and position. It clicks the given button and returns the intent that
     * was started.
     */
    private Intent startProcess(String milk, String starterType, String makerType, int button) {
        Intent intent = new Intent(app, SelectedEquipmentActivity.class).putExtra("milktype", milk)
                .putExtra("starter", "Bifido").putExtra("startertype", starterType)
                .putExtra("maker", "Some maker").putExtra("makertype", makerType).putExtra("pos", 4);
        SelectedEquipmentActivity equipment = Robolectric.buildActivity(SelectedEquipmentActivity.class, intent).setup().get();
        equipment.findViewById(button).performClick();
        return shadowOf(equipment).getNextStartedActivity();
    }

    @Test
    public void selectedEquipmentShowsChoicesAndStartsProcess() {
        // The "title" extra is given but not checked.
        Intent intent = new Intent(app, SelectedEquipmentActivity.class).putExtra("milktype", "Dairy Milk")
                .putExtra("starter", "Bifido").putExtra("startertype", "Yogurt Starter").putExtra("title", "Dairy")
                .putExtra("maker", "Flask with hot water").putExtra("makertype", "Flask jar").putExtra("pos", 4);
        SelectedEquipmentActivity equipment = Robolectric.buildActivity(SelectedEquipmentActivity.class, intent).setup().get();
        // The screen shows the starter's name ("starter"), not its type.
        assertEquals("Dairy Milk", text(equipment, R.id.milktype));
        assertEquals("Bifido", text(equipment, R.id.starterType));
        assertEquals("Flask with hot water", text(equipment, R.id.makertype));
        equipment.findViewById(R.id.start_process).performClick();
        // The process intent passes the types, not the names: "startertype" goes out as "starter"
        // and "makertype" as "maker".
        Intent process = shadowOf(equipment).getNextStartedActivity();
        assertEquals(StartProcessActivity.class.getName(), process.getComponent().getClassName());
        assertEquals("Dairy Milk", process.getStringExtra("milk"));
        assertEquals("Yogurt Starter", process.getStringExtra("starter"));
        assertEquals("Flask jar", process.getStringExtra("maker"));
        // For dairy milk, yogurt starter and a flask, the hours are 6 and 3.
        assertEquals(6, process.getIntExtra("time", 0));
        assertEquals(3, process.getIntExtra("time2", 0));
        assertEquals(4, process.getIntExtra("pos", 0));
    }

    @Test
    public void incubationHoursFollowMilkStarterAndMaker() {
        // Columns are milk, starter type, maker type, expected "time" and expected "time2". The
        // last row shows that a starter type in a different case matches nothing and yields 0 and
        // 0.
        Object[][] table = {
                {"Dairy Milk", "Yogurt Starter", "Traditional jar", 12, 12},
                {"Dairy Milk", "Vegan Starter", "Flask jar", 16, 8},
                {"Dairy Milk", "Kefir Starter", "Electrical maker", 4, 2},
                {"Vegan Milk", "Vegan Starter", "Electrical maker", 12, 8},
                {"Vegan Milk", "Ready Starter", "Flask jar", 6, 3},
                {"Other Milk", "Vegan Starter", "Flask jar", 24, 12},
                {"Other Milk", "Kefir Starter", "Traditional jar", 8, 8},
                {"Dairy Milk", "yogurt starter", "Flask jar", 0, 0},
        };
        for (Object[] row : table) {
            // Both start buttons must give the same hours for each combination.
            for (int button : new int[]{R.id.start_process, R.id.start_process2}) {
                Intent process = startProcess((String) row[0], (String) row[1], (String) row[2], button);
                String combination = row[0] + " / " + row[1] + " / " + row[2];
                // The default of -1 tells a missing extra apart from a real 0, and the combination
                // names the failing row.
                assertEquals(combination, row[3], process.getIntExtra("time", -1));
                assertEquals(combination, row[4], process.getIntExtra("time2", -1));
            }
        }
    }

    @Test
    public void playlistPlayerHasControlsAndPlaylist() {
        WebviewActivity playlist = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView webView = TestHost.playerReady(playlist.findViewById(R.id.youtube_player_view));
        // The player page's HTML, taken from the last loadDataWithBaseURL call.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // This player shows controls and plays a playlist instead of a single video.
        assertTrue(page, page.contains("\"controls\":1"));
        assertTrue(page, page.contains("\"listType\":\"playlist\""));
        assertTrue(page, page.contains("\"list\":\"PLAOqAgO9qNh-oS_s1iPwB55uzfuLGBVKt\""));
    }
}
