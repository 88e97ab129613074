/*
 * Checks the game's ad, remote config, promo, privacy and in-app messaging behaviour. It drives
 * MainActivity and Splash and reads what they log, show in dialogs, store in the "enter"
 * preferences or start. MobileAds.fillNextLoad() lets the next ad request fill; without it,
 * requests answer no fill. startGame() and playDeal() walk a deal from the start button to the
 * closed result screen, so the ad that may show between deals can be observed. assertNextDeal()
 * then checks that the following deal has begun.
 */
package com.dratenor.hazari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenor.hazari.ad.AppOpenAdManager;
import com.dratenor.hazari.ad.NativeAdManager;
import com.dratenor.hazarioffline.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Ads, remote config, promo and privacy links and in-app messaging, through the stand-ins. Analytics
 * is the real Flurry SDK, which keeps its events to itself, so it isn't checked here.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<String> logs(String tag) {
        // Returns the messages logged under tag so far; ShadowLog keeps them until clear() is
        // called.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static SharedPreferences enterPrefs() {
        // The "enter" file keeps remote config values between starts, and tests write to it to set
        // up what an earlier start saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("enter", Context.MODE_PRIVATE);
    }

    /** Waits past the remote config fetch, presses start and waits until the hand is to arrange. */
    static void startGame(MainActivity main) {
        // The first 1000 ms pass the remote config fetch, which lands after 500 ms, so the start
        // runs with the fetched values.
        idle(1000);
        main.startButton.performClick();
        idle(2000);
        assertEquals(2, main.gameState);
    }

    /** Presses OK, lets the deal play itself, then closes the result screen with its button. */
    static void playDeal(MainActivity main) {
        main.okButton.performClick();
        // Polls every 500 ms, for up to 40 s of simulated time, until a start-for-result is
        // recorded. peek leaves it in place for the get that follows.
        for (int i = 0; i < 80 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) idle(500);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ResultActivity.class.getName(), started.intent.getComponent().getClassName());
        // State 11 holds while the result screen is up.
        assertEquals(11, main.gameState);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started.intent).setup().get();
        result.findViewById(R.id.button).performClick();
        idle(400);
        // The result is delivered as if the screen had returned, and it is this delivery that
        // leads MainActivity to show an interstitial or go on.
        shadowOf(main).receiveResult(started.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
    }

    /** The next deal has started and its hand is to arrange. */
    static void assertNextDeal(MainActivity main, int roundNo) {
        // The 1500 ms let dealing reach the arrange state, state 2.
        idle(1500);
        assertEquals(roundNo, main.roundNo);
        assertEquals(2, main.gameState);
    }

    @Test
    public void withNoFillTheChainEndsAndTheNextDealStartsWithoutWaiting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        startGame(main);
        // The providers are tried in order, each logs its failure, and then the chain gives up.
        assertEquals(Arrays.asList("admob { Code: 3, Message: No fill. }", "AN couldn't load ad. No fill",
                "no ad provider found"), logs("TAG:AdController"));

        ShadowLog.clear();
        playDeal(main);
        // When no ad is shown, closing the result leads to state 12, and the next deal begins
        // without waiting.
        assertEquals(12, main.gameState);
        assertNextDeal(main, 1);
        // The chain starts again from admob.
        assertEquals("admob { Code: 3, Message: No fill. }", logs("TAG:AdController").get(0));
    }

    @Test
    public void aShownInterstitialHoldsTheDealUntilClosedOrFourSecondsOneInThree() {
        MobileAds.fillNextLoad();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(1000);
        // The first 1000 ms let the filled load finish.
        assertTrue(main.hasAdReady());
        // None while stopped.
        controller.pause().stop();
        // showInterstitialAd refuses while the activity is stopped and opens no dialog.
        assertFalse(main.showInterstitialAd());
        assertNull(ShadowDialog.getLatestDialog());
        controller.start().resume();

        // Three deals (1080 points at most) can't end a 1500 game.
        main.gameLength = 1500;
        startGame(main);
        playDeal(main);
        // Closing the first deal's result shows the ad as a dialog, and the deal holds at state 11
        // for 3 s while it is open.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        idle(3000);
        assertEquals(11, main.gameState);
        // Arranging a fill before the dismiss lets the reload that follows the close succeed.
        MobileAds.fillNextLoad();
        ad.dismiss();
        assertNextDeal(main, 1);
        assertTrue(main.hasAdReady());

        // Second deal: an ad is ready but not due.
        playDeal(main);
        // An ad is ready but not due, so no new dialog opens and the flow goes straight to state
        // 12.
        assertEquals(12, main.gameState);
        assertSame(ad, ShadowDialog.getLatestDialog());
        assertNextDeal(main, 2);

        // Third deal: shown, and not closed; the deal goes on after 4 s.
        playDeal(main);
        Dialog ad2 = ShadowDialog.getLatestDialog();
        assertNotSame(ad, ad2);
        assertTrue(ad2.isShowing());
        // At 3.9 s the state is still 11. The 1.5 s in assertNextDeal then pass the 4 s limit, so
        // the next deal starts with the ad still open.
        idle(3900);
        assertEquals(11, main.gameState);
        assertNextDeal(main, 3);
        ad2.dismiss();
        // Dismissing the ad afterwards changes nothing, and the round stays 3.
        assertNextDeal(main, 3);
    }

    @Test
    public void adControllerShowsTheFirstAdThenOneInThreeEvenWithAnAdReadyEachTime() {
        MobileAds.fillNextLoad();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        boolean[] shown = new boolean[6];
        // Six calls are made with an ad ready each time. The expected pattern shows ads on calls
        // 1, 3 and 6, so a ready ad alone does not decide whether one shows.
        for (int i = 0; i < shown.length; i++) {
            shown[i] = main.showInterstitialAd();
            idle(100);
            if (shown[i]) {
                // The reload after the close fills again.
                MobileAds.fillNextLoad();
                ShadowDialog.getLatestDialog().dismiss();
                idle(100);
            }
            // hasAdReady stays true after every call, whether an ad was shown or not.
            assertTrue(main.hasAdReady());
        }
        assertTrue(Arrays.equals(new boolean[]{true, false, true, false, false, true}, shown));
    }

    @Test
    public void appOpenAdIsShownOnSplashAndMainActivityOpensWhenItIsDismissed() {
        MobileAds.fillNextLoad();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With a fill, the splash shows the app open ad and holds MainActivity back for the whole
        // 6 s until the ad is dismissed.
        idle(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A load answered when no activity is current any more (the splash left on its own).
        new AppOpenAdManager((MainApplication) RuntimeEnvironment.getApplication()).loadAd();
        // The test passes as long as this late load and its callbacks run without throwing.
        idle(100);
    }

    @Test
    public void nativeAdShowsWithTheArrangePanelHidesOnOkAndIsDestroyedWithTheActivity() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MobileAds.fillNextLoad();
        startGame(main);
        LinearLayout box = main.findViewById(R.id.adContainer);
        // The native ad box and the top container appear together with the arrange panel.
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, main.topContainer.getVisibility());
        assertEquals("Ad", ((TextView) box.findViewById(R.id.adHeadline)).getText().toString());
        // 360 px high is below minHeight 720: no media part.
        assertEquals(View.GONE, box.findViewById(R.id.adMedia).getVisibility());
        // Arranging starts with the in-app messaging trigger.
        assertTrue(logs("FirebaseInAppMessaging").contains("event promo_ad_display: no campaign to show"));
        LaunchTest.screenshot(main, "native");

        main.okButton.performClick();
        idle(500);
        // OK hides the box but keeps its space in the layout.
        assertEquals(View.INVISIBLE, box.getVisibility());

        // nativeAd is a private field of NativeAdManager. It is read by reflection so the ad
        // object can still be checked after the activity is destroyed.
        Field field = NativeAdManager.class.getDeclaredField("nativeAd");
        field.setAccessible(true);
        NativeAd ad = (NativeAd) field.get(main.nativeAdManager);
        // Destroying the activity must destroy the ad, which clears its headline.
        controller.pause().stop().destroy();
        // The stand-in's destroy() clears the ad.
        assertNull(ad.getHeadline());
    }

    @Test
    public void nativeAdIsReplacedAfterMinViewCountShowsOrMinViewDurationOnScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        NativeAdManager manager = main.nativeAdManager;
        LinearLayout box = main.findViewById(R.id.adContainer);
        MobileAds.fillNextLoad();
        // The first show loads the filled ad into the box after a 100 ms idle.
        manager.show();
        idle(100);
        assertEquals(1, box.getChildCount());
        // refreshMethod 0 and minViewCount 2 from remote config.
        manager.show();
        manager.hide();
        assertEquals(1, box.getChildCount());
        // This third show passes the view count of 2. The fill arranged before the hide lets the
        // replacement load, so the box empties on hide and refills 100 ms later.
        manager.show();
        MobileAds.fillNextLoad();
        manager.hide();
        assertEquals(0, box.getChildCount());
        idle(100);
        assertEquals(1, box.getChildCount());

        // Refresh switches to duration mode. Two showings of 600 ms make 1200 ms, which is over
        // the 1000 ms limit, so the second hide removes the ad. No fill was arranged this time, so
        // the box stays empty.
        manager.refreshMethod = 1;
        manager.minViewDuration = 1000L;
        for (int i = 0; i < 2; i++) {
            assertEquals(1, box.getChildCount());
            manager.show();
            idle(600);
            manager.hide();
        }
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void remoteConfigIsFetchedAfter500MsAndItsValuesAreSavedAndReadBackOnTheNextStart() {
        // Values a previous start saved.
        enterPrefs().edit().putInt("nativeAdRefreshMethod", 1).putInt("nativeAdMinViewCountToRefresh", 5)
                .putLong("nativeAdMinViewDurationToRefresh", 1000L).putInt("minHeightToDisplayNativeAdMediaView", 300).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NativeAdManager manager = main.nativeAdManager;
        // At 400 ms, before the fetch lands at 500 ms, the manager holds the values read back from
        // "enter".
        idle(400);
        assertEquals(Arrays.asList(1, 5, 1000L, 300),
                Arrays.asList(manager.refreshMethod, manager.minViewCount, manager.minViewDuration, manager.minHeight));

        // The fetch activates the values of R.xml.firebasedata.
        idle(200);
        // The fetched values replace the saved ones and are written back to "enter", promo
        // settings included, for the next start.
        assertEquals(Arrays.asList(0, 2, 60000L, 720),
                Arrays.asList(manager.refreshMethod, manager.minViewCount, manager.minViewDuration, manager.minHeight));
        SharedPreferences enter = enterPrefs();
        assertEquals(Arrays.asList(0, 2, 60000L, 720, false, "Twenty Nine", "com.dratenor.twentynineonline"),
                Arrays.asList(enter.getInt("nativeAdRefreshMethod", -1), enter.getInt("nativeAdMinViewCountToRefresh", -1),
                        enter.getLong("nativeAdMinViewDurationToRefresh", -1), enter.getInt("minHeightToDisplayNativeAdMediaView", -1),
                        enter.getBoolean("isPromoAdOn", true), enter.getString("promoAppName", ""),
                        enter.getString("promoAppPackageName", "")));
    }

    @Test
    public void aNetworkChangeRetriesTheFetchOnlyWhileNothingHasLoaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The first broadcast is sent with no active network and must not add a fetch. The second,
        // sent with the network back, adds the one retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(network);
        main.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        idle(600);
        // The start's own fetch and one retry.
        assertEquals(2, logs("GameDebug").stream().filter("callFireBaseAfterSomeDelay"::equals).count());
        // Once config has loaded, a further network change starts no fetch.
        main.sendBroadcast(change);
        idle(600);
        assertEquals(2, logs("GameDebug").stream().filter("callFireBaseAfterSomeDelay"::equals).count());
    }

    @Test
    public void promoButtonOpensTheStorePageOrTheInstalledAppAndPrivacyOpensItsPage() throws Exception {
        // Saved promo settings make the promo button show the app's name as soon as MainActivity
        // starts.
        enterPrefs().edit().putBoolean("isPromoAdOn", true).putString("promoAppName", "Other Game")
                .putString("promoAppPackageName", "com.example.other").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View promo = main.findViewById(R.id.promoAdBtn);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Other Game", ((TextView) main.findViewById(R.id.promoAdText)).getText().toString());
        LaunchTest.screenshot(main, "promo");
        // The other app is not installed, so a click opens its store page.
        promo.performClick();
        assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());

        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        // With a launcher activity registered for that package, a click starts the app itself.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, launcher);
        promo.performClick();
        assertEquals(other, shadowOf(main).getNextStartedActivity().getComponent());

        // The privacy button starts a view intent for its page.
        main.privacyButton.performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/privacy", privacy.getDataString());
    }
}
