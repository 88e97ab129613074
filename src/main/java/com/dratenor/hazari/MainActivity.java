package com.dratenor.hazari;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenor.hazari.ad.AdController;
import com.dratenor.hazari.ad.AppOpenAdManager;
import com.dratenor.hazari.ad.NativeAdManager;
import com.dratenor.hazarioffline.R;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.gms.tasks.Task;

import cc.cloudist.acplibrary.ACProgressFlower;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import com.flurry.android.FlurryAgent;

/**
 * Extends AdController; the ad callbacks overridden below (onAdDisplayed, onAdDisplayedSuper,
 * onAdClosed) and showInterstitialAd tie the step from the result screen to the next round to
 * full-screen ads.
 */
public class MainActivity extends AdController {

    // Views
    ImageButton startButton;
    /**
     * Shown together at launch only when preferences say a saved game can be resumed;
     * resumeBtnClicked and onResumeNewBtnClicked hide both before going on.
     */
    ImageButton onResumeNewButton;
    ImageButton resumeButton;
    ImageButton undoButton;
    ImageButton newGameButton;
    ImageButton okButton;
    /**
     * tapToPlayButton, like startButton and newGameButton, is built in code and added to gameView
     * in onCreate, with its position worked out from the play bitmap's size; it starts at alpha 0
     * but still takes clicks whenever it is visible.
     */
    ImageButton tapToPlayButton;
    ImageButton scoreButton;
    ImageButton autoButton;
    ImageButton sortButton;
    /**
     * Hint image that fadeHintOut fades away when the human's set moves, but only during the first
     * game, while gamesPlayed is 0.
     */
    ImageView tapToPlayView;
    /**
     * Full-screen overlay holding a blurred capture of the table; showLoading fades it in before
     * another screen opens, and hideLoading fades it out and sets it GONE.
     */
    ImageView blurImageView;
    /**
     * Card currently under the finger while the hand is arranged in state 2; set on ACTION_DOWN,
     * cleared on ACTION_UP, and while it is null a move event changes nothing.
     */
    PlayingCard draggedCard;
    /**
     * Obtained in onCreate with defaults from an XML resource; loadRemoteConfig fetches into it
     * and onRemoteConfigFetched copies its values into the promo and native ad fields.
     */
    FirebaseRemoteConfig remoteConfig;
    /**
     * Arrow in the table centre; bringPileToFront turns it toward the seat that won the last set,
     * and collectSet and resetTable hide it again.
     */
    ImageView arrowImage;

    /**
     * Screen size in pixels from the default display. Layout code mixes these pixel values with dp
     * constants multiplied by density, so a dp field below becomes pixels only after that
     * multiplication.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Full-size card in pixels; cards on the table are scaled to 0.6 of this and opponent piles to
     * cardScale.
     */
    int cardWidth;
    int cardHeight;
    int sideMargin;
    int cornerInset;
    /**
     * Seat pile points, set once in layoutCards: opponent hands shrink to them after each deal and
     * collectSet sweeps a won set to the winner's point. A pile card on the left or right is
     * centred 45dp above the vertical centre; topY is 20dp minus half a card height, so a top pile
     * card sticks out above the screen when the card is taller than 40dp.
     */
    int leftX;
    int leftY;
    int rightX;
    int rightY;
    int topX;
    int topY;
    /**
     * Step in pixels between neighbouring cards of the human hand. When it is smaller than
     * cardWidth the cards overlap, and onTouchEvent treats only the first cardSpacing pixels of
     * each card, and the whole of the last one, as touchable.
     */
    int cardSpacing;
    /**
     * X of slot 0 for a full 13-card hand; animateHands and realignHandCards add (13 - size) ×
     * cardSpacing / 2 so shorter hands stay centred, while reorderHandCard and shiftOtherCards use
     * it without that offset.
     */
    int handStartX;
    /**
     * Pixels per dp on this display; every dp constant in the layout code is multiplied by it.
     */
    float density;

    /**
     * Native ad refresh settings taken from remote config, pushed into nativeAdManager and saved
     * by savePromoSettings in the enter preferences, from which onCreate seeds the manager on the
     * next launch.
     */
    int nativeAdRefreshMethod;
    int nativeAdMinViewCount;
    long nativeAdMinViewDuration;
    int minHeightForNativeAd;

    /**
     * Created and registered in onStart and unregistered in onStop, so it exists only while the
     * activity is started; it drives the remote config retries.
     */
    BroadcastReceiver networkReceiver;

    ImageButton rateButton;
    ImageButton newButton;
    ImageButton settingsButton;
    ImageButton helpButton;
    ImageButton privacyButton;
    Point screenSize;
    /**
     * Parent of every card view and of the buttons built in code; captureGameScreen draws it into
     * the blurred backdrop.
     */
    RelativeLayout gameView;
    /**
     * Panel shown while the human arranges the hand in state 2; startNewRound fades it in, the OK
     * button fades it out, and resetTable hides it.
     */
    RelativeLayout topContainer;
    /**
     * Created near the end of onCreate; shown with topContainer for arranging, hidden when OK is
     * pressed and destroyed in onDestroy.
     */
    NativeAdManager nativeAdManager;

    /**
     * One solver per seat, with position 0 left, 1 down (the human), 2 right and 3 top set in
     * onCreate; nextPlayer, leadPlayer and the hand argument of animateHands use the same numbers.
     */
    HazariSolver leftPlayer;
    HazariSolver downPlayer;
    HazariSolver rightPlayer;
    HazariSolver topPlayer;

    //loading UI
    ACProgressFlower loadingDialog;

    /**
     * Each seat's group for the set being played, taken from that seat's cardGroups at index
     * setsCompleted by the start*Turn methods or by restoreGame; compareSets, completeSet and
     * collectSet read all four.
     */
    CardSlots leftSet;
    CardSlots downSet;
    CardSlots rightSet;
    CardSlots topSet;

    // Expected package name, stored as character codes
    private final int[] encodedPackageName = {99, 111, 109, 46, 100, 114, 97, 116, 101, 110, 111, 114, 46, 104, 97,
            122, 97, 114, 105, 111, 102, 102, 108, 105, 110, 101};

    /**
     * Set when the exit screen is confirmed, just before finish(); the delayed steps check it
     * first so no turn, result or dialog starts after that.
     */
    boolean exitRequested = false;

    //firebase
    boolean firebaseCallPending = false;
    /**
     * True after the first successful fetch; from then on the network receiver schedules no more
     * retries.
     */
    boolean firebaseLoaded = false;
    /**
     * Count of refetches started by the network receiver; once it reaches 2 no further retry is
     * scheduled.
     */
    int retryCount = 0;

    /**
     * Default promo values; loadPromoSettings and remote config overwrite them, and showPromoAd
     * shows the promo only when isPromoAdOn is true.
     */
    String promoAppName = "Twenty Nine";
    String promoAppPackageName = "com.dratenor.twentynineonline";
    boolean isPromoAdOn = false;

    /**
     * When true, startNewRound re-sorts the shuffled human hand and computes its best play, and
     * the OK button skips downPlayer.updateHand.
     */
    boolean shouldRearrange = false;
    /**
     * True between onStop and onStart; playSound stays silent and showInterstitialAd returns false
     * while it is set.
     */
    boolean isStopped = false;

    // Blocks menu buttons while another screen is open
    boolean actionPending = false;
    // Tracks whether a round action was postponed while a Dialog was open
    boolean pendingRoundAction = false;
    // Guard to prevent double-tapping OK
    boolean okClicked = false;

    // Set true if an interstitial was shown after the round result
    boolean adShownAfterResult = false;

    // Set when an interstitial should be tried once the round result closes
    boolean awaitingAd = false;

    //settings
    boolean isWideLayout = false;
    /**
     * Settings loaded by loadSettings, replaced from the settings screen's result in
     * onActivityResult and written back by saveSettings.
     */
    boolean soundOn = true;
    boolean vibrateOn = true;
    boolean autoCardTaking = true;
    boolean autoArrange = false;

    /**
     * Target total: once any seat's finalScore reaches it, endGame and onRoundEnd treat the game
     * as over. controlGameLevel rescales its swap gap for 750, 1250 and 1500.
     */
    int gameLength = 1000;
    /**
     * 0 to 3, matching the easy, medium, hard and advanced counters that onGameOver raises; also
     * passed to computeBestPlay for every seat.
     */
    int gameLevel = 1;
    /**
     * Rounds dealt in this game; startNewRound uses it as the shuffle variant and distributeCards
     * uses roundNo % 4 to pick the seat that gets the first card. It is raised just before
     * arrangeAllCards deals the next round.
     */
    int roundNo = 0;

    /**
     * Offsets in dp: downCardRise lowers the flat hand and is the lift of a picked card,
     * cardRaiseY lifts the side sets (and the centre deck by half), topSetY places the top set and
     * centerYOffset keeps the human's set above the bottom edge.
     */
    int downCardRise = 5;
    int cardRaiseY = 55;
    int topSetY = 30;
    int centerYOffset = 120;
    /**
     * Alpha set on opponent cards just before they animate to alpha 1 on the table; their piles
     * were left at alpha 0 by animateHands.
     */
    float cardAlpha = 1.0f;

    /**
     * 0 unsorted or arranged by hand, 1 last sorted by rank, 2 last sorted by suit; sortClicked
     * uses it to alternate, and a drag or a new deal resets it to 0.
     */
    int sortState = 0;
    /**
     * True once the auto button has arranged the hand; a second auto press is ignored, OK then
     * skips updateHand, and a drag, sort, undo or new deal clears it.
     */
    boolean autoPlayActive = false;

    /**
     * Lifetime statistics, read and written by loadStatistics and saveStatistics; the per-level
     * wins and losses steer controlGameLevel.
     */
    int gamesPlayed = 0;
    int winCount = 0;
    int loseCount = 0;
    int easyWins = 0;
    int mediumWins = 0;
    int hardWins = 0;
    int advancedWins = 0;
    int easyLosses = 0;
    int mediumLosses = 0;
    int hardLosses = 0;
    int advancedLosses = 0;

    /**
     * Animation lengths in milliseconds. Posted follow-up steps usually wait the matching duration
     * plus 20 ms, so the next step starts after the animation has ended.
     */
    int dealDuration = 500;
    int moveDuration = 500;
    int turnDelay = 500;
    int collectDuration = 500;
    int resultDelay = 500;
    int sortDuration = 500;
    int fadeDuration = 400;
    int fadeShortDuration = 400;

    /**
     * True from the reset confirmation until restartGame ends; collectSet, advanceTurn and the
     * start*Turn methods return at once while it is set, so the old round stops moving.
     */
    boolean isNewGameStarting = false;

    /**
     * Scale that opponent cards shrink to in their seat piles.
     */
    float cardScale = 0.6f;
    // Horizontal touch offsets and vertical offsets of the fanned hand
    int[] fanOffsetX = {-12, -10, -8, -6, -4, -2, 0, 2, 4, 6, 8, 10, 12, 0, 0};
    /**
     * Fan offsets per hand slot in dp: X shifts the touch area in the wide layout, Y adds height
     * to the curve in getCardYOffset. Slot 6 is the middle of a 13-card fan; the arrays hold 15
     * entries.
     */
    int[] fanOffsetY = {17, 10, 5, 2, 0, -1, 0, -1, 0, 2, 5, 10, 17, 0, 0};

    // card views in deck
    private ArrayList<PlayingCard> deckCards = new ArrayList<>();

    // card views in hand
    private ArrayList<PlayingCard> leftCards = new ArrayList<>();
    /**
     * The human's hand in display order: index i is drawn at slot i, and the touch, reorder, save
     * and table code all rely on that.
     */
    private ArrayList<PlayingCard> downCards = new ArrayList<>();
    /**
     * Hand order saved before the first sort or auto arrange, for undoBtnClicked; empty means
     * there is nothing to undo and the undo button is transparent.
     */
    private ArrayList<PlayingCard> undoSnapshot = new ArrayList<>();
    private ArrayList<PlayingCard> rightCards = new ArrayList<>();
    private ArrayList<PlayingCard> topCards = new ArrayList<>();

    // cards played to the table
    private ArrayList<PlayingCard> middleCards = new ArrayList<>();

    /**
     * Shuffles and sorts card lists; its variant field is set to roundNo before the deal shuffle
     * and before the auto arrange sort.
     */
    CardShuffler cardShuffler = new CardShuffler();

    // Game state
    int firstPlayer = 2;
    /**
     * Seats that have played in the current set, 0 to 4; raised inside advanceTurn's delayed
     * runnables and reset by finishTurn and startNewRound.
     */
    int cardsPlayedInRound = 0;
    /**
     * Seat whose turn advanceTurn schedules next: 0 left, 1 down, 2 right, 3 top. completeSet sets
     * it to the set winner and startNewRound to the round's opening seat.
     */
    int nextPlayer = 0;
    /**
     * Sets finished in this round, 0 to 4. Sets 0 to 2 use three cards per seat and set 3 uses
     * four, so 3 + 3 + 3 + 4 = 13 cards, one full hand.
     */
    int setsCompleted = 0;
    /**
     * Phase of play: 0 idle or over, 1 dealing, 2 human arranging, 3 right's turn, 4 top's turn, 5
     * left's turn, 6 human's turn waiting for a tap, 7 human's set moving, 8 scoring a set, 9
     * waiting for a touch to collect, 10 collecting, 11 result screen open, 12 next round being
     * dealt. saveGame stores it and resumeGame switches on it.
     */
    int gameState = 0;

    /**
     * Seat that won the last set, or -1 before any; collectSet sends cards to it, and saveGame and
     * resumeGame use it.
     */
    int leadPlayer;
    /**
     * Card translation minus the touch point at ACTION_DOWN, so the card keeps the spot where it
     * was grabbed while it follows the finger.
     */
    float dragOffsetX;
    float dragOffsetY;
    /**
     * Pointer position at the last move applied to the card in the narrow layout; a change under
     * 2dp from it is ignored.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Round scores, four strings per finished round in the order down, left, top, right; passed to
     * the result screen and saved by saveGame. After two rounds it holds eight entries.
     */
    private ArrayList<String> resultList;
    boolean rateFromButton;
    boolean scoreButtonClicked;
    /**
     * Used only for the post-ad resume; the ad callbacks clear its queue. Other delays use fresh
     * Handler instances, which that clearing does not touch.
     */
    Handler handler;

    public MainActivity() {
        leadPlayer = -1;
        dragOffsetX = 0.0F;
        dragOffsetY = 0.0F;
        lastTouchX = 0.0F;
        lastTouchY = 0.0F;
        resultList = new ArrayList<>();
        rateFromButton = false;
        scoreButtonClicked = false;
        handler = new Handler();
    }

    private void refreshPromoAd() {
        showPromoAd();
    }

    /**
     * Applies fetched values only when the task succeeded. Otherwise the previous values stay.
     */
    private void onRemoteConfigFetched(Task<Boolean> task) {
        // firebaseLoaded stops the network receiver from scheduling more fetches once one has
        // succeeded.
        if (task.isSuccessful()) {
            firebaseLoaded = true;

            remoteConfig.activate();

            Log.d("GameDebug", "isPromoAdOn:" + remoteConfig.getBoolean("isPromoAdOn"));
            Log.d("GameDebug", "promoAppName:" + remoteConfig.getString("promoAppName"));
            Log.d("GameDebug", "promoAppPackageName:" + remoteConfig.getString("promoAppPackageName"));

            isPromoAdOn = remoteConfig.getBoolean("isPromoAdOn");
            promoAppName = remoteConfig.getString("promoAppName");
            promoAppPackageName = remoteConfig.getString("promoAppPackageName");
            nativeAdRefreshMethod = (int) remoteConfig.getLong("nativeAdRefreshMethod");
            nativeAdMinViewCount = (int) remoteConfig.getLong("nativeAdMinViewCountToRefresh");
            nativeAdMinViewDuration = remoteConfig.getLong("nativeAdMinViewDurationToRefresh");
            minHeightForNativeAd = (int) remoteConfig.getLong("minHeightToDisplayNativeAdMediaView");

            // nativeAdManager is created near the end of onCreate; when it is absent the values
            // still reach it on the next launch, because savePromoSettings stores them under the
            // keys onCreate reads.
            if (nativeAdManager != null) {
                nativeAdManager.refreshMethod = nativeAdRefreshMethod;
                nativeAdManager.minViewCount = nativeAdMinViewCount;
                nativeAdManager.minViewDuration = nativeAdMinViewDuration;
                nativeAdManager.minHeight = minHeightForNativeAd;
            }
            savePromoSettings();
            // The promo views are changed on the UI thread.
            runOnUiThread(() -> refreshPromoAd());
        } else {
            Log.d("GameDebug", "FirebaseRemoteConfig is unSuccessful");
        }
    }

    /**
     * Opens the policy address from a string resource in whatever app handles ACTION_VIEW for it.
     */
    private void openPrivacyPolicy(View v) {
        String url = getString(R.string.privacy_policy_url);
        Intent myWebLink = new Intent(Intent.ACTION_VIEW);
        myWebLink.setData(Uri.parse(url));
        startActivity(myWebLink);
    }

    /**
     * Posted through handler 4 s after onAdDisplayedSuper. It takes the same step from state 11 to
     * 12 as onAdClosed and onRoundEnd; each checks for 11 first, so whichever runs first deals the
     * next round and the others find 12 and do nothing.
     */
    private void resumeAfterAd() {
        // Resume end-game result display with pending arrangeAllCards
        if (gameState == 11) {
            gameState = 12;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { ++roundNo; arrangeAllCards(); }
            }, resultDelay + 20);
        }
    }

    /**
     * Blurs the bitmap in place with the RenderScript blur intrinsic at radius 25, the largest it
     * accepts. Input and output need separate allocations; the result is copied back into the same
     * bitmap and the three objects are destroyed.
     */
    public static void blurBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        // U8_4 is four 8-bit channels per pixel, which matches an ARGB_8888 bitmap from
        // captureViewBitmap.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setRadius(25f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(bitmap);
        tmpIn.destroy(); tmpOut.destroy(); theIntrinsic.destroy();
    }

    /**
     * Turns each int in encodedPackageName into one char and joins them in order; onCreate
     * compares the result with getPackageName().
     */
    private String decodePackageName() {
        StringBuilder result = new StringBuilder();

        for (int b : encodedPackageName) {

            String letter = Character.toString((char) b);

            result.append(letter);

        }
        return result.toString();
    }

    /**
     * Listens for connectivity broadcasts while the activity is started; when a network comes up
     * and no fetch has succeeded yet, it schedules another loadRemoteConfig after 500 ms.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("GameDebug", "Network connectivity change");
                if (intent.getExtras() != null) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();

                    if (ni != null && ni.isConnectedOrConnecting()) {
                        Log.i("GameDebug", "Network " + ni.getTypeName() + " connected");
                        // retryCount only rises inside the delayed runnable, so two broadcasts
                        // that arrive within 500 ms can both pass this test.
                        if (!firebaseLoaded && retryCount < 2) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ++retryCount;
                                    loadRemoteConfig();
                                }
                            }, 500);
                        }
                    } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        Log.d("GameDebug", "There's no network connectivity");
                    }
                }
            }
        };
        if (networkReceiver != null) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * True whenever there is an active network, even one still connecting; loadRemoteConfig
     * consults it only on its pending path.
     */
    boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Moves the dragged card to the slot under its left edge. Slots sit at handStartX +
     * cardSpacing × i with no centring offset, which fits the full 13-card hand seen while
     * arranging. Only the first half of a slot counts: with handStartX 40 and cardSpacing 60, x =
     * 175 falls in slot 2's range (160, 190) and gives index 2, while x = 200 matches no slot and
     * leaves the card where it is.
     */
    void reorderHandCard(PlayingCard dragged) {
        int fromIndex = downCards.indexOf(dragged);
        int toIndex = fromIndex;
        for (int i = 0; i < downCards.size(); i++) {
            float slotX = handStartX + cardSpacing * i;
            // Anything left of the middle of slot 0 goes to the front.
            if (i == 0 && dragged.getX() < cardSpacing / 2 + slotX) {
                toIndex = 0;
                break;
            }
            // Slot 12 has no half limit: any x beyond its start puts the card last.
            if (i == 12) {
                if (dragged.getX() > slotX) { toIndex = 12; break; }
            } else if (dragged.getX() > slotX && dragged.getX() < slotX + cardSpacing / 2) {
                toIndex = i;
                break;
            }
        }
        // Nothing changes when the card is still over its own slot or over no slot's first half.
        if (toIndex < 0 || toIndex > 12 || toIndex == fromIndex) return;
        downCards.remove(dragged);
        downCards.add(toIndex, dragged);
        // A hand-made order is neither sorted nor auto arranged, and the undo snapshot no longer
        // applies, so all three are reset.
        sortState = 0;
        autoPlayActive = false;
        if (undoSnapshot.size() != 0) {
            undoSnapshot.clear();
            undoButton.animate().alpha(0).setDuration(300);
        }
        shiftOtherCards(dragged);
    }

    /**
     * Clears totals, hands, table and results for a new game and hides the round controls.
     * restartGame moves every card back into deckCards before calling this, so only the lists are
     * emptied here.
     */
    void resetTable() {
        leftPlayer.resetFinalScore();
        downPlayer.resetFinalScore();
        rightPlayer.resetFinalScore();
        topPlayer.resetFinalScore();

        leftCards.clear();
        downCards.clear();
        rightCards.clear();
        topCards.clear();
        middleCards.clear();

        undoSnapshot.clear();
        undoButton.setAlpha(0);

        resultList.clear();
        roundNo = 0;

        arrowImage.setVisibility(View.INVISIBLE);
        tapToPlayButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        newGameButton.setVisibility(View.INVISIBLE);

        scoreButton.setVisibility(View.INVISIBLE);
        topContainer.setVisibility(View.INVISIBLE);
        topContainer.setAlpha(0);
    }

    /**
     * Sets the backdrop behind the start or resume buttons. Below API 17 there is no blur
     * intrinsic, so a static blurred image at 80% alpha is used; the same image is used when the
     * game view cannot be captured yet.
     */
    void showBackgroundBlur() {
        if (Build.VERSION.SDK_INT < 17) {
            ImageView imgBgBlur = findViewById(R.id.imgBgBlur);
            imgBgBlur.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blur));
            imgBgBlur.setAlpha(0.80f);
            return;
        }

        ImageView imgBgBlur = findViewById(R.id.imgBgBlur);
        Bitmap blurBmp = captureGameScreen();
        if (blurBmp != null) {
            imgBgBlur.setImageBitmap(blurBmp);
        } else {
            imgBgBlur.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blur));
            imgBgBlur.setAlpha(0.80f);
        }
    }

    /**
     * Drops any post-ad resume still queued on handler when an ad appears.
     */
    @Override
    protected void onAdDisplayed() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Plays the human's group for the current set. A duration of 0 comes from resumeGame: cards
     * jump into place, no sound plays, the hand is not laid out again and advanceTurn is not
     * called, since resumeGame drives the turn itself.
     */
    void moveDownSet(final int duration) {
        fadeHintOut();
        if (duration > 0) {playSound(2);}
        if (setsCompleted == 3) {
            // Cards go into middleCards so saveGame can store what is on the table.
            middleCards.add(downSet.slotOne); middleCards.add(downSet.slotTwo); middleCards.add(downSet.slotThree); middleCards.add(downSet.slotFour);
            // Only cards whose faceState is 1 are flipped before they land.
            if (downSet.slotOne.faceState == 1) downSet.slotOne.flip();
            if (downSet.slotTwo.faceState == 1) downSet.slotTwo.flip();
            if (downSet.slotThree.faceState == 1) downSet.slotThree.flip();
            if (downSet.slotFour.faceState == 1) downSet.slotFour.flip();
        } else {
            middleCards.add(downSet.slotOne); middleCards.add(downSet.slotTwo); middleCards.add(downSet.slotThree);
            if (downSet.slotOne.faceState == 1) downSet.slotOne.flip();
            if (downSet.slotTwo.faceState == 1) downSet.slotTwo.flip();
            if (downSet.slotThree.faceState == 1) downSet.slotThree.flip();
        }

        if (setsCompleted == 3) {
            // Four cards start 1.1 card widths left of centre and three start one width left, plus
            // 10dp; each next card sits 0.35 widths further right at 0.6 scale. With screenWidth
            // 1920, cardWidth 120 and density 3 the four-card start is 960 - 132 + 30 = 858.
            float startX = (screenWidth / 2 - cardWidth * 1.1f + 10 * density);
            // The set sits centerYOffset dp plus one card height above the bottom; with
            // screenHeight 1080, density 3 and cardHeight 200 that is 1080 - 360 - 200 = 520.
            float startY = screenHeight - centerYOffset * density - cardHeight;
            float spread = cardWidth * 0.35f;

            // Removing the card from downCards here is what lets the following re-layout close the
            // gap it leaves.
            PlayingCard c1 = downSet.slotOne; onCardSelected(c1); downCards.remove(c1); c1.bringToFront();
            c1.animate().scaleX(0.6f).scaleY(0.6f).translationX(startX).translationY(startY).rotation(0).setDuration(duration);

            PlayingCard c2 = downSet.slotTwo; onCardSelected(c2); downCards.remove(c2); c2.bringToFront();
            float x2 = startX + spread;
            c2.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2).translationY(startY).rotation(0).setDuration(duration);

            PlayingCard c3 = downSet.slotThree; onCardSelected(c3); downCards.remove(c3); c3.bringToFront();
            float x3 = x2 + spread;
            c3.animate().scaleX(0.6f).scaleY(0.6f).translationX(x3).translationY(startY).rotation(0).setDuration(duration);

            PlayingCard c4 = downSet.slotFour; onCardSelected(c4); downCards.remove(c4); c4.bringToFront();
            c4.animate().scaleX(0.6f).scaleY(0.6f).translationX(x3 + spread).translationY(startY).rotation(0).setDuration(duration);
        } else {
            float startX = (screenWidth / 2 - cardWidth * 1f + 10 * density);
            float startY = screenHeight - centerYOffset * density - cardHeight;
            float spread = cardWidth * 0.35f;

            PlayingCard c1 = downSet.slotOne; onCardSelected(c1); downCards.remove(c1); c1.bringToFront();
            c1.animate().scaleX(0.6f).scaleY(0.6f).translationX(startX).translationY(startY).rotation(0).setDuration(duration);

            PlayingCard c2 = downSet.slotTwo; onCardSelected(c2); downCards.remove(c2); c2.bringToFront();
            float x2 = startX + spread;
            c2.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2).translationY(startY).rotation(0).setDuration(duration);

            PlayingCard c3 = downSet.slotThree; onCardSelected(c3); downCards.remove(c3); c3.bringToFront();
            c3.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2 + spread).translationY(startY).rotation(0).setDuration(duration);

            // After three cards leave, the rest of the hand is laid out again and centred, for
            // example 13 cards become 10. The last set empties the hand, so there is nothing to
            // lay out.
            if (duration != 0) { animateHands(1, moveDuration); }
        }
        // The next turn waits moveDuration + 20 ms even though the hand layout adds 240 ms, so the
        // next seat can start while the hand is still sliding.
        if (duration != 0) {
            new Handler().postDelayed(new Runnable() { @Override public void run() { advanceTurn(); } }, moveDuration + 20);
        }
    }

    /**
     * After an ad closes, pending post-ad work on handler is dropped and, if the result screen
     * left the game in state 11, the next round is dealt after resultDelay + 20 ms.
     */
    @Override
    protected void onAdClosed() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        adShownAfterResult = false;
        // Resume end-game result display with pending arrangeAllCards
        if (gameState == 11) {
            gameState = 12;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { ++roundNo; arrangeAllCards(); }
            }, resultDelay + 20);
        }
    }

    /**
     * Sweeps every card of the finished set to the winner and hands over to finishTurn after
     * collectDuration + 20 ms. It is reached from completeSet when cards are taken automatically,
     * from a touch in state 9, from onActivityResult for a postponed collect, and from a settings
     * change that turns automatic taking on.
     */
    void collectSet() {
        if (exitRequested) return;
        // Guard: don't start round while a new game is starting
        if (isNewGameStarting) return;
        playSound(3);
        arrowImage.setVisibility(View.INVISIBLE);
        gameState = 10;
        float finalAlpha = 0f;
        float finalX;
        float finalY;
        // Destination by winner: an opponent's pile point with the cards fading out, or for the
        // human a point centred horizontally and half a card below the bottom edge with the cards
        // staying opaque.
        if (leadPlayer == 0) { finalX = leftX; finalY = leftY; }
        else if (leadPlayer == 1) { finalX = screenWidth / 2 - cardWidth / 2; finalY = screenHeight + cardHeight / 2; finalAlpha = 1f; }
        else if (leadPlayer == 2) { finalX = rightX; finalY = rightY; }
        else { finalX = topX; finalY = topY; }
        leftSet.slotOne.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        leftSet.slotTwo.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        leftSet.slotThree.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        downSet.slotOne.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        downSet.slotTwo.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        downSet.slotThree.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        rightSet.slotOne.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        rightSet.slotTwo.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        rightSet.slotThree.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        topSet.slotOne.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        topSet.slotTwo.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        topSet.slotThree.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        // Only the last set has a fourth card per seat.
        if (setsCompleted == 3) {
            leftSet.slotFour.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
            downSet.slotFour.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
            rightSet.slotFour.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
            topSet.slotFour.animate().translationX(finalX).translationY(finalY).alpha(finalAlpha).setDuration(collectDuration);
        }
        // finishTurn is skipped if a new game began during the sweep.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { if (!isNewGameStarting) finishTurn(); }
        }, collectDuration + 20);
    }

    /**
     * Plays left's group for the current set: each card is removed from leftCards, flipped, given
     * cardAlpha and moved left of centre at 0.6 scale. Duration 0, from resumeGame, places them at
     * once with no sound and no next turn.
     */
    void moveLeftSet(final int duration) {
        if (duration > 0) {playSound(2);}
        if (setsCompleted == 3) {
            middleCards.add(leftSet.slotOne); middleCards.add(leftSet.slotTwo); middleCards.add(leftSet.slotThree); middleCards.add(leftSet.slotFour);
        } else {
            middleCards.add(leftSet.slotOne); middleCards.add(leftSet.slotTwo); middleCards.add(leftSet.slotThree);
        }

        if (setsCompleted == 3) {
            // Four cards start 2.3 widths plus 37dp left of centre, three start 2 widths plus
            // 27dp; with width 1920, card 120 and density 3 the three-card start is 960 - 240 - 81
            // = 639.
            float startX = (screenWidth / 2 - cardWidth * 2.3f - 37 * density);
            // Side sets are vertically centred and then lifted a further cardRaiseY dp.
            float startY = screenHeight / 2 - cardHeight / 2 - cardRaiseY * density;
            float spread = cardWidth * 0.35f;

            PlayingCard c1 = leftSet.slotOne; onCardSelected(c1); leftCards.remove(c1); c1.flip(); c1.bringToFront();
            c1.setAlpha(cardAlpha);
            // Alpha goes to 1 because the opponent piles were faded to 0 when the hand was dealt.
            c1.animate().scaleX(0.6f).scaleY(0.6f).translationX(startX).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c2 = leftSet.slotTwo; onCardSelected(c2); leftCards.remove(c2); c2.flip(); c2.bringToFront();
            float x2 = startX + spread;
            c2.setAlpha(cardAlpha);
            c2.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c3 = leftSet.slotThree; onCardSelected(c3); leftCards.remove(c3); c3.flip(); c3.bringToFront();
            float x3 = x2 + spread;
            c3.setAlpha(cardAlpha);
            c3.animate().scaleX(0.6f).scaleY(0.6f).translationX(x3).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c4 = leftSet.slotFour; onCardSelected(c4); leftCards.remove(c4); c4.flip(); c4.bringToFront();
            c4.setAlpha(cardAlpha);
            c4.animate().scaleX(0.6f).scaleY(0.6f).translationX(x3 + spread).translationY(startY).alpha(1f).setDuration(duration);
        } else {
            float startX = (screenWidth / 2 - cardWidth * 2f - 27 * density);
            float startY = screenHeight / 2 - cardHeight / 2 - cardRaiseY * density;
            float spread = cardWidth * 0.35f;

            PlayingCard c1 = leftSet.slotOne; onCardSelected(c1); leftCards.remove(c1); c1.flip(); c1.bringToFront();
            c1.setAlpha(cardAlpha);
            c1.animate().scaleX(0.6f).scaleY(0.6f).translationX(startX).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c2 = leftSet.slotTwo; onCardSelected(c2); leftCards.remove(c2); c2.flip(); c2.bringToFront();
            float x2 = startX + spread;
            c2.setAlpha(cardAlpha);
            c2.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c3 = leftSet.slotThree; onCardSelected(c3); leftCards.remove(c3); c3.flip(); c3.bringToFront();
            c3.setAlpha(cardAlpha);
            c3.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2 + spread).translationY(startY).alpha(1f).setDuration(duration);
        }
        if (duration != 0) {
            new Handler().postDelayed(new Runnable() { @Override public void run() { advanceTurn(); } }, moveDuration + 20);
        }
    }

    /**
     * Same steps as moveLeftSet for the right seat; sets start just right of centre, 48dp for
     * three cards and 62dp for four.
     */
    void moveRightSet(final int duration) {
        if (duration > 0) {playSound(2);}
        if (setsCompleted == 3) {
            middleCards.add(rightSet.slotOne); middleCards.add(rightSet.slotTwo); middleCards.add(rightSet.slotThree); middleCards.add(rightSet.slotFour);
        } else {
            middleCards.add(rightSet.slotOne); middleCards.add(rightSet.slotTwo); middleCards.add(rightSet.slotThree);
        }

        if (setsCompleted == 3) {
            float startX = (screenWidth / 2 + 62 * density);
            float startY = screenHeight / 2 - cardHeight / 2 - cardRaiseY * density;
            float spread = cardWidth * 0.35f;

            PlayingCard c1 = rightSet.slotOne; onCardSelected(c1); rightCards.remove(c1); c1.flip(); c1.bringToFront();
            c1.setAlpha(cardAlpha);
            c1.animate().scaleX(0.6f).scaleY(0.6f).translationX(startX).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c2 = rightSet.slotTwo; onCardSelected(c2); rightCards.remove(c2); c2.flip(); c2.bringToFront();
            float x2 = startX + spread;
            c2.setAlpha(cardAlpha);
            c2.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c3 = rightSet.slotThree; onCardSelected(c3); rightCards.remove(c3); c3.flip(); c3.bringToFront();
            float x3 = x2 + spread;
            c3.setAlpha(cardAlpha);
            c3.animate().scaleX(0.6f).scaleY(0.6f).translationX(x3).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c4 = rightSet.slotFour; onCardSelected(c4); rightCards.remove(c4); c4.flip(); c4.bringToFront();
            c4.setAlpha(cardAlpha);
            c4.animate().scaleX(0.6f).scaleY(0.6f).translationX(x3 + spread).translationY(startY).alpha(1f).setDuration(duration);
        } else {
            float startX = (screenWidth / 2 + 48 * density);
            float startY = screenHeight / 2 - cardHeight / 2 - cardRaiseY * density;
            float spread = cardWidth * 0.35f;

            PlayingCard c1 = rightSet.slotOne; onCardSelected(c1); rightCards.remove(c1); c1.flip(); c1.bringToFront();
            c1.setAlpha(cardAlpha);
            c1.animate().scaleX(0.6f).scaleY(0.6f).translationX(startX).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c2 = rightSet.slotTwo; onCardSelected(c2); rightCards.remove(c2); c2.flip(); c2.bringToFront();
            float x2 = startX + spread;
            c2.setAlpha(cardAlpha);
            c2.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c3 = rightSet.slotThree; onCardSelected(c3); rightCards.remove(c3); c3.flip(); c3.bringToFront();
            c3.setAlpha(cardAlpha);
            c3.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2 + spread).translationY(startY).alpha(1f).setDuration(duration);
        }
        if (duration != 0) {
            new Handler().postDelayed(new Runnable() { @Override public void run() { advanceTurn(); } }, moveDuration + 20);
        }
    }

    /**
     * Same steps as moveLeftSet for the top seat, placed topSetY dp below the top edge at the same
     * x as the human's set.
     */
    void moveTopSet(final int duration) {
        if (duration > 0) {playSound(2);}
        if (setsCompleted == 3) {
            middleCards.add(topSet.slotOne); middleCards.add(topSet.slotTwo); middleCards.add(topSet.slotThree); middleCards.add(topSet.slotFour);
        } else {
            middleCards.add(topSet.slotOne); middleCards.add(topSet.slotTwo); middleCards.add(topSet.slotThree);
        }

        if (setsCompleted == 3) {
            float startX = (screenWidth / 2 - cardWidth * 1.1f + 10 * density);
            // Top cards sit topSetY dp from the top edge.
            float startY = topSetY * density;
            float spread = cardWidth * 0.35f;

            PlayingCard c1 = topSet.slotOne; onCardSelected(c1); topCards.remove(c1); c1.flip(); c1.bringToFront();
            c1.setAlpha(cardAlpha);
            c1.animate().scaleX(0.6f).scaleY(0.6f).translationX(startX).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c2 = topSet.slotTwo; onCardSelected(c2); topCards.remove(c2); c2.flip(); c2.bringToFront();
            float x2 = startX + spread;
            c2.setAlpha(cardAlpha);
            c2.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c3 = topSet.slotThree; onCardSelected(c3); topCards.remove(c3); c3.flip(); c3.bringToFront();
            float x3 = x2 + spread;
            c3.setAlpha(cardAlpha);
            c3.animate().scaleX(0.6f).scaleY(0.6f).translationX(x3).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c4 = topSet.slotFour; onCardSelected(c4); topCards.remove(c4); c4.flip(); c4.bringToFront();
            c4.setAlpha(cardAlpha);
            c4.animate().scaleX(0.6f).scaleY(0.6f).translationX(x3 + spread).translationY(startY).alpha(1f).setDuration(duration);
        } else {
            float startX = (screenWidth / 2 - cardWidth * 1f + 10 * density);
            float startY = topSetY * density;
            float spread = cardWidth * 0.35f;

            PlayingCard c1 = topSet.slotOne; onCardSelected(c1); topCards.remove(c1); c1.flip(); c1.bringToFront();
            c1.bringToFront();
            c1.setAlpha(cardAlpha);
            c1.animate().scaleX(0.6f).scaleY(0.6f).translationX(startX).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c2 = topSet.slotTwo; onCardSelected(c2); topCards.remove(c2); c2.flip(); c2.bringToFront();
            float x2 = startX + spread;
            c2.setAlpha(cardAlpha);
            c2.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2).translationY(startY).alpha(1f).setDuration(duration);

            PlayingCard c3 = topSet.slotThree; onCardSelected(c3); topCards.remove(c3); c3.flip(); c3.bringToFront();
            c3.setAlpha(cardAlpha);
            c3.animate().scaleX(0.6f).scaleY(0.6f).translationX(x2 + spread).translationY(startY).alpha(1f).setDuration(duration);
        }
        if (duration != 0) {
            new Handler().postDelayed(new Runnable() { @Override public void run() { advanceTurn(); } }, moveDuration + 20);
        }
    }

    /**
     * Starts play from the start or resume-new buttons. The resume flag is cleared first, so until
     * the next saveGame no saved game is offered at launch.
     */
    void startNewGame() {
        // Mark that a new game has started - Resume should not be available
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("isResumeAvailable", false);
        editor.commit();

        showMenuButtons();
        for (int i = 0; i < deckCards.size(); i++) {
            deckCards.get(i).setVisibility(View.VISIBLE);
        }

        roundNo = 0;
        // The deal follows 50 ms later through dealAfterDelay, after the deck cards have been made
        // visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { dealAfterDelay(); }
        }, 50);
    }

    /**
     * Shows the tap button but calls playDownSet at once, which hides it and moves to
     * state 7. The tap listener only acts in state 6, as after a resume.
     */
    void startDownTurn() {
        // Guard: don't start new turn if user requested exit or new game is starting
        if (exitRequested) return;
        if (isNewGameStarting) return;
        gameState = 6;
        // The group index follows setsCompleted, 0 to 3; the human's groups come from
        // downPlayer.updateHand on OK or from computeBestPlay.
        if (setsCompleted == 0) {downSet = downPlayer.cardGroups.get(0);}
        else if (setsCompleted == 1) {downSet = downPlayer.cardGroups.get(1);}
        else if (setsCompleted == 2) {downSet = downPlayer.cardGroups.get(2);}
        else if (setsCompleted == 3) {downSet = downPlayer.cardGroups.get(3);}

        tapToPlayButton.bringToFront();
        tapToPlayButton.setVisibility(View.VISIBLE);

        playDownSet();
    }

    /**
     * After an ad appears, the handler queue is cleared and resumeAfterAd is queued 4 s later;
     * onAdClosed cancels it if it runs first.
     */
    @Override
    protected void onAdDisplayedSuper() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> resumeAfterAd(), 4000L);
        super.onAdDisplayedSuper();
    }

    /**
     * Left's turn: state 5, picks leftSet for the current set and plays it at once.
     */
    void startLeftTurn() {
        if (exitRequested) return;
        if (isNewGameStarting) return;
        gameState = 5;
        if (setsCompleted == 0) {leftSet = leftPlayer.cardGroups.get(0);}
        else if (setsCompleted == 1) {leftSet = leftPlayer.cardGroups.get(1);}
        else if (setsCompleted == 2) {leftSet = leftPlayer.cardGroups.get(2);}
        else if (setsCompleted == 3) {leftSet = leftPlayer.cardGroups.get(3);}
        moveLeftSet(moveDuration);
    }

    /**
     * Starts the next seat's turn after turnDelay, or finishes the set once four cards are down.
     * nextPlayer advances at once, wrapping from 3 back to 0. cardsPlayedInRound and playedSerial
     * advance only inside the delayed runnable.
     */
    void advanceTurn() {
        if (exitRequested) return;
        System.out.println("Debug1000:playNextPlayerCard:" + nextPlayer);
        if (isNewGameStarting) return;
        // cardsPlayedInRound already counts the seat that just moved, so after the fourth seat's
        // move this is 4 and the set is scored instead of starting another turn.
        if (cardsPlayedInRound == 4) {
            gameState = 8;
            completeSet();
            return;
        }
        // The seat is read now because nextPlayer advances below before any runnable runs.
        int player = nextPlayer;
        if (player == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftPlayer.playedSerial = ++cardsPlayedInRound;
                    startLeftTurn();
                }
            }, turnDelay);
        } else if (player == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downPlayer.playedSerial = ++cardsPlayedInRound;
                    startDownTurn();
                }
            }, turnDelay);
        } else if (player == 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightPlayer.playedSerial = ++cardsPlayedInRound;
                    startRightTurn();
                }
            }, turnDelay);
        } else if (player == 3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    topPlayer.playedSerial = ++cardsPlayedInRound;
                    startTopTurn();
                }
            }, turnDelay);
        }
        // For example, a set led by right runs right, top, left, down as nextPlayer goes 2, 3, 0,
        // 1.
        if (++nextPlayer == 4) {
            nextPlayer = 0;
        }
    }

    /**
     * While stopped no interstitial is attempted and false comes back, so onRoundEnd deals the
     * next round itself.
     */
    @Override
    public boolean showInterstitialAd() {
        if (isStopped) {
            return false;
        }
        return super.showInterstitialAd();
    }

    /**
     * Right's turn: state 3, picks rightSet for the current set and plays it at once.
     */
    void startRightTurn() {
        if (exitRequested) return;
        if (isNewGameStarting) return;
        gameState = 3;
        if (setsCompleted == 0) {rightSet = rightPlayer.cardGroups.get(0);}
        else if (setsCompleted == 1) {rightSet = rightPlayer.cardGroups.get(1);}
        else if (setsCompleted == 2) {rightSet = rightPlayer.cardGroups.get(2);}
        else if (setsCompleted == 3) {rightSet = rightPlayer.cardGroups.get(3);}
        moveRightSet(moveDuration);
    }

    /**
     * Plays only when not stopped and sound is on; this class passes 2 when a set moves and 3 on
     * deals and collects.
     */
    public void playSound(int soundId) {
        if (isStopped) return;
        if (soundOn) {
            SoundPlayer.play(this, soundId);
        }
    }

    /**
     * Top's turn: state 4, picks topSet for the current set and plays it at once.
     */
    void startTopTurn() {
        if (exitRequested) return;
        if (isNewGameStarting) return;
        gameState = 4;
        if (setsCompleted == 0) {topSet = topPlayer.cardGroups.get(0);}
        else if (setsCompleted == 1) {topSet = topPlayer.cardGroups.get(1);}
        else if (setsCompleted == 2) {topSet = topPlayer.cardGroups.get(2);}
        else if (setsCompleted == 3) {topSet = topPlayer.cardGroups.get(3);}
        moveTopSet(moveDuration);
    }

    /**
     * Marks the app as rated before launching the store, so later rate prompts stay off even if
     * the store page fails to open.
     */
    void openRatePage() {
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("isRated", true);
        editor.commit();
        Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store as a separate task that is not kept in the history stack.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
        }
    }

    /**
     * Asks remote config for fresh values with a cache age of 0 and hands the result to
     * onRemoteConfigFetched, tied to this activity. On the pending path it gives up when there is
     * no network.
     */
    void loadRemoteConfig() {
        Log.d("GameDebug", "callFireBaseAfterSomeDelay");
        if (firebaseCallPending && !firebaseLoaded) {
            firebaseCallPending = false;
            if (!isNetworkConnected()) return;
        }
        remoteConfig.fetch(0L).addOnCompleteListener(this, task -> onRemoteConfigFetched(task));
    }

    /**
     * Lays out one hand: 1 spreads the human's cards along the bottom, while 0, 2 and 3 shrink
     * left, right and top cards into their seat point and fade them to alpha 0. Duration 0 places
     * everything at once, which resumeGame relies on.
     */
    void animateHands(int hand, int duration) {
        int i = 0;
        if (hand == 1) {
            if (isWideLayout) {
                // Centres a shorter hand: with 10 cards and cardSpacing 60, offset = 3 × 60 / 2 =
                // 90 px.
                int offset = (13 - downCards.size()) * cardSpacing / 2;
                // slotShift and the extra step below keep the fan symmetric about slot 6: 10 cards
                // use slots 1-5 and 7-11, 4 cards use 4, 5, 7 and 8, and 7 cards use 3-9.
                int slotShift = (13 - downCards.size()) / 2;
                if (duration > 0) {
                    // The human hand moves 240 ms longer than the given duration.
                    duration += 240;
                }
                for (int j = 0; j < downCards.size(); j++) {
                    PlayingCard card = downCards.get(j);
                    card.setScaleX(1.0F);
                    card.setScaleY(1.0F);
                    int slot = j + slotShift
                            + ((downCards.size() == 10 ? j > 4 : downCards.size() == 4 && j > 1) ? 1 : 0);
                    float yOffset = getCardYOffset(slot);
                    float rotation = getCardRotation(slot);
                    // Human cards with faceState 1 are flipped; opponent cards below are flipped
                    // when faceState is 0, the opposite test.
                    if (card.faceState == 1) {
                        card.flip();
                    }
                    card.bringToFront();
                    float x = handStartX + offset + cardSpacing * j;
                    float y = screenHeight - cardHeight + yOffset;
                    card.animate().translationX(x).translationY(y).rotation(rotation).setDuration(duration);
                }
            } else {
                int offset = (13 - downCards.size()) * cardSpacing / 2;
                if (duration > 0) {
                    duration += 240;
                }
                for (; i < downCards.size(); i++) {
                    PlayingCard card = downCards.get(i);
                    card.setScaleX(1.0F);
                    card.setScaleY(1.0F);
                    if (card.faceState == 1) {
                        card.flip();
                    }
                    card.bringToFront();
                    float x = handStartX + offset + cardSpacing * i;
                    float y = screenHeight - cardHeight + downCardRise * density;
                    card.animate().translationX(x).translationY(y).setDuration(duration);
                }
            }
        } else if (hand == 3) {
            // Each next card takes 20 ms longer, so the pile fills one card after another: with
            // duration 500 and 13 cards the times run from 520 to 760 ms. With duration 0 all land
            // at once.
            int delay = duration;
            for (; i < topCards.size(); i++) {
                PlayingCard card = topCards.get(i);
                if (card.faceState == 0) {
                    card.flip();
                }
                if (duration > 0) {
                    delay += 20;
                }
                card.animate().scaleX(cardScale).scaleY(cardScale).translationX(topX).translationY(topY).alpha(0.0F).setDuration(delay);
            }
        } else if (hand == 0) {
            int delay = duration;
            for (; i < leftCards.size(); i++) {
                PlayingCard card = leftCards.get(i);
                if (card.faceState == 0) {
                    card.flip();
                }
                if (duration > 0) {
                    delay += 20;
                }
                card.animate().scaleX(cardScale).scaleY(cardScale).translationX(leftX).translationY(leftY).alpha(0.0F).setDuration(delay);
            }
        } else if (hand == 2) {
            int delay = duration;
            for (; i < rightCards.size(); i++) {
                PlayingCard card = rightCards.get(i);
                if (card.faceState == 0) {
                    card.flip();
                }
                if (duration > 0) {
                    delay += 20;
                }
                card.animate().scaleX(cardScale).scaleY(cardScale).translationX(rightX).translationY(rightY).alpha(0.0F).setDuration(delay);
            }
        }
    }

    /**
     * Returns null for a view not yet measured, and callers then use the static blur image.
     * ARGB_8888 is the pixel format the blur intrinsic accepts.
     */
    public Bitmap captureViewBitmap(View view) {
        if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Multiplying by white keeps each colour and adding 0x222222 raises every RGB channel by
        // 34, so 100 becomes 134; SRC_IN limits this to pixels already drawn.
        paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x222222));  // lighten the blur

        c.drawBitmap(b, 0, 0, paint);
        return b;
    }

    /**
     * Snaps every hand card back to its slot after a drag ends, with the same centring and fan as
     * animateHands but a short 200 or 300 ms move.
     */
    void realignHandCards() {
        int i = 0;
        if (isWideLayout) {
            int offset = (13 - downCards.size()) * cardSpacing / 2;
            for (; i < downCards.size(); i++) {
                ImageView view = downCards.get(i);
                view.bringToFront();
                float yOffset = getCardYOffset(i);
                float rotation = getCardRotation(i);
                float x = handStartX + offset + cardSpacing * i;
                float y = screenHeight - cardHeight + yOffset;
                view.animate().translationX(x).translationY(y).rotation(rotation).setDuration(200L);
            }
        } else {
            int offset = (13 - downCards.size()) * cardSpacing / 2;
            for (; i < downCards.size(); i++) {
                ImageView view = downCards.get(i);
                view.bringToFront();
                float x = handStartX + offset + cardSpacing * i;
                float y = screenHeight - cardHeight + downCardRise * density;
                view.animate().translationX(x).translationY(y).setDuration(300L);
            }
        }
    }

    /**
     * Ends a set. It finds the winner, adds every card's value to the winner's roundScore and
     * returns the cards to the deck. Then it either goes on by itself or waits for a touch. The
     * winner leads the next set through nextPlayer.
     */
    void completeSet() {
        // The arrow turns to the winner at once, before the points are added.
        int lead = chooseLeadPlayer();
        bringPileToFront(lead);
        nextPlayer = lead;
        // The set is worth the sum of every card's value; with the 5 and 10 values from buildDeck,
        // twelve cards worth 5 give 60.
        int setPoints = leftSet.slotOne.value + leftSet.slotTwo.value + leftSet.slotThree.value;
        setPoints = setPoints + downSet.slotOne.value + downSet.slotTwo.value + downSet.slotThree.value;
        setPoints = setPoints + rightSet.slotOne.value + rightSet.slotTwo.value + rightSet.slotThree.value;
        setPoints = setPoints + topSet.slotOne.value + topSet.slotTwo.value + topSet.slotThree.value;
        if (setsCompleted == 3) {
            setPoints = setPoints + leftSet.slotFour.value + downSet.slotFour.value + rightSet.slotFour.value
                    + topSet.slotFour.value;
        }
        if (lead == 0) {
            leftPlayer.roundScore += setPoints;
        } else if (lead == 1) {
            downPlayer.roundScore += setPoints;
        } else if (lead == 2) {
            rightPlayer.roundScore += setPoints;
        } else {
            topPlayer.roundScore += setPoints;
        }
        // Cards go back into deckCards, which distributeCards emptied: 3 × 12 + 16 = 52 after four
        // sets, ready for the next shuffle; once it already holds 52 nothing is added.
        if (deckCards.size() < 52) {
            deckCards.add(leftSet.slotOne);
            deckCards.add(leftSet.slotTwo);
            deckCards.add(leftSet.slotThree);
            deckCards.add(downSet.slotOne);
            deckCards.add(downSet.slotTwo);
            deckCards.add(downSet.slotThree);
            deckCards.add(rightSet.slotOne);
            deckCards.add(rightSet.slotTwo);
            deckCards.add(rightSet.slotThree);
            deckCards.add(topSet.slotOne);
            deckCards.add(topSet.slotTwo);
            deckCards.add(topSet.slotThree);
            if (setsCompleted == 3) {
                deckCards.add(leftSet.slotFour);
                deckCards.add(downSet.slotFour);
                deckCards.add(rightSet.slotFour);
                deckCards.add(topSet.slotFour);
            }
        }
        middleCards.clear();
        // With automatic taking the sweep starts after 1 s, or waits in pendingRoundAction while
        // another screen is open; without it, state 9 waits for a touch.
        if (autoCardTaking) {
            if (actionPending) {
                gameState = 10;
                pendingRoundAction = true;
            } else {
                gameState = 10;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collectSet();
                    }
                }, 1000L);
            }
        } else {
            gameState = 9;
        }
        // Set last, because collectSet and saveGame read it to know where the cards go.
        leadPlayer = lead;
    }

    /**
     * Moves every other hand card to its slot while one is dragged. The dragged card is matched by
     * faceImage and left under the finger; in the wide layout only its rotation follows its new
     * slot.
     */
    void shiftOtherCards(PlayingCard dragged) {
        if (dragged == null) {
            return;
        }
        int i = 0;
        if (isWideLayout) {
            for (; i < downCards.size(); i++) {
                float yOffset = getCardYOffset(i);
                float rotation = getCardRotation(i);
                PlayingCard card = downCards.get(i);
                if (card.faceImage == dragged.faceImage) {
                    card.setRotation(rotation);
                } else {
                    float x = handStartX + cardSpacing * i;
                    float y = screenHeight - cardHeight + yOffset;
                    card.animate().translationX(x).translationY(y).setDuration(200L);
                }
            }
        } else {
            for (; i < downCards.size(); i++) {
                PlayingCard card = downCards.get(i);
                if (card.faceImage != dragged.faceImage) {
                    float x = handStartX + cardSpacing * i;
                    float y = screenHeight - cardHeight + downCardRise * density;
                    card.animate().translationX(x).translationY(y).setDuration(200L);
                }
            }
        }
    }

    /**
     * Arranges the hand automatically, only while arranging and only once per deal. The order
     * before the first change is saved for undo, and the best play is computed with level 1
     * whatever gameLevel is.
     */
    public void autoPlayClicked(View v) {
        if (gameState != 2) return;
        if (autoPlayActive) return;
        if (undoSnapshot.size() == 0) {
            for (int i = 0; i < downCards.size(); i++) {
                PlayingCard pcv = downCards.get(i);
                undoSnapshot.add(pcv);
            }
            undoButton.animate().alpha(1).setDuration(300);
        }
        autoPlayActive = true;

        cardShuffler.variant = roundNo;
        cardShuffler.sortByRank(downCards);
        downPlayer.computeBestPlay(downCards, 1);
        animateHands(1, sortDuration);
    }

    /**
     * Orders two groups by moves, then by the slot of slotTwo, then of slotThree; returns 1, -1,
     * or 0 on a full tie. slotOne is not compared.
     */
    int compareSets(CardSlots group1, CardSlots group2) {
        if (group1.moves > group2.moves) {
            return 1;
        } else if (group1.moves < group2.moves) {
            return -1;
        }
        if (group1.slotTwo.slot > group2.slotTwo.slot) {
            return 1;
        } else if (group1.slotTwo.slot < group2.slotTwo.slot) {
            return -1;
        }
        if (group1.slotThree.slot > group2.slotThree.slot) {
            return 1;
        } else if (group1.slotThree.slot < group2.slotThree.slot) {
            return -1;
        }

        return 0;
    }

    /**
     * Rebuilds the table from the saved game. Every card is first pushed off the right edge;
     * animateHands and the move*Set calls with duration 0 then place those in hands and on the
     * table, so cards left in the deck stay off screen. The saved gameState decides how play goes
     * on.
     */
    void resumeGame() {
        restoreGame();
        hideCardsOffscreen();
        int state = gameState;
        // A saved deal or arrangement resumes as arrangement, state 2, with the panel and native
        // ad showing.
        if (state == 1 || state == 2) {
            animateHands(1, 0);
            animateHands(0, 0);
            animateHands(3, 0);
            animateHands(2, 0);
            gameState = 2;
            topContainer.setVisibility(View.VISIBLE);
            topContainer.setAlpha(1.0F);
            nativeAdManager.show();
        }
        int resumedState = gameState;
        if (resumedState != 5 && resumedState != 7 && resumedState != 3 && resumedState != 4 && resumedState != 6) {
            // State 9: all four sets are put back on the table with the arrow at the winner, and a
            // touch collects them.
            if (resumedState == 9) {
                animateHands(1, 0);
                animateHands(0, 0);
                animateHands(3, 0);
                animateHands(2, 0);
                moveLeftSet(0);
                moveDownSet(0);
                moveRightSet(0);
                moveTopSet(0);
                bringPileToFront(leadPlayer);
            } else if (resumedState == 10) {
                animateHands(1, 0);
                animateHands(0, 0);
                animateHands(3, 0);
                animateHands(2, 0);
                // State 10 stays until the next set's lead plays. Once finishTurn has counted the
                // set, only that turn is started again.
                if (cardsPlayedInRound == 4) {
                    finishTurn();
                } else {
                    nextPlayer = leadPlayer;
                    advanceTurn();
                }
            } else if (resumedState == 11) {
                actionPending = true;
                showResult(0);
            } else if (resumedState == 12) {
                arrangeAllCards();
            }
        } else {
            animateHands(1, 0);
            animateHands(0, 0);
            animateHands(3, 0);
            animateHands(2, 0);
            int turnState = gameState;
            // Turn states: the seat whose turn it was is redrawn, then the seats that played
            // before it in this set, found from cardsPlayedInRound, which already counts it. Play
            // runs left, down, right, top, so for left with 3 played, right and top had played.
            if (turnState == 5) {
                moveLeftSet(0);
                int played = cardsPlayedInRound;
                if (played == 4) {
                    moveDownSet(0);
                    moveRightSet(0);
                    moveTopSet(0);
                } else if (played == 3) {
                    moveRightSet(0);
                    moveTopSet(0);
                } else if (played == 2) {
                    moveTopSet(0);
                }
                // Down plays after left.
                nextPlayer = 1;
                advanceTurn();
            } else if (turnState != 7 && turnState != 6) {
                if (turnState == 3) {
                    moveRightSet(0);
                    int played = cardsPlayedInRound;
                    if (played == 4) {
                        moveTopSet(0);
                        moveLeftSet(0);
                        moveDownSet(0);
                    } else if (played == 3) {
                        moveLeftSet(0);
                        moveDownSet(0);
                    } else if (played == 2) {
                        moveDownSet(0);
                    }
                    // Top plays after right.
                    nextPlayer = 3;
                    advanceTurn();
                } else if (turnState == 4) {
                    moveTopSet(0);
                    int played = cardsPlayedInRound;
                    if (played == 4) {
                        moveLeftSet(0);
                        moveDownSet(0);
                        moveRightSet(0);
                    } else if (played == 3) {
                        moveDownSet(0);
                        moveRightSet(0);
                    } else if (played == 2) {
                        moveRightSet(0);
                    }
                    // Left plays after top.
                    nextPlayer = 0;
                    advanceTurn();
                }
            } else {
                // States 6 and 7 are down's turn: right, top and left are the three seats before
                // down.
                int played = cardsPlayedInRound;
                if (played == 4) {
                    moveRightSet(0);
                    moveTopSet(0);
                    moveLeftSet(0);
                } else if (played == 3) {
                    moveTopSet(0);
                    moveLeftSet(0);
                } else if (played == 2) {
                    moveLeftSet(0);
                }
                // In state 7 down's set was already moving, so it is redrawn and right goes next;
                // in state 6 the tap button waits for the human.
                if (gameState == 7) {
                    moveDownSet(0);
                    nextPlayer = 2;
                    advanceTurn();
                } else {
                    tapToPlayButton.bringToFront();
                    tapToPlayButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // The deck views are hidden at launch and made visible only now that each has been placed.
        for (int i = 0; i < deckCards.size(); i++) {
            deckCards.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 1 only if the human's set beats all three others. On a tie, the seat that played
     * earlier (lower playedSerial) loses. For example, with down at playedSerial 1 and left at 3 holding
     * equal sets, left takes the set.
     */
    int chooseDownPlayer() {
        int cmp1 = compareSets(downSet, leftSet);
        if (cmp1 < 0) return -1;
        if (cmp1 == 0 && downPlayer.playedSerial < leftPlayer.playedSerial) return -1;
        int cmp2 = compareSets(downSet, rightSet);
        if (cmp2 < 0) return -1;
        if (cmp2 == 0 && downPlayer.playedSerial < rightPlayer.playedSerial) return -1;
        int cmp3 = compareSets(downSet, topSet);
        if (cmp3 < 0) return -1;
        if (cmp3 == 0 && downPlayer.playedSerial < topPlayer.playedSerial) return -1;
        return 1;
    }

    /**
     * Saves the whole game unless the state is 0. Each card is stored by faceImage under keys such
     * as leftCard0, which restoreGame reads back with the same names.
     */
    public void saveGame() {
        if (gameState == 0) {
            return;
        }
        leftPlayer.saveState("leftPlayer");
        downPlayer.saveState("downPlayer");
        rightPlayer.saveState("rightPlayer");
        topPlayer.saveState("topPlayer");
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("roundNo", roundNo);
        editor.putInt("gameState", gameState);
        editor.putInt("firstPlayingPlayer", firstPlayer);
        editor.putInt("noOfPlayerPlayed", cardsPlayedInRound);
        editor.putInt("nextPlayer", nextPlayer);
        editor.putInt("noOfSetComplete", setsCompleted);
        editor.putInt("currentLeadGainer", leadPlayer);
        // Restored into isNewGameStarting, so a game saved during a restart keeps the turn guards
        // closed.
        editor.putBoolean("isNewGameStarted", isNewGameStarting);
        editor.putBoolean("isResumeAvailable", true);
        // Rounds played can be recovered as resultSize / 4.
        editor.putInt("resultSize", resultList.size());
        for (int i = 0; i < resultList.size(); i++) {
            editor.putString("result" + String.valueOf(i), resultList.get(i));
        }
        editor.putInt("leftCardsSize", leftCards.size());
        for (int i = 0; i < leftCards.size(); i++) {
            editor.putInt("leftCard" + String.valueOf(i), leftCards.get(i).faceImage);
        }
        editor.putInt("downCardsSize", downCards.size());
        for (int i = 0; i < downCards.size(); i++) {
            editor.putInt("downCard" + String.valueOf(i), downCards.get(i).faceImage);
        }
        editor.putInt("rightCardsSize", rightCards.size());
        for (int i = 0; i < rightCards.size(); i++) {
            editor.putInt("rightCard" + String.valueOf(i), rightCards.get(i).faceImage);
        }
        editor.putInt("topCardsSize", topCards.size());
        for (int i = 0; i < topCards.size(); i++) {
            editor.putInt("topCard" + String.valueOf(i), topCards.get(i).faceImage);
        }
        editor.putInt("middleCardsSize", middleCards.size());
        for (int i = 0; i < middleCards.size(); i++) {
            editor.putInt("middleCard" + String.valueOf(i), middleCards.get(i).faceImage);
        }
        editor.commit();
    }

    /**
     * Same test as chooseDownPlayer for left: 1 only when left beats all three other groups,
     * losing ties to seats that played later.
     */
    int chooseLeftPlayer() {
        int cmp1 = compareSets(leftSet, downSet);
        if (cmp1 < 0) return -1;
        if (cmp1 == 0 && leftPlayer.playedSerial < downPlayer.playedSerial) return -1;
        int cmp2 = compareSets(leftSet, rightSet);
        if (cmp2 < 0) return -1;
        if (cmp2 == 0 && leftPlayer.playedSerial < rightPlayer.playedSerial) return -1;
        int cmp3 = compareSets(leftSet, topSet);
        if (cmp3 < 0) return -1;
        if (cmp3 == 0 && leftPlayer.playedSerial < topPlayer.playedSerial) return -1;
        return 1;
    }

    /**
     * Runs when the result screen returns. If nobody reached gameLength, it tries the interstitial
     * queued by endGame and, unless one is shown, moves from 11 to 12 and deals the next round
     * after resultDelay + 20 ms. Otherwise the game is over: the resume flag is cleared, the new
     * game button appears, and either the rate prompt or an interstitial follows.
     */
    void onRoundEnd() {
        if (leftPlayer.finalScore < gameLength && downPlayer.finalScore < gameLength
                && rightPlayer.finalScore < gameLength && topPlayer.finalScore < gameLength) {
            if (awaitingAd) {
                awaitingAd = false;
                // When an ad is shown, the next round waits for onAdClosed or resumeAfterAd
                // instead.
                adShownAfterResult = showInterstitialAd();
                if (!adShownAfterResult && gameState == 11) {
                    gameState = 12;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() { ++roundNo; arrangeAllCards(); }
                    }, resultDelay + 20);
                }
            } else if (gameState == 11) {
                gameState = 12;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() { ++roundNo; arrangeAllCards(); }
                }, resultDelay + 20);
            }
        } else {
            gameState = 0;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isResumeAvailable", false);
            editor.commit();
            boolean isRated = preferences.getBoolean("isRated", false);
            // When the result screen was opened with the score button, the new game button and the
            // rate prompt are skipped.
            if (!scoreButtonClicked) {
                newGameButton.setVisibility(View.VISIBLE);
            }
            if (!isRated && !scoreButtonClicked && !adShownAfterResult) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (exitRequested) return;
                        showLoading();
                        Intent rateIntent = new Intent(MainActivity.this, RateActivity.class);
                        startActivityForResult(rateIntent, 6);
                    }
                }, resultDelay + 100);
            } else {
                showInterstitialAd();
            }
        }
        // Cleared here so the next result screen, opened by endGame, counts as a real round end.
        scoreButtonClicked = false;
    }

    /**
     * Only logs an analytics event.
     */
    public void directLink2Clicked(View view) {
        FlurryAgent.logEvent("direct Link2 Clicked");
    }

    /**
     * Same test as chooseDownPlayer for right.
     */
    int chooseRightPlayer() {
        int cmp1 = compareSets(rightSet, leftSet);
        if (cmp1 < 0) return -1;
        if (cmp1 == 0 && rightPlayer.playedSerial < leftPlayer.playedSerial) return -1;
        int cmp2 = compareSets(rightSet, downSet);
        if (cmp2 < 0) return -1;
        if (cmp2 == 0 && rightPlayer.playedSerial < downPlayer.playedSerial) return -1;
        int cmp3 = compareSets(rightSet, topSet);
        if (cmp3 < 0) return -1;
        if (cmp3 == 0 && rightPlayer.playedSerial < topPlayer.playedSerial) return -1;
        return 1;
    }

    /**
     * After a deal, may exchange whole hands between seats. It counts how many opponents the human
     * is ahead of, measures the spread of totals, derives swapDiff and then, per level, calls
     * giveBestHandToDown, swapDownHandForLeader, swapDownHandRandom, giveBestHandToLowest or none;
     * win and loss counts for the current level decide between them.
     */
    void controlGameLevel() {
        int downScore = downPlayer.finalScore;
        int leftScore = leftPlayer.finalScore;
        int rightScore = rightPlayer.finalScore;
        int topScore = topPlayer.finalScore;

        // number of opponents the human player is ahead of
        int opponentsBehind = 0;
        // Strictly ahead only: equal totals do not count.
        if (downScore > leftScore) opponentsBehind++;
        if (downScore > rightScore) opponentsBehind++;
        if (downScore > topScore) opponentsBehind++;

        // raceStage is 0 while every score is below half of gameLength. It is 2 once someone
        // reaches half but everyone is still below 66%, and 1 once anyone reaches 66%. With
        // gameLength 1000, those thresholds are 500 and 660.
        int raceStage = 0;
        if (downScore >= gameLength / 2 || leftScore >= gameLength / 2
                || topScore >= gameLength / 2 || rightScore >= gameLength / 2) {
            if (downScore < gameLength * 0.66f && leftScore < gameLength * 0.66f
                    && topScore < gameLength * 0.66f && rightScore < gameLength * 0.66f) {
                raceStage = 2;
            } else {
                raceStage = 1;
            }
        }

        // Lowest and highest total over all four seats.
        int lowestScore = leftScore;
        if (lowestScore > downScore) lowestScore = downScore;
        if (lowestScore > rightScore) lowestScore = rightScore;
        if (lowestScore > topScore) lowestScore = topScore;

        int highestScore = leftScore;
        if (highestScore < downScore) highestScore = downScore;
        if (highestScore < rightScore) highestScore = rightScore;
        if (highestScore < topScore) highestScore = topScore;

        // swapDiff is the gap between the highest and lowest total that allows
        // giveBestHandToLowest.
        // It starts at 200, and the level and race stage below may raise it.
        int swapDiff = 200;
        // Example at gameLevel 1 with totals down 300, left 520, right 200, top 450 and gameLength
        // 1000: opponentsBehind is 1, raceStage is 2 because left passed 500 but nobody reached
        // 660, so swapDiff is 250.
        if (gameLevel == 0) {
            if (raceStage == 0) {
                if (opponentsBehind == 3) swapDiff = 250;
            } else if (raceStage == 2) {
                if (opponentsBehind == 3) swapDiff = 350;
                else swapDiff = 300;
            } else if (raceStage == 1) {
                if (opponentsBehind == 3) swapDiff = 420;
                else swapDiff = 350;
            }
        } else if (gameLevel == 1) {
            if (raceStage == 0) {
                if (opponentsBehind == 3) swapDiff = 250;
            } else if (raceStage == 1) {
                if (opponentsBehind == 3) swapDiff = 400;
                else swapDiff = 300;
            } else if (raceStage == 2) {
                if (opponentsBehind == 3) swapDiff = 350;
                else swapDiff = 250;
            }
        } else if (gameLevel == 2) {
            if (raceStage == 0) {
                if (opponentsBehind == 3) swapDiff = 250;
            } else if (raceStage == 2) {
                if (opponentsBehind == 3) swapDiff = 350;
                else swapDiff = 300;
            } else if (raceStage == 1) {
                if (opponentsBehind == 3) swapDiff = 470;
                else swapDiff = 400;
            }
        } else if (gameLevel == 3) {
            if (raceStage == 0) {
                if (opponentsBehind == 3) swapDiff = 250;
            } else if (raceStage == 2) {
                swapDiff = 300;
            } else if (raceStage == 1) {
                if (opponentsBehind == 3) swapDiff = 470;
                else swapDiff = 350;
            }
        }
        // Other game lengths scale the gap: 250 becomes 200 at 750, 350 becomes 385 at 1250 and
        // 470 becomes 564 at 1500; the int cast drops any fraction.
        if (gameLength == 750) {
            swapDiff = (int) (swapDiff * 0.8);
        } else if (gameLength == 1250) {
            swapDiff = (int) (swapDiff * 1.1);
        } else if (gameLength == 1500) {
            swapDiff = (int) (swapDiff * 1.2);
        }

        // Easy: with meldKind1 at 0 the human gets the best hand while easyWins ≤ easyLosses, else
        // a random swap; ahead of 0 or 1 opponents, the best hand while easyWins ≤ 2 × easyLosses,
        // else the leader's hand; ahead of all 3, only the lowest seat can gain, and only when the
        // spread reaches swapDiff.
        if (gameLevel == 0) {
            if (downPlayer.meldKind1 == 0) {
                if (easyWins <= easyLosses) giveBestHandToDown();
                else swapDownHandRandom();
            } else if (opponentsBehind == 0) {
                if (easyWins <= easyLosses * 2) giveBestHandToDown();
                else swapDownHandForLeader();
            } else if (opponentsBehind == 1) {
                if (easyWins <= easyLosses * 2) giveBestHandToDown();
                else swapDownHandForLeader();
            } else if (opponentsBehind == 3) {
                if (highestScore - lowestScore >= swapDiff) giveBestHandToLowest();
            } else if (highestScore - lowestScore >= swapDiff) {
                giveBestHandToLowest();
            } else if (easyWins <= easyLosses * 2) {
                giveBestHandToDown();
            } else {
                swapDownHandRandom();
            }
        } else if (gameLevel == 1) {
            // Medium follows the same pattern with the plain mediumWins ≤ mediumLosses test; ahead
            // of two, the lowest seat may gain and the human's hand may change right after, since
            // both calls can run.
            if (downPlayer.meldKind1 == 0) {
                if (mediumWins <= mediumLosses) giveBestHandToDown();
                else swapDownHandRandom();
            } else if (opponentsBehind == 0) {
                if (mediumWins <= mediumLosses) giveBestHandToDown();
                else swapDownHandForLeader();
            } else if (opponentsBehind == 1) {
                if (mediumWins <= mediumLosses) giveBestHandToDown();
                else swapDownHandForLeader();
            } else if (opponentsBehind == 3) {
                if (highestScore - lowestScore >= swapDiff) giveBestHandToLowest();
            } else {
                if (highestScore - lowestScore >= swapDiff) {
                    giveBestHandToLowest();
                }
                if (mediumWins <= mediumLosses) giveBestHandToDown();
                else swapDownHandRandom();
            }
        } else if (gameLevel == 2) {
            // Hard: at a human total of 0 the win ratio decides; after that the human gets the
            // best hand only when ahead of nobody with a spread of 400 or more, or, over more than
            // 3 games, when losing at least twice as often as winning.
            if (downScore == 0) {
                if (hardWins * 2 <= hardLosses) giveBestHandToDown();
                else if (hardWins <= hardLosses) swapDownHandRandom();
                else if (highestScore - lowestScore >= swapDiff) giveBestHandToLowest();
            } else if (opponentsBehind == 0 && highestScore - lowestScore >= 400) {
                giveBestHandToDown();
            } else if (hardWins + hardLosses > 3 && hardWins * 2 <= hardLosses) {
                if (opponentsBehind == 0) giveBestHandToDown();
                else if (opponentsBehind < 3) swapDownHandRandom();
            } else if (highestScore - lowestScore >= swapDiff) {
                giveBestHandToLowest();
            }
        } else if (gameLevel == 3) {
            // Advanced uses stricter limits: a spread of 350 when ahead of nobody, and more than 4
            // games with at least three losses per win.
            if (downScore == 0) {
                if (advancedWins * 2 < advancedLosses) giveBestHandToDown();
                else if (advancedWins <= advancedLosses) swapDownHandRandom();
                else if (highestScore - lowestScore >= swapDiff) giveBestHandToLowest();
            } else if (opponentsBehind == 0 && highestScore - lowestScore >= 350) {
                giveBestHandToDown();
            } else if (advancedWins + advancedLosses > 4 && advancedWins * 3 <= advancedLosses) {
                if (opponentsBehind == 0) giveBestHandToDown();
                else if (opponentsBehind < 3) swapDownHandRandom();
            } else if (highestScore - lowestScore >= swapDiff) {
                giveBestHandToLowest();
            }
        }
    }

    /**
     * Makes one random opponent variant 3 and, when a second draw picks a different opponent, that
     * one variant 2; on a repeat draw only one changes, and seats not picked keep the variant they
     * had. Draw 0 is left, 1 top, 2 right.
     */
    void assignPlayerLevels() {
        Random rand = new Random();
        int i1 = rand.nextInt(3);
        if (i1 == 0) {
            leftPlayer.variant = 3;
        } else if (i1 == 1) {
            topPlayer.variant = 3;
        } else if (i1 == 2) {
            rightPlayer.variant = 3;
        }

        int i2 = rand.nextInt(3);
        if (i1 != i2) {
            if (i2 == 0) {
                leftPlayer.variant = 2;
            } else if (i2 == 1) {
                topPlayer.variant = 2;
            } else if (i2 == 2) {
                rightPlayer.variant = 2;
            }
        }
    }

    /**
     * Draws the game view into a bitmap and blurs it; returns null when the view has not been
     * measured yet.
     */
    public Bitmap captureGameScreen() {
        Bitmap bitmap = captureViewBitmap(findViewById(R.id.gameView));
        if (bitmap != null) {
            RenderScript rs = RenderScript.create(this);
            blurBitmap(rs, bitmap);
            rs.destroy();
        }
        return bitmap;
    }

    /**
     * Writes the settings, then shows the auto button only at easy level with auto arrange on.
     */
    void saveSettings() {
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("isSoundOn", soundOn);
        editor.putBoolean("isVibrateOn", vibrateOn);
        editor.putBoolean("isAutoCardTakingOn", autoCardTaking);
        editor.putBoolean("isAutoArrangeOn", autoArrange);
        editor.putInt("gameLength", gameLength);
        editor.putInt("gameLevel", gameLevel);

        if (autoArrange && gameLevel == 0) {
            autoButton.setVisibility(View.VISIBLE);
        } else {
            autoButton.setVisibility(View.INVISIBLE);
        }
        editor.commit();
    }

    /**
     * Deals from the end of the shuffled deck, one card per seat per pass over 13 passes, so all
     * 52 cards leave four at a time. roundNo % 4 picks who is served first: roundNo 2 serves
     * right, top, left, down. A pass is skipped when fewer than four cards remain.
     */
    void distributeCards() {
        leftCards.clear();
        downCards.clear();
        rightCards.clear();
        topCards.clear();
        middleCards.clear();
        for (int i = 0; i < 13; i++) {

            if (deckCards.size() < 4) continue;

            if (roundNo % 4 == 0) {
                leftCards.add(deckCards.remove(deckCards.size() - 1));
                downCards.add(deckCards.remove(deckCards.size() - 1));
                rightCards.add(deckCards.remove(deckCards.size() - 1));
                topCards.add(deckCards.remove(deckCards.size() - 1));
            } else if (roundNo % 4 == 1) {
                downCards.add(deckCards.remove(deckCards.size() - 1));
                rightCards.add(deckCards.remove(deckCards.size() - 1));
                topCards.add(deckCards.remove(deckCards.size() - 1));
                leftCards.add(deckCards.remove(deckCards.size() - 1));
            } else if (roundNo % 4 == 2) {
                rightCards.add(deckCards.remove(deckCards.size() - 1));
                topCards.add(deckCards.remove(deckCards.size() - 1));
                leftCards.add(deckCards.remove(deckCards.size() - 1));
                downCards.add(deckCards.remove(deckCards.size() - 1));
            } else {
                topCards.add(deckCards.remove(deckCards.size() - 1));
                leftCards.add(deckCards.remove(deckCards.size() - 1));
                downCards.add(deckCards.remove(deckCards.size() - 1));
                rightCards.add(deckCards.remove(deckCards.size() - 1));
            }
        }
    }

    void saveStatistics() {
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("noOfGamePlayed", gamesPlayed);
        editor.putInt("noOfWin", winCount);
        editor.putInt("noOfLose", loseCount);
        editor.putInt("noOfEasyWin", easyWins);
        editor.putInt("noOfMediumWin", mediumWins);
        editor.putInt("noOfHardWin", hardWins);
        editor.putInt("noOfAdvancedWin", advancedWins);
        editor.putInt("noOfEasyLose", easyLosses);
        editor.putInt("noOfMediumLose", mediumLosses);
        editor.putInt("noOfHardLose", hardLosses);
        editor.putInt("noOfAdvancedLose", advancedLosses);
        editor.commit();
    }

    /**
     * Same choice as showBackgroundBlur, returned instead of set: the live blurred capture from
     * API 17, the static image below that or when capture fails.
     */
    Bitmap getBlurBitmap() {
        if (Build.VERSION.SDK_INT < 17) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.blur);
        }
        Bitmap blurBmp = captureGameScreen();
        if (blurBmp != null) {
            return blurBmp;
        }
        return BitmapFactory.decodeResource(getResources(), R.drawable.blur);
    }

    /**
     * Covers the table with the blurred capture before another screen opens; onActivityResult
     * calls hideLoading when that screen returns.
     */
    void showLoading() {
        blurImageView.setImageBitmap(getBlurBitmap());
        blurImageView.setVisibility(View.VISIBLE);
        blurImageView.animate().alpha(1).setDuration(fadeShortDuration);
    }

    /**
     * Points the arrow at the seat: 0° left, -90° down, 180° right, 90° top; any other value is
     * treated as top. That seat's hand cards are brought in front of the table cards.
     */
    void bringPileToFront(int player) {
        if (player == 0) {
            arrowImage.setRotation(0.0F);
            for (int i = 0; i < leftCards.size(); i++) {
                leftCards.get(i).bringToFront();
            }
        } else if (player == 1) {
            arrowImage.setRotation(-90.0F);
            for (int i = 0; i < downCards.size(); i++) {
                downCards.get(i).bringToFront();
            }
        } else if (player == 2) {
            arrowImage.setRotation(180.0F);
            for (int i = 0; i < rightCards.size(); i++) {
                rightCards.get(i).bringToFront();
            }
        } else {
            arrowImage.setRotation(90.0F);
            for (int i = 0; i < topCards.size(); i++) {
                topCards.get(i).bringToFront();
            }
        }
        arrowImage.setVisibility(View.VISIBLE);
    }

    /**
     * Slot index to pixel shift of the touch area; slot 0 at density 3 gives -36.
     */
    float getCardTouchOffset(int index) {
        return fanOffsetX[index] * density;
    }

    /**
     * Records a finished game: place 3 is first and 0 fourth, as endGame computes it. The counters
     * for the current level rise, are saved at once, and the game over screen opens with the
     * message extra.
     */
    public void onGameOver(int place) {
        String message;
        if (place == 3) {
            FlurryAgent.logEvent("GameOver2: First Place");
            message = "1";
        } else if (place == 2) {
            FlurryAgent.logEvent("GameOver2: Second Place");
            message = "22";
        } else if (place == 1) {
            FlurryAgent.logEvent("GameOver2: Third Place");
            message = "333";
        } else {
            FlurryAgent.logEvent("GameOver2: Forth Place");
            message = "4444";
        }
        gamesPlayed++;
        if (place == 3) {
            winCount++;
            if (gameLevel == 0) {
                easyWins++;
                FlurryAgent.logEvent("GameOver2: Easy Win");
            } else if (gameLevel == 1) {
                mediumWins++;
                FlurryAgent.logEvent("GameOver2: Medium Win");
            } else if (gameLevel == 2) {
                hardWins++;
                FlurryAgent.logEvent("GameOver2: Hard Win");
            } else if (gameLevel == 3) {
                advancedWins++;
                FlurryAgent.logEvent("GameOver2: Advanced Win");
            }
        } else {
            loseCount++;
            if (gameLevel == 0) {
                easyLosses++;
                FlurryAgent.logEvent("GameOver2: Easy Lose");
            } else if (gameLevel == 1) {
                mediumLosses++;
                FlurryAgent.logEvent("GameOver2: Medium Lose");
            } else if (gameLevel == 2) {
                hardLosses++;
                FlurryAgent.logEvent("GameOver2: Hard Lose");
            } else if (gameLevel == 3) {
                advancedLosses++;
                FlurryAgent.logEvent("GameOver2: Advanced Lose");
            }
        }
        saveStatistics();
        Intent intent = new Intent(this, GameOverActivity.class);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    /**
     * Vertical drop of a fanned slot in pixels: 2.25dp per step away from slot 6, plus fanOffsetY,
     * plus 10dp. Slot 0 gives 13.5 + 17 + 10 = 40.5dp; slot 6 gives 10dp.
     */
    float getCardYOffset(int index) {
        float curve = (index < 6 ? 6 - index : index > 6 ? index - 6 : 0) * 2.25F;
        return curve * density + fanOffsetY[index] * density + density * 10.0F;
    }

    /**
     * Opens the result screen with each total and the human's place, the count of opponents the
     * human is at least level with: down 1020, left 900, right 1100, top 800 gives 1 + 0 + 1 = 2.
     */
    void showResult(int duration) {
        if (exitRequested) {
            return;
        }
        int place = 1;
        if (scoreButton.getVisibility() == View.INVISIBLE) {
            scoreButton.setVisibility(View.VISIBLE);
        }
        String leftFinalScore = String.valueOf(leftPlayer.finalScore);
        String downFinalScore = String.valueOf(downPlayer.finalScore);
        String rightFinalScore = String.valueOf(rightPlayer.finalScore);
        String topFinalScore = String.valueOf(topPlayer.finalScore);
        boolean isGameOver = leftPlayer.finalScore >= gameLength || downPlayer.finalScore >= gameLength
                || rightPlayer.finalScore >= gameLength || topPlayer.finalScore >= gameLength;
        int downScore = downPlayer.finalScore;
        if (downScore < leftPlayer.finalScore) {
            place = 0;
        }
        if (downScore >= rightPlayer.finalScore) {
            place++;
        }
        if (downScore >= topPlayer.finalScore) {
            place++;
        }
        showLoading();
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("place", place);
        intent.putExtra("leftFinalScore", leftFinalScore);
        intent.putExtra("downFinalScore", downFinalScore);
        intent.putExtra("rightFinalScore", rightFinalScore);
        intent.putExtra("topFinalScore", topFinalScore);
        intent.putExtra("gameLength", gameLength);
        intent.putExtra("isVibrateOn", vibrateOn);
        // Opened from the score button, the screen never reports game over.
        if (!scoreButtonClicked) {
            intent.putExtra("isGameOver", isGameOver);
        } else {
            intent.putExtra("isGameOver", false);
        }
        intent.putStringArrayListExtra("result", resultList);
        // Request code 4 brings the reply to onRoundEnd.
        startActivityForResult(intent, 4);
    }

    /**
     * Uses moveDuration, so the human's set takes as long as an opponent's.
     */
    void playDownSet() {
        gameState = 7;
        moveDownSet(moveDuration);
        tapToPlayButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a fresh game: picks opponent variants, gathers every card back into deckCards, clears
     * the table through resetTable and deals through arrangeAllCards. isNewGameStarting is cleared
     * last, after the new round is set up, so the guards in the turn methods open again.
     */
    void restartGame() {
        if (exitRequested) return;
        if (gameState == 0) {
            for (int i = 0; i < deckCards.size(); i++) {
                deckCards.get(i).setVisibility(View.VISIBLE);
            }
        }
        // Clear resume flag when starting a new game
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("isResumeAvailable", false);
        editor.commit();
        assignPlayerLevels();
        // Cards are gathered only when some are out of the deck, so this step never fills it past
        // 52.
        if (deckCards.size() < 52) {
            while (leftCards.size() > 0) {
                deckCards.add(leftCards.remove(0));
            }
            while (downCards.size() > 0) {
                deckCards.add(downCards.remove(0));
            }
            while (rightCards.size() > 0) {
                deckCards.add(rightCards.remove(0));
            }
            while (topCards.size() > 0) {
                deckCards.add(topCards.remove(0));
            }
            while (middleCards.size() > 0) {
                deckCards.add(middleCards.remove(0));
            }
        }

        resetTable();

        arrangeAllCards();

        isNewGameStarting = false;
    }

    /**
     * Winner of the set: the first of left, down and right that beats every other group; if none
     * does, top.
     */
    int chooseLeadPlayer() {
        if (chooseLeftPlayer() == 1) {
            return 0;
        }
        if (chooseDownPlayer() == 1) {
            return 1;
        }
        if (chooseRightPlayer() == 1) {
            return 2;
        }
        return 3;
    }

    /**
     * Resets every deck card's highlight, face, scale, rotation and alpha and stacks it at the
     * table centre, lifted by half of cardRaiseY, then deals a round.
     */
    void arrangeAllCards() {
        if (exitRequested) return;
        sortState = 0;
        autoPlayActive = false;
        for (int i = 0; i < deckCards.size(); i++) {
            PlayingCard pcv = deckCards.get(i);
            pcv.highlighted = false;
            pcv.flip();
            pcv.setScaleX(1);
            pcv.setScaleY(1);
            pcv.setRotation(0);
            pcv.setAlpha(1f);
            pcv.setX(screenWidth / 2 - cardWidth / 2);
            pcv.setY(screenHeight / 2 - cardHeight / 2 - cardRaiseY * density / 2);
        }

        startNewRound();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every return from another screen clears actionPending and fades out the blur. Request
        // codes: 1 new game, 2 settings, 3 reads an extra, 4 result, 5 exit, 6 rate, 7 may open
        // the rate screen, 9 help, which needs nothing more.
        super.onActivityResult(requestCode, resultCode, intent);

        actionPending = false;
        hideLoading();

        // Confirmed new game: the loading dialog shows, isNewGameStarting halts the old round at
        // its next guarded step, and restartGame runs after 1 s; startNewRound closes the dialog.
        if (requestCode == 1 && intent.getExtras().getInt("buttonPassed") == 2) {
            pendingRoundAction = false;
            isNewGameStarting = true;
            ACProgressFlower.Builder builder = new ACProgressFlower.Builder(this);
            builder.direction(100);
            builder.themeColor(Color.WHITE);
            builder.bgAlpha(0.0f);
            builder.text("");
            builder.fadeColor(Color.DKGRAY);
            loadingDialog = builder.build();
            loadingDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { restartGame(); }
            }, 1000);
        }

        // Start next round if it was postponed while another screen was open
        if (pendingRoundAction) {
            // A collect postponed while the other screen was open now runs 1020 ms later.
            pendingRoundAction = false;
            gameState = 10;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { collectSet(); }
            }, 1020L);
        }

        if (resultCode == 2) {
            Bundle extras = intent.getExtras();
            // autoCardTakingOff keeps the value from before the settings screen; turning automatic
            // taking on while a set waits in state 9 starts the collect now.
            boolean autoCardTakingOff = autoCardTaking;
            soundOn = extras.getBoolean("isSoundOn");
            vibrateOn = extras.getBoolean("isVibrateOn");
            autoCardTaking = extras.getBoolean("isAutoCardTakingOn");
            autoArrange = extras.getBoolean("isAutoArrangeOn");
            gameLength = extras.getInt("gameLength", 1000);
            gameLevel = extras.getInt("gameLevel", 1);
            boolean isRatedPrevious = extras.getBoolean("isRatedPrevious");

            if (autoCardTaking && !autoCardTakingOff && gameState == 9) {
                gameState = 10;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() { collectSet(); }
                }, 1020L);
            }

            if (isRatedPrevious) {
                SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
                editor.putBoolean("isRated", true);
                editor.commit();
            }

            saveSettings();

        } else if (requestCode == 3) {
            intent.getExtras().getInt("selectedCall");
        } else if (requestCode == 4) {
            onRoundEnd();
        } else if (requestCode == 5) {
            if (intent.getExtras().getInt("buttonPassed") == 2) {
                // Exit confirmed: exitRequested stops the posted steps and the activity finishes.
                exitRequested = true;
                finish();
            }
        } else if (requestCode == 6) {
            if (intent.getExtras().getInt("buttonPassed") == 2) {
                if (rateFromButton) {
                    FlurryAgent.logEvent("Rate Now Clicked From Button");
                } else {
                    FlurryAgent.logEvent("Rate Now Clicked From Alert Version:1.0");
                }
                openRatePage();
                rateFromButton = false;
            } else {
                FlurryAgent.logEvent("Rate Later Clicked");
                rateFromButton = false;
            }
        } else if (requestCode == 7) {
            int value1 = intent.getExtras().getInt("buttonPassed");
            // If the prompt was not confirmed and the app is not rated yet, the rate screen
            // follows.
            boolean isRated = getPreferences(Context.MODE_PRIVATE).getBoolean("isRated", false);
            if (value1 != 2 && !isRated) {
                showLoading();
                startActivityForResult(new Intent(this, RateActivity.class), 6);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit screen, whose reply arrives under request
        // code 5.
        showLoading();
        startActivityForResult(new Intent(this, ExitActivity.class), 5);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Stops early, before the layout is set, when NativeCaller.b() returns false or when
        // getPackageName() differs from decodePackageName(); then no view, deck or listener is
        // created.
        super.onCreate(bundle);
        AppOpenAdManager.isShowingAd = false;
        if (!NativeCaller.b()) {
            return;
        }
        Log.d("TAG", getPackageName());
        // Stop if the app runs under another package name
        if (!getPackageName().equals(decodePackageName())) {
            return;
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults apply until a fetch succeeds; the first fetch is posted 500 ms later.
        remoteConfig.setDefaultsAsync(R.xml.firebasedata);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRemoteConfig();
            }
        }, 500L);
        System.out.println("Debug1000 onCreate1");
        adPlacement = 1;
        adRequested = false;
        if (isTablet(this)) {
            FlurryAgent.logEvent("Tablet launched");
        } else {
            FlurryAgent.logEvent("Phone launched");
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getSimCountryIso();
        FlurryAgent.logEvent("launched From NetworkCountryIso:" + telephonyManager.getNetworkCountryIso());
        setContentView(R.layout.activity_main);
        leftPlayer = new HazariSolver(this);
        downPlayer = new HazariSolver(this);
        rightPlayer = new HazariSolver(this);
        topPlayer = new HazariSolver(this);
        RelativeLayout mainLayout = findViewById(R.id.mainLayOut);
        gameView = findViewById(R.id.gameView);
        topContainer = findViewById(R.id.topContainer);
        topContainer.setVisibility(View.INVISIBLE);
        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        density = getResources().getDisplayMetrics().density;
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        // layoutCards needs screen size and density and must run before buildDeck, which reads
        // cardWidth and cardHeight.
        layoutCards();
        buildDeck();
        autoButton = findViewById(R.id.autoBtn);
        undoButton = findViewById(R.id.undoBtn);
        sortButton = findViewById(R.id.sortBtn);
        rateButton = findViewById(R.id.rateBtn);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Menu buttons do nothing while the hand is arranged or another screen is open;
                // actionPending stays set until onActivityResult.
                if (gameState != 2 && !actionPending) {
                    actionPending = true;
                    FlurryAgent.logEvent("Rate Button Clicked");
                    rateFromButton = true;
                    showLoading();
                    Intent rateIntent = new Intent(MainActivity.this, RateActivity.class);
                    startActivityForResult(rateIntent, 6);
                }
            }
        });
        newButton = findViewById(R.id.newBtn);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameState != 2 && !actionPending) {
                    actionPending = true;
                    if (!isNewGameStarting) {
                        showLoading();
                        Intent resetIntent = new Intent(MainActivity.this, ResetActivity.class);
                        startActivityForResult(resetIntent, 1);
                    }
                }
            }
        });
        settingsButton = findViewById(R.id.settingsBtn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameState != 2 && !actionPending) {
                    actionPending = true;
                    showLoading();
                    Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                    settingsIntent.putExtra("isSoundOn", soundOn);
                    settingsIntent.putExtra("isVibrateOn", vibrateOn);
                    settingsIntent.putExtra("isAutoCardTakingOn", autoCardTaking);
                    settingsIntent.putExtra("isAutoArrangeOn", autoArrange);
                    settingsIntent.putExtra("gameLength", gameLength);
                    settingsIntent.putExtra("gameLevel", gameLevel);
                    settingsIntent.putExtra("totalNoOfWin", easyWins + hardWins + mediumWins);
                    settingsIntent.putExtra("isRatedPrevious", getPreferences(Context.MODE_PRIVATE).getBoolean("isRated", false));
                    startActivityForResult(settingsIntent, 2);
                }
            }
        });
        helpButton = findViewById(R.id.helpBtn);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameState != 2 && !actionPending) {
                    actionPending = true;
                    showLoading();
                    Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
                    startActivityForResult(helpIntent, 9);
                }
            }
        });
        privacyButton = findViewById(R.id.privacyPolicyBtn);
        privacyButton.setOnClickListener(v -> openPrivacyPolicy(v));
        blurImageView = findViewById(R.id.imgBgBlur2);
        blurImageView.setVisibility(View.GONE);
        onResumeNewButton = findViewById(R.id.onResumeNewBtn);
        resumeButton = findViewById(R.id.resumeBtn);
        startButton = new ImageButton(this);
        startButton.setImageResource(R.drawable.play);
        startButton.setBackgroundColor(Color.TRANSPARENT);
        gameView.addView(startButton);
        startButton.setVisibility(View.INVISIBLE);
        Bitmap playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play);
        // Centred horizontally, nudged 15dp left, and placed 130dp plus its own height above the
        // bottom.
        startButton.setX(screenWidth / 2 - playBitmap.getWidth() / 2 - density * 15.0F);
        startButton.setY(screenHeight - playBitmap.getHeight() - density * 130.0F);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewGame();
            }
        });
        newGameButton = new ImageButton(this);
        newGameButton.setImageResource(R.drawable.newgame);
        newGameButton.setBackgroundColor(Color.TRANSPARENT);
        gameView.addView(newGameButton);
        Bitmap newGameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newgame);
        newGameButton.setX(screenWidth / 2 - newGameBitmap.getWidth() / 2 - density * 10.0F);
        newGameButton.setY(screenHeight - newGameBitmap.getHeight() - density * 135.0F);
        newGameButton.setVisibility(View.INVISIBLE);
        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
                restartGame();
            }
        });
        okButton = findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK acts once per deal: okClicked blocks double taps until startNewRound clears
                // it.
                if (gameState == 2 && !okClicked) {
                    okClicked = true;
                    // The arranged order becomes the human's groups unless auto arrange or the
                    // rearrange flag already set them.
                    if (!shouldRearrange && !autoPlayActive) {
                        downPlayer.updateHand(downCards);
                    }
                    undoSnapshot.clear();
                    undoButton.setAlpha(0.0F);
                    topContainer.animate().alpha(0.0F).setDuration(fadeDuration);
                    nativeAdManager.hide();
                    // The panel fades for fadeDuration, then play starts from nextPlayer as
                    // startNewRound set it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topContainer.setVisibility(View.INVISIBLE);
                            advanceTurn();
                        }
                    }, fadeDuration);
                }
            }
        });
        tapToPlayView = findViewById(R.id.tapToPlay);
        tapToPlayButton = new ImageButton(this);
        tapToPlayButton.setImageResource(R.drawable.play);
        tapToPlayButton.setBackgroundColor(Color.TRANSPARENT);
        tapToPlayButton.setAlpha(0.0F);
        gameView.addView(tapToPlayButton);
        Bitmap tapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play);
        tapToPlayButton.setX(screenWidth / 2 - tapBitmap.getWidth() / 2 - density * 10.0F);
        tapToPlayButton.setY(screenHeight - tapBitmap.getHeight() - density * 2.0F);
        tapToPlayButton.setVisibility(View.INVISIBLE);
        tapToPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameState == 6) {
                    System.out.println("Debug1000 setOnClickListener");
                    // Moving to 7 before the set moves keeps a second tap from playing it twice.
                    gameState = 7;
                    moveDownSet(moveDuration);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        scoreButton = findViewById(R.id.scoreBtn);
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the result screen outside the round flow; scoreButtonClicked keeps
                // showResult and onRoundEnd from treating it as a round end.
                if (gameState != 2 && !actionPending) {
                    actionPending = true;
                    scoreButtonClicked = true;
                    showResult(resultDelay);
                }
            }
        });
        ImageView arrangeTop = findViewById(R.id.arrangeTop);
        LinearLayout adContainer = findViewById(R.id.adContainer);
        arrowImage = new ImageView(this);
        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
        arrowImage.setImageBitmap(arrowBitmap);
        gameView.addView(arrowImage);
        arrowImage.setX(screenWidth / 2 - arrowBitmap.getWidth() / 2);
        arrowImage.setY(screenHeight / 2 - arrowBitmap.getHeight() / 2 - density * 28.0F);
        arrowImage.setVisibility(View.INVISIBLE);
        leftPlayer.position = 0;
        downPlayer.position = 1;
        rightPlayer.position = 2;
        topPlayer.position = 3;
        loadSettings();
        assignPlayerLevels();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        // With a saved game, the resume and new buttons appear after 200 ms, preceded by the rate
        // screen if the app is unrated and easy, medium and hard wins together reach 3; otherwise
        // the start button appears.
        if (preferences.getBoolean("isResumeAvailable", false)) {
            final boolean isRated = preferences.getBoolean("isRated", false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int totalWins = easyWins + hardWins + mediumWins;
                    if (!isRated && totalWins >= 3) {
                        showLoading();
                        Intent rateIntent = new Intent(MainActivity.this, RateActivity.class);
                        startActivityForResult(rateIntent, 6);
                    }
                    showBackgroundBlur();
                    resumeButton.setVisibility(View.VISIBLE);
                    onResumeNewButton.setVisibility(View.VISIBLE);
                }
            }, 200L);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBackgroundBlur();
                    startButton.setVisibility(View.VISIBLE);
                }
            }, 200L);
        }
        SoundPlayer.loadSounds(this);
        loadStatistics();
        loadPromoSettings();
        nativeAdManager = new NativeAdManager(this);
        nativeAdManager.setup((int) (screenHeight / 2.8), screenHeight);
        // The enter preferences that savePromoSettings writes supply the native ad settings, with
        // defaults for a first launch: method 0, 2 views, 60 000 ms and height 720.
        preferences = getSharedPreferences("enter", Context.MODE_PRIVATE);
        nativeAdManager.refreshMethod = preferences.getInt("nativeAdRefreshMethod", 0);
        nativeAdManager.minViewCount = preferences.getInt("nativeAdMinViewCountToRefresh", 2);
        nativeAdManager.minViewDuration = preferences.getLong("nativeAdMinViewDurationToRefresh", 60000L);
        nativeAdManager.minHeight = preferences.getInt("minHeightToDisplayNativeAdMediaView", 720);
        isPromoAdOn = preferences.getBoolean("isPromoAdOn", false);
        promoAppName = preferences.getString("promoAppName", promoAppName);
        promoAppPackageName = preferences.getString("newGamePackageName", promoAppPackageName);
        nativeAdManager.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Debug1000 onDestroy");
        // Drops handler work and frees the native ad.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (nativeAdManager != null) nativeAdManager.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("Debug1001 onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Debug1001 onResume");
    }

    public void onResumeNewBtnClicked(View v) {
        resumeButton.setVisibility(View.INVISIBLE);
        onResumeNewButton.setVisibility(View.INVISIBLE);
        startNewGame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("Debug1001 onStart");
        // Registers the network receiver and lets sounds and interstitials run again.
        registerNetworkReceiver();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Saves the game on every stop, so leaving the app keeps a game to resume; the receiver is
        // unregistered and isStopped set.
        saveGame();
        if (networkReceiver != null) unregisterReceiver(networkReceiver);
        isStopped = true;
        System.out.println("Debug1001 onStop");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches on the table. In state 9 with manual taking, lifting a finger collects
        // the set after turnDelay, or marks it pending while another screen is open. In state 2 it
        // drags hand cards; the wide layout shifts hit areas by the fan offsets and skips the lift
        // and the 2dp threshold. Every event is consumed.
        int state = gameState;
        if (isWideLayout) {
            if (state == 9 && !autoCardTaking) {
                if (actionPending) {
                    gameState = 10;
                    pendingRoundAction = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    gameState = 10;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            collectSet();
                        }
                    }, turnDelay);
                }
            }
            if (gameState == 2) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();
                    // Every card is tested and the last hit wins, which is the card drawn on top
                    // where they overlap. Each card's touchable width is cardSpacing and the last
                    // one's cardWidth: with cardWidth 100 and cardSpacing 60, a card at x 40 takes
                    // touches in (40, 100).
                    for (int i = 0; i < downCards.size(); i++) {
                        int hiddenWidth = cardWidth - cardSpacing;
                        if (i == downCards.size() - 1) {
                            hiddenWidth = 0;
                        }
                        int touchShift = (int) getCardTouchOffset(i);
                        // Only touches in the bottom band one card high can pick a card.
                        if (touchY >= screenHeight - cardHeight) {
                            PlayingCard card = downCards.get(i);
                            float x = touchX;
                            float cardX = card.getX();
                            float shift = touchShift;
                            if (x > cardX + shift && x < card.getX() + shift + cardWidth - hiddenWidth) {
                                draggedCard = card;
                                dragOffsetX = card.getTranslationX() - x;
                                dragOffsetY = draggedCard.getTranslationY() - touchY;
                            }
                        }
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    float y = event.getY();
                    ImageView view = draggedCard;
                    if (view != null) {
                        view.bringToFront();
                        draggedCard.setTranslationX(x + dragOffsetX);
                        draggedCard.setTranslationY(y + dragOffsetY);
                        reorderHandCard(draggedCard);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP && draggedCard != null) {
                    draggedCard = null;
                    realignHandCards();
                }
            }
        } else {
            if (state == 9 && !autoCardTaking) {
                if (actionPending) {
                    gameState = 10;
                    pendingRoundAction = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    gameState = 10;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            collectSet();
                        }
                    }, turnDelay);
                }
            }
            if (gameState == 2) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();
                    for (int i = 0; i < downCards.size(); i++) {
                        int hiddenWidth = cardWidth - cardSpacing;
                        if (i == downCards.size() - 1) {
                            hiddenWidth = 0;
                        }
                        if (touchY >= screenHeight - cardHeight) {
                            PlayingCard card = downCards.get(i);
                            float x = touchX;
                            if (x > card.getX() && x < card.getX() + cardWidth - hiddenWidth) {
                                draggedCard = card;
                                card.bringToFront();
                                // The picked card is lifted downCardRise dp to show it is held.
                                float raisedY = draggedCard.getY() - downCardRise * density;
                                draggedCard.setTranslationY(raisedY);
                                dragOffsetX = draggedCard.getTranslationX() - x;
                                float translationY = draggedCard.getTranslationY();
                                float y = touchY;
                                dragOffsetY = translationY - y;
                                lastTouchX = x;
                                lastTouchY = y;
                            }
                        }
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    float y = event.getY();
                    // Changes under 2dp in both axes are ignored; at density 3 the card follows
                    // only after a 6 px change.
                    if (draggedCard != null
                            && Math.max(Math.abs(lastTouchX - x), Math.abs(lastTouchY - y)) >= density * 2.0F) {
                        lastTouchX = x;
                        lastTouchY = y;
                        draggedCard.setTranslationX(x + dragOffsetX);
                        draggedCard.setTranslationY(y + dragOffsetY);
                        reorderHandCard(draggedCard);
                    }
                }
                // Release drops the card into the slot order reorderHandCard built.
                if (event.getAction() == MotionEvent.ACTION_UP && draggedCard != null) {
                    draggedCard = null;
                    realignHandCards();
                }
            }
        }
        return true;
    }

    void loadSettings() {
        // Reads settings with defaults: sound, vibration and automatic taking on, auto arrange
        // off, length 1000, level 1.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        soundOn = preferences.getBoolean("isSoundOn", true);
        vibrateOn = preferences.getBoolean("isVibrateOn", true);
        autoCardTaking = preferences.getBoolean("isAutoCardTakingOn", true);
        autoArrange = preferences.getBoolean("isAutoArrangeOn", false);
        gameLength = preferences.getInt("gameLength", 1000);
        gameLevel = preferences.getInt("gameLevel", 1);

        if (autoArrange && gameLevel == 0) {
            autoButton.setVisibility(View.VISIBLE);
        } else {
            autoButton.setVisibility(View.INVISIBLE);
        }
        System.out.println("Debug1000 getSettingValue:" + soundOn + " " + vibrateOn);
    }

    void finishTurn() {
        if (exitRequested) return;
        // Counts the finished set; after the fourth the round ends, otherwise the set winner,
        // already in nextPlayer, leads the next set.
        if (++setsCompleted == 4) {
            endGame();
            return;
        }
        cardsPlayedInRound = 0;
        advanceTurn();
    }

    public void promoAdBtnClicked(View view) {
        // Opens the promoted app when installed, else its store page, falling back to the web page
        // when no app handles the market scheme.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(promoAppPackageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            Uri uri = Uri.parse("market://details?id=" + promoAppPackageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                String url = "http://play.google.com/store/apps/details?id=" + promoAppPackageName;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    void loadStatistics() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

        gamesPlayed = preferences.getInt("noOfGamePlayed", 0);
        winCount = preferences.getInt("noOfWin", 0);
        loseCount = preferences.getInt("noOfLose", 0);
        easyWins = preferences.getInt("noOfEasyWin", 0);
        mediumWins = preferences.getInt("noOfMediumWin", 0);
        hardWins = preferences.getInt("noOfHardWin", 0);
        advancedWins = preferences.getInt("noOfAdvancedWin", 0);
        easyLosses = preferences.getInt("noOfEasyLose", 0);
        mediumLosses = preferences.getInt("noOfMediumLose", 0);
        hardLosses = preferences.getInt("noOfHardLose", 0);
        advancedLosses = preferences.getInt("noOfAdvancedLose", 0);
    }

    void dealAfterDelay() {
        startNewRound();
    }

    void loadPromoSettings() {
        Log.i("GameDebug", "getValueFromSharePreference");
        // Loads the last saved promo values so the promo can show before any fetch completes.
        SharedPreferences prefs = getSharedPreferences("enter", Context.MODE_PRIVATE);
        isPromoAdOn = prefs.getBoolean("isPromoAdOn", false);
        promoAppName = prefs.getString("promoAppName", promoAppName);
        promoAppPackageName = prefs.getString("promoAppPackageName", promoAppPackageName);

        showPromoAd();
    }

    /**
     * Gives the seat with the lowest total the hand with the highest potential. Lowest is checked
     * down, right, left, top, and ties on potential go to the first seat tested, so with down
     * lowest and left and top equally best, left's hand goes to down. Nothing moves when the
     * lowest seat already holds the strict best. Level 0 compares bestPotential, other levels
     * bestTotal.
     */
    void giveBestHandToLowest() {
        int downPotential;
        int leftPotential;
        int topPotential;
        int rightPotential;
        if (gameLevel == 0) {
            downPotential = downPlayer.bestPotential;
            leftPotential = leftPlayer.bestPotential;
            topPotential = topPlayer.bestPotential;
            rightPotential = rightPlayer.bestPotential;
        } else {
            downPotential = downPlayer.bestTotal;
            leftPotential = leftPlayer.bestTotal;
            topPotential = topPlayer.bestTotal;
            rightPotential = rightPlayer.bestTotal;
        }
        int downScore = downPlayer.finalScore;
        int leftScore = leftPlayer.finalScore;
        if (downScore <= leftScore && downScore <= rightPlayer.finalScore && downScore <= topPlayer.finalScore) {
            if (leftPotential >= downPotential && leftPotential >= rightPotential && leftPotential >= topPotential) {
                // Only the list references are exchanged; the card views move when animateHands
                // runs later in startNewRound.
                ArrayList<PlayingCard> temp = leftCards;
                leftCards = downCards;
                downCards = temp;
            } else if (rightPotential >= leftPotential && rightPotential >= downPotential && rightPotential >= topPotential) {
                ArrayList<PlayingCard> temp = rightCards;
                rightCards = downCards;
                downCards = temp;
            } else if (topPotential >= leftPotential && topPotential >= downPotential && topPotential >= rightPotential) {
                ArrayList<PlayingCard> temp = topCards;
                topCards = downCards;
                downCards = temp;
            }
        } else {
            int rightScore = rightPlayer.finalScore;
            if (rightScore <= leftScore && rightScore <= downScore && rightScore <= topPlayer.finalScore) {
                if (leftPotential >= downPotential && leftPotential >= rightPotential && leftPotential >= topPotential) {
                    ArrayList<PlayingCard> temp = leftCards;
                    leftCards = rightCards;
                    rightCards = temp;
                } else if (topPotential >= leftPotential && topPotential >= downPotential && topPotential >= rightPotential) {
                    ArrayList<PlayingCard> temp = topCards;
                    topCards = rightCards;
                    rightCards = temp;
                } else if (downPotential >= leftPotential && downPotential >= rightPotential && downPotential >= topPotential) {
                    ArrayList<PlayingCard> temp = downCards;
                    downCards = rightCards;
                    rightCards = temp;
                }
            } else if (leftScore <= downScore && leftScore <= rightScore && leftScore <= topPlayer.finalScore) {
                if (rightPotential >= leftPotential && rightPotential >= downPotential && rightPotential >= topPotential) {
                    ArrayList<PlayingCard> temp = rightCards;
                    rightCards = leftCards;
                    leftCards = temp;
                } else if (topPotential >= leftPotential && topPotential >= downPotential && topPotential >= rightPotential) {
                    ArrayList<PlayingCard> temp = topCards;
                    topCards = leftCards;
                    leftCards = temp;
                } else if (downPotential >= leftPotential && downPotential >= rightPotential && downPotential >= topPotential) {
                    ArrayList<PlayingCard> temp = downCards;
                    downCards = leftCards;
                    leftCards = temp;
                }
            } else {
                int topScore = topPlayer.finalScore;
                if (topScore <= leftScore && topScore <= downScore && topScore <= rightScore) {
                    if (leftPotential >= downPotential && leftPotential >= rightPotential && leftPotential >= topPotential) {
                        ArrayList<PlayingCard> temp = leftCards;
                        leftCards = topCards;
                        topCards = temp;
                    } else if (rightPotential >= leftPotential && rightPotential >= downPotential && rightPotential >= topPotential) {
                        ArrayList<PlayingCard> temp = rightCards;
                        rightCards = topCards;
                        topCards = temp;
                    } else if (downPotential >= leftPotential && downPotential >= rightPotential && downPotential >= topPotential) {
                        ArrayList<PlayingCard> temp = downCards;
                        downCards = topCards;
                        topCards = temp;
                    }
                }
            }
        }
    }

    public void resumeBtnClicked(View view) {
        resumeButton.setVisibility(View.INVISIBLE);
        onResumeNewButton.setVisibility(View.INVISIBLE);
        resumeGame();
    }

    /**
     * Rebuilds the saved game from preferences, but only when isResumeAvailable is set. Each saved
     * card is stored as its faceImage and found again with deckCards.get(faceImage - 1). That lookup
     * only holds while deckCards is still in buildDeck order, where faceImage i sits at index i - 1.
     * So restoreGame must run before anything shuffles or reorders the deck.
     */
    public void restoreGame() {
        // Returns at once when no saved game is marked, leaving the table empty.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (!preferences.getBoolean("isResumeAvailable", false)) {
            return;
        }
        leftPlayer.loadState("leftPlayer", deckCards);
        downPlayer.loadState("downPlayer", deckCards);
        rightPlayer.loadState("rightPlayer", deckCards);
        topPlayer.loadState("topPlayer", deckCards);
        roundNo = preferences.getInt("roundNo", 0);
        gameState = preferences.getInt("gameState", 0);
        firstPlayer = preferences.getInt("firstPlayingPlayer", 0);
        cardsPlayedInRound = preferences.getInt("noOfPlayerPlayed", 0);
        setsCompleted = preferences.getInt("noOfSetComplete", 0);
        leadPlayer = preferences.getInt("currentLeadGainer", 0);
        nextPlayer = preferences.getInt("nextPlayer", 0);
        isNewGameStarting = preferences.getBoolean("isNewGameStarted", false);
        int resultSize = preferences.getInt("resultSize", 0);
        for (int i = 0; i < resultSize; i++) {
            resultList.add(preferences.getString("result" + String.valueOf(i), "0"));
        }
        int leftSize = preferences.getInt("leftCardsSize", 0);
        for (int i = 0; i < leftSize; i++) {
            // A stored faceImage of n maps to deck index n - 1.
            int cardIndex = preferences.getInt("leftCard" + String.valueOf(i), 0) - 1;
            leftCards.add(deckCards.get(cardIndex));
        }
        int downSize = preferences.getInt("downCardsSize", 0);
        for (int i = 0; i < downSize; i++) {
            int cardIndex = preferences.getInt("downCard" + String.valueOf(i), 0) - 1;
            downCards.add(deckCards.get(cardIndex));
        }
        int rightSize = preferences.getInt("rightCardsSize", 0);
        for (int i = 0; i < rightSize; i++) {
            int cardIndex = preferences.getInt("rightCard" + String.valueOf(i), 0) - 1;
            rightCards.add(deckCards.get(cardIndex));
        }
        int topSize = preferences.getInt("topCardsSize", 0);
        for (int i = 0; i < topSize; i++) {
            int cardIndex = preferences.getInt("topCard" + String.valueOf(i), 0) - 1;
            topCards.add(deckCards.get(cardIndex));
        }
        int middleSize = preferences.getInt("middleCardsSize", 0);
        for (int i = 0; i < middleSize; i++) {
            int cardIndex = preferences.getInt("middleCard" + String.valueOf(i), 0) - 1;
            middleCards.add(deckCards.get(cardIndex));
        }
        // After the round's fourth set the index would run past the four groups, so group 0 is
        // used.
        if (setsCompleted < 4) {
            leftSet = leftPlayer.cardGroups.get(setsCompleted);
            downSet = downPlayer.cardGroups.get(setsCompleted);
            rightSet = rightPlayer.cardGroups.get(setsCompleted);
            topSet = topPlayer.cardGroups.get(setsCompleted);
        } else {
            leftSet = leftPlayer.cardGroups.get(0);
            downSet = downPlayer.cardGroups.get(0);
            rightSet = rightPlayer.cardGroups.get(0);
            topSet = topPlayer.cardGroups.get(0);
        }
    }

    void giveBestHandToDown() {
        // Swaps the human's hand with the seat whose bestPotential is highest, checking left,
        // right, top and giving ties to the earlier one; if the human's own value is strictly
        // highest nothing changes.
        int downPotential = downPlayer.bestPotential;
        int leftPotential = leftPlayer.bestPotential;
        int topPotential = topPlayer.bestPotential;
        int rightPotential = rightPlayer.bestPotential;
        System.out.println("DebugNEW: cardGroupSetValue:" + downPotential + " " + leftPotential + " " + topPotential + " " + rightPotential);
        if (leftPotential >= downPotential && leftPotential >= rightPotential && leftPotential >= topPotential) {
            ArrayList<PlayingCard> temp = downCards;
            downCards = leftCards;
            leftCards = temp;
        } else if (rightPotential >= downPotential && rightPotential >= leftPotential && rightPotential >= topPotential) {
            ArrayList<PlayingCard> temp = downCards;
            downCards = rightCards;
            rightCards = temp;
        } else if (topPotential >= downPotential && topPotential >= leftPotential && topPotential >= rightPotential) {
            ArrayList<PlayingCard> temp = downCards;
            downCards = topCards;
            topCards = temp;
        }
    }

    public void sortClicked(View view) {
        // Alternates rank and suit sorting, only while arranging. The first sort saves the order
        // for undo, and after a drag the next sort is by rank again.
        if (gameState != 2) {
            return;
        }
        autoPlayActive = false;
        if (undoSnapshot.size() == 0) {
            for (int i = 0; i < downCards.size(); i++) {
                undoSnapshot.add(downCards.get(i));
            }
            undoButton.animate().alpha(1.0F).setDuration(300L);
        }
        if (sortState != 0 && sortState != 2) {
            if (sortState == 1) {
                cardShuffler.sortBySuit(downCards);
                sortState = 2;
                animateHands(1, sortDuration);
            }
        } else {
            cardShuffler.sortByRank(downCards);
            sortState = 1;
            animateHands(1, sortDuration);
        }
    }

    void hideLoading() {
        // Fades the overlay out and sets it GONE 20 ms after the fade ends.
        blurImageView.animate().alpha(0).setDuration(fadeShortDuration);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blurImageView.setVisibility(View.GONE);
            }
        }, fadeShortDuration + 20);
    }

    void swapDownHandForLeader() {
        // Gives the human the hand of the seat with the highest total when that hand's potential
        // is higher. The leader is sought in the order left, right, top; if the human leads
        // outright nothing happens.
        int downPotential = downPlayer.bestPotential;
        int leftPotential = leftPlayer.bestPotential;
        int topPotential = topPlayer.bestPotential;
        int rightPotential = rightPlayer.bestPotential;
        int leftScore = leftPlayer.finalScore;
        int downScore = downPlayer.finalScore;

        if (leftScore >= downScore && leftScore >= rightPlayer.finalScore && leftScore >= topPlayer.finalScore) {
            if (downPotential < leftPotential) {
                ArrayList<PlayingCard> temp = downCards;
                downCards = leftCards;
                leftCards = temp;
            }
        } else {
            int rightScore = rightPlayer.finalScore;
            if (rightScore >= downScore && rightScore >= leftScore && rightScore >= topPlayer.finalScore) {
                if (downPotential < rightPotential) {
                    ArrayList<PlayingCard> temp = downCards;
                    downCards = rightCards;
                    rightCards = temp;
                }
            } else {
                int topScore = topPlayer.finalScore;
                if (topScore >= downScore && topScore >= leftScore && topScore >= rightScore && downPotential < topPotential) {
                    ArrayList<PlayingCard> temp = downCards;
                    downCards = topCards;
                    topCards = temp;
                }
            }
        }
    }

    void fadeHintOut() {
        if (gamesPlayed > 0) {
            return;
        }
        tapToPlayView.animate().alpha(0.0F).setDuration(200L);
    }

    void swapDownHandRandom() {
        // Picks left, right or top with equal chance and swaps hands only if that seat's potential
        // is higher than the human's.
        int i = new Random().nextInt(3);
        int downPotential = downPlayer.bestPotential;
        int leftPotential = leftPlayer.bestPotential;
        int topPotential = topPlayer.bestPotential;
        int rightPotential = rightPlayer.bestPotential;
        if (i == 0) {
            if (downPotential < leftPotential) {
                ArrayList<PlayingCard> temp = downCards;
                downCards = leftCards;
                leftCards = temp;
            }
        } else if (i == 1) {
            if (downPotential < rightPotential) {
                ArrayList<PlayingCard> temp = downCards;
                downCards = rightCards;
                rightCards = temp;
            }
        } else if (i == 2 && downPotential < topPotential) {
            ArrayList<PlayingCard> temp = downCards;
            downCards = topCards;
            topCards = temp;
        }
    }

    public void undoBtnClicked(View view) {
        // Restores the order saved before the first sort or auto arrange. The size test rejects an
        // empty snapshot against a non-empty hand, so nothing happens when no snapshot exists.
        if (undoSnapshot.size() == downCards.size()) {
            autoPlayActive = false;
            downCards.clear();
            for (int i = 0; i < undoSnapshot.size(); i++) {
                downCards.add(undoSnapshot.get(i));
            }
            animateHands(1, sortDuration);
            undoSnapshot.clear();
            undoButton.setAlpha(0.0F);
        }
    }

    /**
     * Creates the 52 card views once, with faceImage 1..52 in this order. restoreGame relies on that
     * order. The pivot is the bottom centre, so rotation fans cards from their base.
     */
    void buildDeck() {
        for (int i = 1; i <= 52; i++) {
            int cardValue = 5;
            // Cards 9 to 13 of each suit are worth 10 and the rest 5, so a suit totals 8 × 5 + 5 ×
            // 10 = 90 and the deck 360, the points shared out in each round.
            if (i <= 13 && i >= 9 ||
                    i <= 26 && i >= 22 ||
                    i <= 39 && i >= 35 ||
                    i <= 52 && i >= 48) {
                cardValue = 10;
            }
            // slot is 0..12 within the suit. For example, i = 22 gives 8 with value 10.
            int slot = ((i - 1) % 13);
            PlayingCard iv = new PlayingCard(this);
            iv.setPivotX(cardWidth / 2);
            iv.setPivotY(cardHeight);
            iv.setCard(i, cardValue, slot, 1);
            gameView.addView(iv);
            iv.setX(screenWidth / 2 - cardWidth / 2);
            iv.setY(screenHeight / 2 - cardHeight / 2 - cardRaiseY * density / 2);
            deckCards.add(iv);
            iv.setVisibility(View.INVISIBLE);
        }
    }

    void showMenuButtons() {
        // Shows the menu for a started game: auto only at easy level with auto arrange on, score
        // once a round has results, and start hidden.
        settingsButton.setVisibility(View.VISIBLE);
        newButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        rateButton.setVisibility(View.VISIBLE);
        if (autoArrange && gameLevel == 0) {
            autoButton.setVisibility(View.VISIBLE);
        } else {
            autoButton.setVisibility(View.INVISIBLE);
        }
        sortButton.setVisibility(View.VISIBLE);
        if (resultList.size() > 0) {
            scoreButton.setVisibility(View.VISIBLE);
        }
        startButton.setVisibility(View.INVISIBLE);
    }

    void hideCardsOffscreen() {
        // Shows the menu like showMenuButtons, without sort and auto, and pushes every card off
        // the right edge so resumeGame can place only those in use.
        settingsButton.setVisibility(View.VISIBLE);
        newButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        rateButton.setVisibility(View.VISIBLE);
        if (resultList.size() > 0) {
            scoreButton.setVisibility(View.VISIBLE);
        }
        startButton.setVisibility(View.INVISIBLE);

        for (int i = 0; i < deckCards.size(); i++) {
            deckCards.get(i).setTranslationX(screenWidth);
        }
    }

    void savePromoSettings() {
        // Persists remote config values in the enter preferences that onCreate and
        // loadPromoSettings read.
        SharedPreferences.Editor editor = getSharedPreferences("enter", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPromoAdOn", isPromoAdOn);
        editor.putString("promoAppName", promoAppName);
        editor.putString("promoAppPackageName", promoAppPackageName);
        editor.putInt("nativeAdRefreshMethod", nativeAdRefreshMethod);
        editor.putInt("nativeAdMinViewCountToRefresh", nativeAdMinViewCount);
        editor.putLong("nativeAdMinViewDurationToRefresh", nativeAdMinViewDuration);
        editor.putInt("minHeightToDisplayNativeAdMediaView", minHeightForNativeAd);
        editor.commit();
    }

    void startNewRound() {
        // Deals a round. The opening seat rotates: firstPlayer starts at 2 in a new activity, so
        // rounds open with right, top, left, down and then repeat.
        nextPlayer = firstPlayer;
        firstPlayer = nextPlayer + 1;
        if (firstPlayer > 3) {
            firstPlayer = 0;
        }

        setsCompleted = 0;
        cardsPlayedInRound = 0;

        leftPlayer.resetRoundScore();
        downPlayer.resetRoundScore();
        rightPlayer.resetRoundScore();
        topPlayer.resetRoundScore();

        // The shuffle depends on roundNo through variant; distributeCards then deals all 52 cards.
        cardShuffler.variant = roundNo;
        cardShuffler.shuffle(deckCards);
        gameState = 1;
        distributeCards();
        System.out.println("Debug1000:After distributeCards");

        // Every hand is sorted and its best play computed before controlGameLevel, whose swaps
        // read the potentials this produces.
        cardShuffler.sortByRank(downCards);
        downPlayer.computeBestPlay(downCards, gameLevel);

        cardShuffler.sortByRank(topCards);
        topPlayer.computeBestPlay(topCards, gameLevel);

        cardShuffler.sortByRank(leftCards);
        leftPlayer.computeBestPlay(leftCards, gameLevel);

        cardShuffler.sortByRank(rightCards);
        rightPlayer.computeBestPlay(rightCards, gameLevel);

        System.out.println("Debug1000:Before controlGameLevel");
        controlGameLevel();
        System.out.println("Debug1000:After controlGameLevel");
        // The human gets the possibly swapped hand in random order to arrange, and the opponents'
        // best plays are computed again for the lists they hold after any swap.
        Collections.shuffle(downCards);
        if (shouldRearrange) {
            cardShuffler.sortByRank(downCards);
            downPlayer.computeBestPlay(downCards, gameLevel);
        }

        cardShuffler.sortByRank(topCards);
        topPlayer.computeBestPlay(topCards, gameLevel);

        cardShuffler.sortByRank(leftCards);
        leftPlayer.computeBestPlay(leftCards, gameLevel);

        cardShuffler.sortByRank(rightCards);
        rightPlayer.computeBestPlay(rightCards, gameLevel);

        animateHands(1, dealDuration);
        animateHands(3, dealDuration);
        animateHands(0, dealDuration);
        animateHands(2, dealDuration);

        System.out.println("Debug1000:After rearrangeCardPosition");

        playSound(3);

        // The native ad shows shortly after the deal starts; the panel and state 2 follow after
        // dealDuration + 300 ms, and OK works again from then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nativeAdManager.show();
            }
        }, fadeDuration + 10);

        if (gamesPlayed == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A loading dialog left from a new-game request is closed here.
                    Dialog dialog = loadingDialog;
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    gameState = 2;
                    topContainer.setVisibility(View.VISIBLE);
                    okClicked = false;
                    FirebaseInAppMessaging.getInstance().triggerEvent("promo_ad_display");
                    topContainer.animate().alpha(1).setDuration(fadeDuration);
                }
            }, dealDuration + 300);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = loadingDialog;
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    gameState = 2;
                    topContainer.setVisibility(View.VISIBLE);
                    okClicked = false;
                    FirebaseInAppMessaging.getInstance().triggerEvent("promo_ad_display");
                    topContainer.animate().alpha(1).setDuration(fadeDuration);
                }
            }, dealDuration + 300);
        }
    }

    void showPromoAd() {
        // Hides the promo, then shows it only on screens at least 560dp wide, when it is enabled
        // and the promoted app is not installed. Names longer than 13 characters use 14sp text
        // instead of 19sp.
        TextView promoAdText = findViewById(R.id.promoAdText);
        promoAdText.setVisibility(View.INVISIBLE);
        this.findViewById(R.id.promoAdBtn).setVisibility(View.INVISIBLE);

        if (screenWidth < density * 560) return;

        if (getPackageManager().getLaunchIntentForPackage(promoAppPackageName) == null && isPromoAdOn) {
            this.findViewById(R.id.promoAdBtn).setVisibility(View.VISIBLE);
            promoAdText.setVisibility(View.VISIBLE);
            if (promoAppName.length() > 13) promoAdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else promoAdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            promoAdText.setText(promoAppName);
        }
    }

    void layoutCards() {
        // Sizes cards and sets the seat points and hand spacing. handStartX is still 0 on the call
        // from onCreate, so the first test is screenWidth > 13 × cardWidth; then the narrow layout
        // lays cards edge to edge, and width 1920 with card 120 gives handStartX 180. Otherwise
        // cards overlap between 20dp margins: width 1080, card 150 and density 3 give cardSpacing
        // (1080 - 150 - 120) / 12 = 67.
        if (isTablet(this)) {
            cardWidth = (int) (93 * density);
            cardHeight = (int) (density * 125);
        } else {
            Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.c1);
            cardWidth = b1.getWidth();
            cardHeight = b1.getHeight();
        }
        initPlayerViews();
        initCardViews();

        leftX = (int) (75 * density - cardWidth / 2);
        leftY = (int) (screenHeight / 2 - cardHeight / 2 - density * 45);
        rightX = (int) (screenWidth - 40 * density - cardWidth);
        rightY = (int) (screenHeight / 2 - cardHeight / 2 - 45 * density);
        topX = screenWidth / 2 - cardWidth / 2;
        topY = (int) (density * 20 - cardHeight / 2);

        if (screenWidth > cardWidth * 13 + handStartX * 2) {
            if (isWideLayout) {
                handStartX = screenWidth / 9;
                cardSpacing = (screenWidth - cardWidth - handStartX * 2) / 12;
            } else {
                cardSpacing = cardWidth;
                handStartX = (screenWidth - cardWidth * 13) / 2;
            }
            sideMargin = cardWidth;
            sideMargin = (screenWidth - cardWidth * 13) / 2;
            cornerInset = screenWidth / 9;
            int spacing = (screenWidth - cardWidth - handStartX * 2) / 12;
        } else {
            if (isWideLayout) {
                if (screenWidth > 1200) {
                    handStartX = (screenWidth - 996) / 2;
                    cardSpacing = (screenWidth - cardWidth - handStartX * 2) / 12;
                } else {
                    handStartX = screenWidth / 9;
                    cardSpacing = (screenWidth - cardWidth - handStartX * 2) / 12;
                }
            } else {
                handStartX = (int) (density * 20);
                cardSpacing = (screenWidth - cardWidth - handStartX * 2) / 12;
            }
            sideMargin = screenWidth / 9;
            int spacing = (screenWidth - cardWidth - sideMargin * 2) / 12;
            cornerInset = cardHeight / 3;
            int verticalSpacing = (screenHeight - cardHeight - cardWidth / 2 - cornerInset * 2) / 12;
        }
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
    }

    void endGame() {
        // Ends a round: records round scores, adds them to totals, enters state 11 with
        // actionPending set and opens the result screen. If play goes on, an interstitial is
        // queued for onRoundEnd; if a seat reached gameLength, onGameOver follows after
        // resultDelay + 20 ms with the human's place, 3 for first.
        resultList.add(String.valueOf(downPlayer.roundScore));
        resultList.add(String.valueOf(leftPlayer.roundScore));
        resultList.add(String.valueOf(topPlayer.roundScore));
        resultList.add(String.valueOf(rightPlayer.roundScore));

        leftPlayer.finalScore += leftPlayer.roundScore;
        downPlayer.finalScore += downPlayer.roundScore;
        rightPlayer.finalScore += rightPlayer.roundScore;
        topPlayer.finalScore += topPlayer.roundScore;

        gameState = 11;
        actionPending = true;
        showResult(resultDelay);

        if (leftPlayer.finalScore < gameLength && downPlayer.finalScore < gameLength
                && rightPlayer.finalScore < gameLength && topPlayer.finalScore < gameLength) {
            awaitingAd = true;
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (exitRequested) return;
                    int place = 1;
                    int downScore = downPlayer.finalScore;
                    if (downScore < leftPlayer.finalScore) place = 0;
                    if (downScore >= rightPlayer.finalScore) place++;
                    if (downScore >= topPlayer.finalScore) place++;
                    onGameOver(place);
                }
            }, resultDelay + 20);
        }
    }

    public boolean isTablet(Context context) {
        // Returns false for every context, so layoutCards sizes cards from the c1 drawable.
        return false;
    }

    void onCardSelected(PlayingCard pcv) {}

    float getCardRotation(int index) {
        // Fan tilt of a slot: 2.5° per step away from slot 6, negative to the left; slot 0 gives
        // -15° and slot 12 gives 15°.
        float steps;
        float angle;
        if (index < 6) {
            steps = 6 - index;
            angle = -2.5F;
        } else {
            if (index <= 6) {
                return 0.0F;
            }
            steps = index - 6;
            angle = 2.5F;
        }
        return steps * angle;
    }

    void initPlayerViews() {}

    void initCardViews() {}
}
