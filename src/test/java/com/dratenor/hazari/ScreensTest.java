/*
 * Drives each secondary screen from the button or game moment in MainActivity that opens it, then
 * feeds the screen's result back to check what MainActivity changes. Most tests begin from
 * playing(), which starts a deal. open() then takes the intent that MainActivity started for a
 * result, checks its class and request code, and builds that screen. close() hands the screen's
 * result back through receiveResult. Everything runs on Robolectric's main looper, so idle() and
 * until() advance simulated time to let the game's delayed steps fire.
 */
package com.dratenor.hazari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dratenor.hazarioffline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 4: the screens, opened from where the app opens them, and what MainActivity does with their results. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that span, so the
     * delays the game posts fire without real waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void until(BooleanSupplier done) {
        // Polls in 100 ms steps for at most 300 steps, which is 30 s of simulated time. It then
        // asserts the condition, so a game that never reaches it fails instead of looping forever.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) idle(100);
        assertTrue(done.getAsBoolean());
    }

    /** Launches MainActivity, presses start, OK on the dealt hand, and waits until the first set is under way. */
    static MainActivity playing() {
        // setup() runs create, start and resume. The 300 ms idle lets the start button appear
        // before it is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        main.startButton.performClick();
        // State 2 is the dealt hand waiting for OK; after OK, the tests read states 3 to 8 as a
        // set in play.
        until(() -> main.gameState == 2);
        main.okButton.performClick();
        idle(1000);
        assertTrue(main.gameState >= 3 && main.gameState <= 8);
        return main;
    }

    /** Builds the screen that `from` started for a result, checking its class and request code. */
    static <T extends Activity> T open(Activity from, Class<T> cls, int request) {
        // Removes one recorded start-for-result from the shadow, so each open consumes one
        // request. If none was recorded, started is null and the next line fails with a
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        // The screen is built from the very intent MainActivity sent, so its extras reach it as
        // they would in the app. The 400 ms idle lets the screen's opening work run.
        T screen = Robolectric.buildActivity(cls, started.intent).setup().get();
        idle(400);
        return screen;
    }

    /** Hands the finished screen's result back to MainActivity. */
    static void close(MainActivity main, Activity screen) {
        // Only a screen that has called finish() has a result to hand back; any other screen fails
        // this assert.
        assertTrue(screen.isFinishing());
        // receiveResult looks up the request code recorded for this intent and calls
        // MainActivity's onActivityResult with it, together with the result code and data intent
        // the screen set. That is why the screen's own starting intent must be passed here.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void back(Activity a) {
        // Both halves of a key press are sent, because an activity's default back handling tracks
        // the down event and acts on the up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a view left without a
        // listener fails here.
        assertTrue(a.findViewById(id).performClick());
    }

    static int image(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the button currently shows, so tests can
        // compare it with R.drawable ids instead of comparing bitmaps.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void assertStorePage(Intent intent, String scheme) {
        // A store link must be a view intent for this app's package page, under either the market
        // scheme or the web prefix that the caller passes in.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(scheme + "details?id=com.dratenor.hazarioffline", intent.getDataString());
    }

    @Test
    public void settingsChoicesAreAppliedAndSaved() throws Exception {
        MainActivity main = playing();
        click(main, R.id.settingsBtn);
        // Request code 2 identifies settings; the same code is expected every time the screen is
        // reopened.
        SettingsActivity settings = open(main, SettingsActivity.class, 2);
        LaunchTest.screenshot(settings, "settings");
        assertEquals(R.drawable.medium_selected, image(settings, R.id.gameLevelBtn2));
        // After one click each, sound, vibration and automatic taking must all come back off, as
        // the asserts after close show.
        click(settings, R.id.soundBtn);
        click(settings, R.id.vibrateBtn);
        click(settings, R.id.autoDepositeBtn);
        // Length button 4 is saved as 1500 and level button 1 as level 0, matching the preference
        // checks below.
        click(settings, R.id.gameLengthBtn4);
        click(settings, R.id.gameLevelBtn1);
        click(settings, R.id.autoArangeBtn);
        // At level 0, auto arrange can be switched on, and the button shows fully opaque.
        assertEquals(R.drawable.on, image(settings, R.id.autoArangeBtn));
        assertEquals(1f, settings.findViewById(R.id.autoArangeBtn).getAlpha(), 0f);
        assertEquals(R.drawable.s1500_selected, image(settings, R.id.gameLengthBtn4));
        // Rate now opens the store page and hides the rate panel; isRated is then found saved as
        // true.
        click(settings, R.id.rateNowBtn);
        assertStorePage(shadowOf(settings).getNextStartedActivity(), "market://");
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.rateView).getVisibility());
        // R.id.button closes the screen with its choices, and close() delivers them so
        // MainActivity applies and saves them.
        click(settings, R.id.button);
        close(main, settings);

        assertFalse(main.soundOn || main.vibrateOn || main.autoCardTaking);
        // With automatic taking off, MainActivity shows the manual auto button.
        assertEquals(View.VISIBLE, main.autoButton.getVisibility());
        // getPreferences(0) is MainActivity's own private preference file, where these settings
        // are stored.
        SharedPreferences saved = main.getPreferences(0);
        assertEquals(1500, saved.getInt("gameLength", 0));
        // Each default passed differs from the expected value, so a key that was never written
        // fails the assert.
        assertEquals(0, saved.getInt("gameLevel", 1));
        assertTrue(saved.getBoolean("isAutoArrangeOn", false));
        assertFalse(saved.getBoolean("isSoundOn", true) || saved.getBoolean("isVibrateOn", true)
                || saved.getBoolean("isAutoCardTakingOn", true));
        assertTrue(saved.getBoolean("isRated", false));
        // Opened again at level 0, auto arrange shows on at full opacity.
        click(main, R.id.settingsBtn);
        settings = open(main, SettingsActivity.class, 2);
        assertEquals(R.drawable.on, image(settings, R.id.autoArangeBtn));
        assertEquals(1f, settings.findViewById(R.id.autoArangeBtn).getAlpha(), 0f);
    }

    @Test
    public void settingsBackAndAutoTakingCarryAWaitingSetOn() {
        MainActivity main = playing();
        click(main, R.id.settingsBtn);
        SettingsActivity settings = open(main, SettingsActivity.class, 2);
        click(settings, R.id.autoDepositeBtn);
        click(settings, R.id.gameLevelBtn1);
        click(settings, R.id.autoArangeBtn);
        // Rate later also hides the rate panel, though only after a short delay, hence the 250 ms
        // idle.
        click(settings, R.id.rateLaterBtn);
        idle(250);
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.rateView).getVisibility());
        click(settings, R.id.button);
        close(main, settings);
        assertFalse(main.autoCardTaking);

        // With automatic taking off, a finished set waits for a touch.
        until(() -> main.gameState == 9);
        // Another 1500 ms shows that state 9 holds instead of moving on by itself.
        idle(1500);
        assertEquals(9, main.gameState);
        click(main, R.id.settingsBtn);
        settings = open(main, SettingsActivity.class, 2);
        click(settings, R.id.autoDepositeBtn);
        // Level button 3 is saved as level 2.
        click(settings, R.id.gameLevelBtn3);
        click(settings, R.id.autoArangeBtn); // other levels: dimmed and off, the choice kept
        assertEquals(R.drawable.off, image(settings, R.id.autoArangeBtn));
        assertTrue(settings.findViewById(R.id.autoArangeBtn).getAlpha() < 1f);
        // Leaving with back instead of the close button still applies and saves every choice made.
        back(settings);
        close(main, settings);

        assertTrue(main.autoCardTaking && main.autoArrange);
        assertEquals(2, main.gameLevel);
        assertEquals(View.INVISIBLE, main.autoButton.getVisibility());
        assertEquals(2, main.getPreferences(0).getInt("gameLevel", 0));
        // State 10 follows when automatic taking is turned on while a finished set waits. The
        // until() below shows that play then resumes into states 3 to 8 without a touch.
        assertEquals(10, main.gameState);
        until(() -> main.gameState >= 3 && main.gameState <= 8);
    }

    @Test
    public void helpPagesGoNextAndBackAndClose() throws Exception {
        MainActivity main = playing();
        click(main, R.id.helpBtn);
        // Help is requested with code 9.
        HelpActivity help = open(main, HelpActivity.class, 9);
        View next = help.findViewById(R.id.nextBtn), previous = help.findViewById(R.id.previousBtn);
        View pages = help.findViewById(R.id.slideContainer);
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // Four clicks on next reach the fifth and last page, where the next button hides and the
        // previous button shows.
        for (int i = 0; i < 4; i++) click(help, R.id.nextBtn);
        idle(400);
        LaunchTest.screenshot(help, "help-last");
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());
        // The asserts expect each page to shift the container left by 496 times help.density. At a
        // density of 1, four pages give -1984 px, checked to within 1 px.
        assertEquals(-4 * 496 * help.density, pages.getTranslationX(), 1f);
        for (int i = 0; i < 4; i++) click(help, R.id.previousBtn);
        idle(400);
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(0f, pages.getTranslationX(), 1f);
        click(help, R.id.button);
        close(main, help);
        click(main, R.id.helpBtn); // the menu answers again
        open(main, HelpActivity.class, 9);
    }

    @Test
    public void resultAfterADealAndFromTheScoreButton() throws Exception {
        MainActivity main = playing();
        // State 11 is reached when the deal has ended and the result screen has been requested
        // with code 4.
        until(() -> main.gameState == 11);
        ResultActivity result = open(main, ResultActivity.class, 4);
        LaunchTest.screenshot(result, "result");
        int down = Integer.parseInt(text(result, R.id.userTotal)), left = Integer.parseInt(text(result, R.id.leftTotal));
        int top = Integer.parseInt(text(result, R.id.topTotal)), right = Integer.parseInt(text(result, R.id.rightTotal));
        // Each deal hands out 360 points in all, so the four totals must sum to 360.
        assertEquals(360, down + left + top + right);
        // place counts the opponents the human's total is at least equal to, so ties count in the
        // human's favour. Worked example: down 120, left 80, top 100 and right 60 give 1 + 1 + 1 =
        // 3, which selects "First". A total below all three gives 0, which selects the first
        // string.
        int place = (down < left ? 0 : 1) + (down >= right ? 1 : 0) + (down >= top ? 1 : 0);
        assertEquals("Score - " + new String[] {"Forth", "Third", "Second", "First"}[place] + " Place",
                text(result, R.id.scorePlace));
        ListAdapter grid = ((GridView) result.findViewById(R.id.gridView1)).getAdapter();
        assertEquals(4, grid.getCount());
        // The grid holds one entry per player, with the right player's total at position 3.
        assertEquals(String.valueOf(right), grid.getItem(3));
        assertEquals("Game Length : 1000", text(result, R.id.textGameLength));
        click(result, R.id.button);
        idle(400);
        close(main, result);
        until(() -> main.gameState == 2); // the next deal
        main.okButton.performClick();
        idle(1000);

        assertEquals(View.VISIBLE, main.scoreButton.getVisibility());
        // The score button reopens the same result screen with code 4, and it shows the same
        // totals as before.
        click(main, R.id.scoreBtn);
        ResultActivity look = open(main, ResultActivity.class, 4);
        assertEquals(String.valueOf(down), text(look, R.id.userTotal));
        click(look, R.id.button);
        idle(400);
        close(main, look);
        idle(1000);
        // Closing a result opened from the score button does not deal again: the round stays 1,
        // and the game goes back to play or waiting.
        assertEquals(1, main.roundNo); // no redeal
        assertTrue(main.gameState >= 3 && main.gameState <= 10);
    }

    @Test
    public void gameOverVibratesShowsThePlaceAndAsksForARating() throws Exception {
        MainActivity main = playing();
        main.downPlayer.finalScore = 1000; // earlier deals brought the human to the game's length
        until(() -> main.gameState == 11);
        ResultActivity result = open(main, ResultActivity.class, 4);
        Vibrator vibrator = (Vibrator) result.getSystemService(Context.VIBRATOR_SERVICE);
        // Once the game is over, opening the result screen vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        idle(200);
        // MainActivity starts GameOverActivity as a plain start, not for a result, within about
        // 200 ms of the result screen opening.
        GameOverActivity over = Robolectric.buildActivity(GameOverActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LaunchTest.screenshot(over, "game-over");
        // After one deal the others hold at most 360 points, so the human's 1000 and more puts
        // them first.
        assertEquals("You became first", text(over, R.id.textView2));
        click(over, R.id.button);
        assertTrue(over.isFinishing());
        click(result, R.id.button);
        idle(400);
        close(main, result);
        // Closing the result of a finished game sets the state to 0 and offers a new game.
        assertEquals(0, main.gameState);
        assertEquals(View.VISIBLE, main.newGameButton.getVisibility());
        // About 700 ms later, MainActivity asks for a rating with request code 6.
        idle(700);
        RateActivity rate = open(main, RateActivity.class, 6);
        click(rate, R.id.button1); // later
        close(main, rate);
        // No store page after the prompt, which is still the last screen started.
        assertEquals(RateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.getPreferences(0).getBoolean("isRated", false));
    }

    @Test
    public void newGameRestartsOnYesAndKeepsTheGameOnNo() throws Exception {
        MainActivity main = playing();
        until(() -> main.gameState == 11);
        ResultActivity result = open(main, ResultActivity.class, 4);
        click(result, R.id.button);
        idle(400);
        close(main, result);
        until(() -> main.gameState == 2);
        main.okButton.performClick();
        idle(1000);

        click(main, R.id.newBtn);
        // Reset is requested with code 1.
        ResetActivity reset = open(main, ResetActivity.class, 1);
        LaunchTest.screenshot(reset, "reset");
        // button1 keeps the game going: no loading dialog appears, the scores still sum to the one
        // deal's 360, and the round stays 1.
        click(reset, R.id.button1);
        close(main, reset);
        idle(1100);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(360, main.leftPlayer.finalScore + main.downPlayer.finalScore
                + main.rightPlayer.finalScore + main.topPlayer.finalScore);
        assertEquals(1, main.roundNo);

        click(main, R.id.newBtn);
        reset = open(main, ResetActivity.class, 1);
        // R.id.button restarts the game. A loading dialog shows while the scores and round reset
        // to 0 within about a second. The dialog closes once the new deal reaches state 2.
        click(reset, R.id.button);
        close(main, reset);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle(1050);
        assertEquals(0, main.leftPlayer.finalScore + main.downPlayer.finalScore
                + main.rightPlayer.finalScore + main.topPlayer.finalScore);
        assertEquals(0, main.roundNo);
        assertEquals(View.INVISIBLE, main.scoreButton.getVisibility());
        until(() -> main.gameState == 2);
        assertFalse(loading.isShowing());
    }

    @Test
    public void rateButtonOpensTheStorePageAndMarksTheGameRated() throws Exception {
        MainActivity main = playing();
        click(main, R.id.rateBtn);
        RateActivity rate = open(main, RateActivity.class, 6);
        LaunchTest.screenshot(rate, "rate");
        // R.id.button on the rate screen makes MainActivity open the store page once it gets the
        // result, and isRated is saved as true.
        click(rate, R.id.button);
        close(main, rate);
        assertStorePage(shadowOf(main).getNextStartedActivity(), "market://");
        assertTrue(main.getPreferences(0).getBoolean("isRated", false));
    }

    @Test
    public void backAsksAndExitsOnlyOnExit() throws Exception {
        MainActivity main = playing();
        back(main);
        // Back on MainActivity does not leave; it asks with ExitActivity, request code 5.
        ExitActivity exit = open(main, ExitActivity.class, 5);
        LaunchTest.screenshot(exit, "exit");
        // Back on the exit prompt is ignored, and the prompt stays open.
        back(exit);
        assertFalse(exit.isFinishing());
        click(exit, R.id.button1); // stay
        close(main, exit);
        assertFalse(main.isFinishing());
        back(main);
        exit = open(main, ExitActivity.class, 5);
        // R.id.button confirms, so MainActivity finishes once the result arrives.
        click(exit, R.id.button);
        close(main, exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeScreenStartsAGameAndOpensTheStorePage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LaunchTest.screenshot(home, "home");
        // The resume button starts nothing on this screen.
        click(home, R.id.resume);
        assertNull(shadowOf(home).getNextStartedActivity());
        click(home, R.id.newBtnBegin);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.newRateBegin);
        assertStorePage(shadowOf(home).getNextStartedActivity(), "market://");

        // Where no store app answers, the web page opens.
        String web = "http://play.google.com/store/apps/details?id=com.dratenor.hazarioffline";
        // A browser is registered for the web address only. With checkActivities(true),
        // Robolectric refuses to start any intent that no activity resolves, so the market intent
        // fails. The home screen is then expected to start the web address instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(home, R.id.newRateBegin);
        assertStorePage(shadowOf(home).getNextStartedActivity(), "http://play.google.com/store/apps/");
    }

    @Test
    public void callDialogsGiveTheHintAndReturnTheCall() throws Exception {
        // suggestedCall 4 is the hint that both call dialogs offer.
        Intent call = new Intent().putExtra("suggestedCall", 4);
        CallActivity radios = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        LaunchTest.screenshot(radios, "call");
        // Pressing OK with nothing chosen shows a toast and leaves the dialog open.
        click(radios, R.id.button);
        assertEquals("Select Your Call", ShadowToast.getTextOfLatestToast());
        assertFalse(radios.isFinishing());
        // button1 shows the suggested call as a toast and checks its radio button.
        click(radios, R.id.button1);
        assertEquals("Suggested Call: 4", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.call4, radios.callGroup.getCheckedRadioButtonId());
        radios.findViewById(R.id.call7).performClick();
        click(radios, R.id.button);
        // Result code 3 carries the chosen call in the selectedCall extra.
        assertEquals(3, shadowOf(radios).getResultCode());
        assertEquals(7, shadowOf(radios).getResultIntent().getIntExtra("selectedCall", 0));
        assertTrue(radios.isFinishing());

        CallActivity2 picker = Robolectric.buildActivity(CallActivity2.class, call).setup().get();
        LaunchTest.screenshot(picker, "call2");
        // In the number picker, button1 sets the picker to the suggested value.
        click(picker, R.id.button1);
        assertEquals(4, picker.callPicker.getValue());
        click(picker, R.id.button);
        assertEquals(3, shadowOf(picker).getResultCode());
        assertEquals(4, shadowOf(picker).getResultIntent().getIntExtra("selectedCall", 0));
    }
}
