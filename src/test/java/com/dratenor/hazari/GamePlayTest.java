/*
 * Drives MainActivity under Robolectric through whole games, then tests the card rules those games
 * rest on by calling the solver, set comparison and shuffler directly. Helpers advance the paused
 * main looper (idle, until), read private fields by reflection, and send fake touches. startGame
 * launches the activity, presses start and waits for state 2. Tests set MainActivity's preferences
 * before launching to choose level, sound, game length or automatic card taking. card, group and
 * hand build cards and groups without dealing, for the rule tests near the end.
 */
package com.dratenor.hazari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dratenor.hazarioffline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

/**
 * Issue 3: a game played from MainActivity's start button (deal, arrange, four sets, deal result,
 * game over, save and resume, sounds), then the rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    /**
     * Moves the paused main looper's clock forward by ms, running every task due in that span, so
     * animations and delayed game steps complete.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static void until(BooleanSupplier done) {
        // Polls up to 600 times at 50 ms, which is 30 s of looper time, then asserts. A state that
        // is never reached fails instead of hanging.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) idle(50);
        assertTrue(done.getAsBoolean());
    }

    /** MainActivity's own preferences (getPreferences(0)). */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Reads a private field declared on c itself. Pass o as null for a static field, as soundPool
     * does.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @SuppressWarnings("unchecked")
    static ArrayList<PlayingCard> cards(MainActivity m, String name) {
        // Checked reflection exceptions are wrapped so this can be called inside lambdas and
        // expressions.
        try { return (ArrayList<PlayingCard>) field(m, MainActivity.class, name); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static SoundPool soundPool() throws Exception { return (SoundPool) field(null, SoundPlayer.class, "soundPool"); }

    static ActivityController<MainActivity> launch(boolean wide) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        // The flag is set before setup() runs create, start and resume, so the activity has it
        // from the beginning.
        c.get().isWideLayout = wide;
        c.setup();
        // Lets work posted during startup run before the test touches the screen.
        idle(300);
        return c;
    }

    /** Launches MainActivity and presses its start button: the deal ends in arranging (state 2). */
    static MainActivity startGame(boolean wide) {
        MainActivity m = launch(wide).get();
        assertEquals(View.VISIBLE, m.startButton.getVisibility());
        m.startButton.performClick();
        until(() -> m.gameState == 2);
        return m;
    }

    static void touch(MainActivity m, int action, float x, float y) {
        // Down time, event time and meta state are all 0. Only the action and coordinates matter
        // here.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        m.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the hand's card at index from to index to, with the finger on the card's visible strip. */
    static void drag(MainActivity m, int from, int to) {
        ArrayList<PlayingCard> down = cards(m, "downCards");
        PlayingCard card = down.get(from);
        // The finger lands 5 px inside the card's left edge (plus getCardTouchOffset in the fanned
        // layout) and 5 px above the bottom of the screen.
        float x = card.getX() + (m.isWideLayout ? m.getCardTouchOffset(from) : 0) + 5, y = m.screenHeight - 5;
        // For example, from 0 to 5 with cardSpacing 40, dx is 5 * 40 + 10 = 210 px. The extra
        // quarter spacing moves the drop past the exact slot offset.
        float dx = (to - from) * m.cardSpacing + m.cardSpacing / 4f;
        touch(m, MotionEvent.ACTION_DOWN, x, y);
        // The drag is sent as two move steps, halfway and then full, before the finger lifts.
        touch(m, MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(m, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(m, MotionEvent.ACTION_UP, x + dx, y);
        idle(300);
        // down is the activity's own list, read again after the drop, so this checks the
        // reordering it made in place.
        assertEquals(to, down.indexOf(card));
    }

    static String ids(Iterable<PlayingCard> list) {
        StringBuilder b = new StringBuilder();
        // Cards are identified by faceImage, so two lists compare equal exactly when they hold the
        // same faces in the same order.
        for (PlayingCard c : list) b.append(c.faceImage).append(',');
        return b.toString();
    }

    /** The four groups in play order, then the fourth group's fourth card. */
    static String groups(HazariSolver s) {
        ArrayList<PlayingCard> l = new ArrayList<>();
        for (CardSlots g : s.cardGroups) l.addAll(Arrays.asList(g.slotOne, g.slotTwo, g.slotThree));
        l.add(s.cardGroups.get(3).slotFour);
        return ids(l);
    }

    static int dealPoints(MainActivity m) {
        // Sum of the four seats' points for the current deal.
        return m.leftPlayer.roundScore + m.downPlayer.roundScore + m.rightPlayer.roundScore + m.topPlayer.roundScore;
    }

    /** Everything a resume must bring back: state, counters, hands, table and the deal's points. */
    static String table(MainActivity m) {
        return m.gameState + "/" + m.setsCompleted + "/" + m.cardsPlayedInRound + " L" + ids(cards(m, "leftCards"))
                + " D" + ids(cards(m, "downCards")) + " R" + ids(cards(m, "rightCards")) + " T" + ids(cards(m, "topCards"))
                + " M" + ids(new LinkedHashSet<>(cards(m, "middleCards"))) + " " + m.leftPlayer.roundScore + ","
                + m.downPlayer.roundScore + "," + m.rightPlayer.roundScore + "," + m.topPlayer.roundScore;
    }

    @Test
    public void newGameDealsAndTheHandIsArrangedByDragSortUndoAutoAndOk() throws Exception {
        // commit writes synchronously, so the values are in place before the activity launches.
        prefs().edit().putInt("gameLevel", 0).putBoolean("isAutoArrangeOn", true).commit();
        MainActivity m = startGame(false);
        SoundPool pool = soundPool();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.s3));
        assertEquals(View.VISIBLE, m.topContainer.getVisibility());
        assertEquals(View.VISIBLE, m.autoButton.getVisibility());
        HashSet<PlayingCard> dealt = new HashSet<>();
        for (String hand : new String[]{"leftCards", "downCards", "rightCards", "topCards"}) {
            assertEquals(13, cards(m, hand).size());
            dealt.addAll(cards(m, hand));
        }
        // Four hands of 13 with 52 distinct cards means the whole deck was dealt with no card
        // twice.
        assertEquals(52, dealt.size());
        // Each opponent's hand is laid out as its solver's four groups, best first.
        HazariSolver[] solvers = {m.leftPlayer, m.rightPlayer, m.topPlayer};
        String[] hands = {"leftCards", "rightCards", "topCards"};
        for (int i = 0; i < 3; i++) {
            assertEquals(groups(solvers[i]), ids(cards(m, hands[i])));
            // Groups are in non-increasing order of moves.
            for (int g = 1; g < 4; g++) assertTrue(solvers[i].cardGroups.get(g - 1).moves >= solvers[i].cardGroups.get(g).moves);
        }

        ArrayList<PlayingCard> down = cards(m, "downCards");
        drag(m, 0, 5);
        // This dragged order is the baseline that each undo must bring back.
        String arranged = ids(down);
        m.sortButton.performClick();
        idle(800);
        // The first sort press orders the hand by slot, high to low.
        for (int i = 1; i < 13; i++) assertTrue(down.get(i - 1).slot >= down.get(i).slot);
        m.sortButton.performClick();
        idle(800);
        // The second press orders by suitGroup and, within a suit, by slot from high to low.
        for (int i = 1; i < 13; i++) {
            PlayingCard a = down.get(i - 1), b = down.get(i);
            assertTrue(a.suitGroup < b.suitGroup || a.suitGroup == b.suitGroup && a.slot > b.slot);
        }
        // A single undo returns to the dragged order, skipping both sort presses, and takes effect
        // without waiting.
        m.undoButton.performClick();
        assertEquals(arranged, ids(down));
        m.autoButton.performClick();
        idle(800);
        // Auto lays the hand out as the human seat's own solver groups.
        assertEquals(groups(m.downPlayer), ids(down));
        m.undoButton.performClick();
        idle(800);
        assertEquals(arranged, ids(down));

        // OK, pressed twice, takes the human's own order once as the four sets to play.
        m.okButton.performClick();
        m.okButton.performClick();
        // Checked straight after the clicks, before any idle, so the stored groups come from the
        // order on screen.
        assertHandOrderKept(m.downPlayer, down);
        idle(500);
        assertEquals(View.INVISIBLE, m.topContainer.getVisibility());
        // The opening deal passes the lead to seat index 3.
        assertEquals(3, m.nextPlayer);
        until(() -> m.gameState == 3);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.s2));

        // The fanned layout drags the same way.
        drag(startGame(true), 2, 8);
    }

    static void assertHandOrderKept(HazariSolver s, ArrayList<PlayingCard> hand) {
        // Each group of three is compared as a set, so any order inside a group passes. The 13th
        // card must be the fourth group's slotFour itself.
        for (int g = 0; g < 4; g++) {
            CardSlots group = s.cardGroups.get(g);
            assertEquals(new HashSet<>(hand.subList(3 * g, 3 * g + 3)),
                    new HashSet<>(Arrays.asList(group.slotOne, group.slotTwo, group.slotThree)));
        }
        assertSame(hand.get(12), s.cardGroups.get(3).slotFour);
    }

    @Test
    public void aDealIsPlayedSetBySetToItsResultAndTheNextSeatLeadsTheNextDeal() throws Exception {
        // Sounds off, so the final assertion can prove nothing was played. Automatic taking off,
        // so each finished set stops at state 9.
        prefs().edit().putBoolean("isSoundOn", false).putBoolean("isAutoCardTakingOn", false).commit();
        MainActivity m = startGame(false);
        m.okButton.performClick();
        HazariSolver[] seats = {m.leftPlayer, m.downPlayer, m.rightPlayer, m.topPlayer};
        // Arrow rotation in degrees, indexed like seats: left 0, down -90, right 180, top 90.
        float[] arrow = {0, -90, 180, 90};
        for (int set = 0; set < 4; set++) {
            // With automatic card taking off, the finished set waits on the table for a touch.
            until(() -> m.gameState == 9);
            assertEquals(set, m.setsCompleted);
            CardSlots[] table = {m.leftSet, m.downSet, m.rightSet, m.topSet};
            // leadPlayer is the winner's index in the seats order.
            int w = m.leadPlayer;
            for (int other = 0; other < 4; other++) {
                if (other == w) continue;
                int cmp = m.compareSets(table[w], table[other]);
                // The winner's set beats every other set, or ties it and was played later (higher
                // playedSerial).
                assertTrue(cmp > 0 || cmp == 0 && seats[w].playedSerial > seats[other].playedSerial);
            }
            assertEquals(View.VISIBLE, m.arrowImage.getVisibility());
            assertEquals(arrow[w], m.arrowImage.getRotation(), 0);
            // A press and release on the table takes the set and lets play continue.
            touch(m, MotionEvent.ACTION_DOWN, 300, 150);
            touch(m, MotionEvent.ACTION_UP, 300, 150);
        }
        until(() -> m.gameState == 11);
        // The deal's points are the card values buildDeck gives: 52 cards worth 360.
        assertEquals(360, dealPoints(m));
        IntentForResult result = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(ResultActivity.class.getName(), result.intent.getComponent().getClassName());
        assertEquals(String.valueOf(m.topPlayer.finalScore), result.intent.getStringExtra("topFinalScore"));
        // The ResultActivity extra lists round scores in the order down, left, top, right.
        assertEquals(Arrays.asList(String.valueOf(m.downPlayer.roundScore), String.valueOf(m.leftPlayer.roundScore),
                String.valueOf(m.topPlayer.roundScore), String.valueOf(m.rightPlayer.roundScore)),
                result.intent.getStringArrayListExtra("result"));
        // The default here is true, so passing requires the extra to be present and false.
        assertFalse(result.intent.getBooleanExtra("isGameOver", true));

        // Runs the real ResultActivity on the same intent, clicks its button, and hands its result
        // code and intent back to MainActivity, as the framework would.
        ActivityController<ResultActivity> screen = Robolectric.buildActivity(ResultActivity.class, result.intent).setup();
        screen.get().findViewById(R.id.button).performClick();
        idle(400);
        shadowOf(m).receiveResult(result.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        until(() -> m.gameState == 2);
        // After one deal, roundNo is 1 and the lead is still seat 3.
        assertEquals(1, m.roundNo);
        assertEquals(3, m.nextPlayer);
        assertEquals(13, cards(m, "downCards").size());
        SoundPool pool = soundPool();
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.s2) || shadowOf(pool).wasResourcePlayed(R.raw.s3));
    }

    @Test
    public void aGameIsPlayedToItsLengthAndEndsWithThePlaceStatisticsAndNewGame() throws Exception {
        // One deal gives out 360 points, so some seat reaches 90 in the first deal.
        prefs().edit().putInt("gameLength", 90).commit();
        MainActivity m = startGame(false);
        m.okButton.performClick();
        until(() -> m.gameState == 11);
        IntentForResult result = shadowOf(m).getNextStartedActivityForResult();
        assertTrue(result.intent.getBooleanExtra("isGameOver", false));
        int down = m.downPlayer.finalScore;
        // place counts opponents that down scored at least as much as. 3 means no one is ahead,
        // and it indexes the expected message below.
        int place = (down >= m.leftPlayer.finalScore ? 1 : 0) + (down >= m.rightPlayer.finalScore ? 1 : 0)
                + (down >= m.topPlayer.finalScore ? 1 : 0);
        idle(600);
        Intent over;
        // Other activities may have been started first, so they are skipped until the
        // GameOverActivity intent appears.
        do over = shadowOf(m).getNextStartedActivity();
        while (!over.getComponent().getClassName().equals(GameOverActivity.class.getName()));
        TextView placeText = Robolectric.buildActivity(GameOverActivity.class, over).setup().get().findViewById(R.id.textView2);
        assertEquals(new String[]{"You lost the game", "You became Third", "You became Second", "You became first"}[place],
                placeText.getText().toString());
        SharedPreferences saved = prefs();
        assertEquals(1, saved.getInt("noOfGamePlayed", 0));
        // A win is recorded only for place 3. Every other place counts as a loss.
        assertEquals(place == 3 ? 1 : 0, saved.getInt("noOfMediumWin", 0));
        assertEquals(place == 3 ? 0 : 1, saved.getInt("noOfMediumLose", 0));

        // Returning result code 0 with an empty intent ends the game: state 0 and no resume
        // offered.
        shadowOf(m).receiveResult(result.intent, 0, new Intent());
        assertEquals(0, m.gameState);
        assertFalse(saved.getBoolean("isResumeAvailable", true));
        assertEquals(View.VISIBLE, m.newGameButton.getVisibility());
        m.newGameButton.performClick();
        until(() -> m.gameState == 2);
        assertEquals(0, m.downPlayer.finalScore + m.leftPlayer.finalScore + m.rightPlayer.finalScore + m.topPlayer.finalScore);
        assertEquals(13, cards(m, "downCards").size());
    }

    @Test
    public void aDealLeftMidwayIsResumedWhereItStoodAndNewStartsOver() throws Exception {
        ActivityController<MainActivity> at = launch(false);
        // A one-element array lets the lambdas below read the activity that is current after each
        // relaunch.
        MainActivity[] now = {at.get()};
        now[0].startButton.performClick();
        until(() -> now[0].gameState == 2);
        now[0].okButton.performClick();
        // Leave while an opponent plays the second set, then again after a set was counted and
        // before the next one starts.
        BooleanSupplier[] leaveWhen = {
                () -> now[0].setsCompleted == 1 && now[0].gameState >= 3 && now[0].gameState <= 5 && now[0].cardsPlayedInRound >= 2,
                () -> now[0].setsCompleted == 2 && now[0].gameState == 10 && now[0].cardsPlayedInRound == 0};
        for (BooleanSupplier when : leaveWhen) {
            until(when);
            String stood = table(now[0]);
            // The activity is destroyed and relaunched, so the deal must come back from what was
            // saved. The resume button shows and start is hidden.
            at.pause().stop().destroy();
            at = launch(false);
            now[0] = at.get();
            assertEquals(View.VISIBLE, now[0].resumeButton.getVisibility());
            assertEquals(View.INVISIBLE, now[0].startButton.getVisibility());
            now[0].resumeButton.performClick();
            // The resumed table must match the snapshot exactly: state, counters, hands, table
            // cards and points.
            assertEquals(stood, table(now[0]));
        }
        MainActivity m = now[0];
        until(() -> m.gameState == 11);
        assertEquals(360, dealPoints(m));
        // Once the deal finishes, the down and left hands are empty.
        assertEquals(0, cards(m, "downCards").size() + cards(m, "leftCards").size());

        at.pause().stop().destroy();
        MainActivity again = launch(false).get();
        // Starting anew from the resume screen clears isResumeAvailable and begins from round 0
        // with zero scores.
        again.onResumeNewButton.performClick();
        assertFalse(prefs().getBoolean("isResumeAvailable", true));
        until(() -> again.gameState == 2);
        assertEquals(0, again.roundNo);
        assertEquals(0, again.leftPlayer.finalScore + again.topPlayer.finalScore + again.rightPlayer.finalScore);
        assertEquals(13, cards(again, "leftCards").size());
    }

    /** Card number 1..52 as buildDeck makes it: 13 a suit, slot 0 (two) to 12 (ace). */
    static PlayingCard card(MainActivity m, int suit, int slot) {
        PlayingCard card = new PlayingCard(m);
        // The card number is suit * 13 + slot + 1. For example, suit 2, slot 9 gives 36.
        card.setCard(suit * 13 + slot + 1, 5, slot, 1);
        return card;
    }

    /** A group of three cards given as suit, slot pairs, classified by the solver. */
    static CardSlots group(MainActivity m, int... suitSlot) {
        CardSlots g = new CardSlots();
        g.slotOne = card(m, suitSlot[0], suitSlot[1]);
        g.slotTwo = card(m, suitSlot[2], suitSlot[3]);
        g.slotThree = card(m, suitSlot[4], suitSlot[5]);
        // classifyGroup fills score and moves and may reorder the three cards. For example, run
        // ends up stored 9, 8, 7.
        m.leftPlayer.classifyGroup(g);
        return g;
    }

    static ArrayList<PlayingCard> hand(MainActivity m, int... suitSlot) {
        ArrayList<PlayingCard> l = new ArrayList<>();
        for (int i = 0; i < suitSlot.length; i += 2) l.add(card(m, suitSlot[i], suitSlot[i + 1]));
        return l;
    }

    @Test
    public void groupsAreClassifiedOrderedAndKeptInTheHumansOrder() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        CardSlots trips = group(m, 0, 5, 1, 5, 2, 5), run = group(m, 0, 7, 0, 9, 0, 8), mixed = group(m, 0, 3, 1, 4, 2, 2),
                aceTwoThree = group(m, 0, 12, 1, 0, 0, 1), suited = group(m, 2, 10, 2, 3, 2, 6),
                pair = group(m, 1, 2, 3, 9, 0, 9), pairHigherKicker = group(m, 1, 9, 2, 9, 3, 5), none = group(m, 0, 11, 1, 4, 2, 0);
        CardSlots[] all = {trips, run, mixed, aceTwoThree, suited, pair, none};
        // aceTwoThree has the same score (3) as mixed but more moves (345 against 230). suited,
        // pair and none score 2, 1 and 0.
        int[] score = {5, 4, 3, 3, 2, 1, 0}, moves = {615, 420, 230, 345, 170, 95, 60};
        for (int i = 0; i < all.length; i++) {
            assertEquals(score[i], all[i].score);
            assertEquals(moves[i], all[i].moves);
        }
        // A run is stored high to low. A pair is stored pair first, kicker last, so for 2, 9, 9
        // the 2 is moved to slotThree.
        assertEquals(9, run.slotOne.slot);
        assertEquals(7, run.slotThree.slot);
        assertEquals(9, pair.slotTwo.slot);
        assertEquals(2, pair.slotThree.slot);
        ArrayList<CardSlots> order = new ArrayList<>(Arrays.asList(none, pair, trips, pairHigherKicker, run));
        Collections.sort(order, m.leftPlayer.new HandOrder());
        // HandOrder puts trips before run and breaks ties between pairs by kicker: 9-9-5 ranks
        // above 9-9-2.
        assertEquals(Arrays.asList(trips, run, pairHigherKicker, pair, none), order);

        // OK stores the human's order: groups of three as laid out, classified, not re-sorted.
        ArrayList<PlayingCard> human = hand(m, 0, 11, 1, 4, 2, 0, 1, 2, 3, 9, 0, 9, 0, 5, 1, 5, 2, 5, 3, 8, 3, 6, 3, 7, 2, 12);
        HazariSolver s = m.downPlayer;
        s.updateHand(human);
        assertHandOrderKept(s, human);
        // In laid-out order the groups are none, pair, trips and the spade run 8-6-7, scoring 0,
        // 1, 5, 4. This shows updateHand does not re-sort them.
        int[] humanScore = {0, 1, 5, 4};
        for (int g = 0; g < 4; g++) assertEquals(humanScore[g], s.cardGroups.get(g).score);
        // Inside the pair group the nines come first, even though the two was laid out first.
        assertEquals(9, s.cardGroups.get(1).slotOne.slot);
    }

    @Test
    public void setsCompareByRankThenSecondAndThirdCardsAndAFullTieGoesToTheSeatThatPlayedLater() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        CardSlots trips = group(m, 0, 5, 1, 5, 2, 5), pairKicker5 = group(m, 0, 9, 1, 9, 2, 3),
                pairKicker2 = group(m, 2, 9, 3, 9, 0, 2), suited = group(m, 2, 10, 2, 3, 2, 6), suitedHigherSecond = group(m, 3, 10, 3, 7, 3, 2);
        assertEquals(1, m.compareSets(trips, pairKicker5));
        assertEquals(-1, m.compareSets(pairKicker5, trips));
        assertEquals(1, m.compareSets(pairKicker5, pairKicker2));
        // Two same-suit groups topped by a 10 are decided by the second card: 6 loses to 7.
        assertEquals(-1, m.compareSets(suited, suitedHigherSecond));
        CardSlots sameAsKicker5 = group(m, 2, 9, 3, 9, 3, 3);
        // Same pair rank and same kicker rank in different suits compare as equal.
        assertEquals(0, m.compareSets(pairKicker5, sameAsKicker5));

        m.leftSet = pairKicker5;
        m.downSet = sameAsKicker5;
        m.rightSet = pairKicker2;
        m.topSet = group(m, 0, 11, 1, 4, 2, 0);
        // left and down hold tying best sets, so playedSerial decides. In row 0 down played later
        // and wins (1). In row 1 left did and wins (0).
        int[][] serials = {{1, 2, 3, 4}, {2, 1, 3, 4}};
        int[] winner = {1, 0};
        for (int i = 0; i < 2; i++) {
            m.leftPlayer.playedSerial = serials[i][0];
            m.downPlayer.playedSerial = serials[i][1];
            m.rightPlayer.playedSerial = serials[i][2];
            m.topPlayer.playedSerial = serials[i][3];
            assertEquals(winner[i], m.chooseLeadPlayer());
        }
    }

    @Test
    public void theSolverSplitsAKnownHandAndAHandWithNoSetOrRun() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        HazariSolver s = new HazariSolver(m);
        CardShuffler shuffler = new CardShuffler();
        // Aces and kings three each, a club run 9-8-7, a pair of fives, a three and a two.
        ArrayList<PlayingCard> cards = hand(m, 3, 0, 0, 3, 0, 12, 3, 5, 1, 11, 2, 1, 1, 12, 0, 11, 3, 7, 1, 3, 2, 12, 3, 6, 2, 11);
        shuffler.sortByRank(cards);
        // Every computeBestPlay call here is preceded by sortByRank.
        s.computeBestPlay(cards, 3);
        int[] score = {5, 5, 4, 1}, top = {12, 11, 7, 3};
        for (int g = 0; g < 4; g++) {
            assertEquals(score[g], s.cardGroups.get(g).score);
            assertEquals(top[g], s.cardGroups.get(g).slotOne.slot);
        }
        // bestTotal is the sum of the four groups' moves: 650 + 645 + 400 + 68 = 1763.
        assertEquals(650 + 645 + 400 + 68, s.bestTotal);
        assertEquals(groups(s), ids(cards));
        // Variant 2 adds 90% at level 3 for two three of a kind and a same-suit run; a later call
        // at level 2 scores without it.
        s.variant = 2;
        shuffler.sortByRank(cards);
        s.computeBestPlay(cards, 3);
        // 90% of 1763 is 1586.7, counted here as 1586, for a total of 3349.
        assertEquals(1763 + 1586, s.bestTotal);
        shuffler.sortByRank(cards);
        s.computeBestPlay(cards, 2);
        assertEquals(650 + 645 + 400 + 68, s.bestTotal);

        // No three of one rank and no run (A A K J 10 8 8 7 7 5 4 4 2): still all 13 cards, in four groups.
        cards = hand(m, 3, 9, 3, 8, 3, 6, 1, 12, 3, 12, 2, 11, 3, 5, 2, 5, 1, 6, 2, 2, 1, 2, 1, 3, 0, 0);
        HashSet<PlayingCard> dealt = new HashSet<>(cards);
        shuffler.sortByRank(cards);
        s.computeBestPlay(cards, 1);
        // The split keeps all 13 cards and exactly the cards dealt, and leaves them in group
        // order.
        assertEquals(13, cards.size());
        assertEquals(dealt, new HashSet<>(cards));
        assertEquals(groups(s), ids(cards));
    }

    /** Hand h holds deck positions h, h + 4, ...; hand h starts as suit h, then cards are swapped. */
    static boolean validDeal(MainActivity m, int[]... swaps) {
        // Hand h starts as the numbers h * 13 to h * 13 + 12, so before any swap it is suit h in
        // slot order.
        int[][] hands = new int[4][13];
        for (int i = 0; i < 52; i++) hands[i / 13][i % 13] = i;
        for (int[] w : swaps) {
            // Each swap is {hand, index, hand, index}.
            int t = hands[w[0]][w[1]];
            hands[w[0]][w[1]] = hands[w[2]][w[3]];
            hands[w[2]][w[3]] = t;
        }
        ArrayList<PlayingCard> deck = new ArrayList<>();
        // Deck position i goes to hand i % 4 at index i / 4. A card number n becomes suit n / 13,
        // slot n % 13.
        for (int i = 0; i < 52; i++) deck.add(card(m, hands[i % 4][i / 4] / 13, hands[i % 4][i / 4] % 13));
        return new CardShuffler().isValidDeal(deck);
    }

    @Test
    public void theShufflerRejectsDealsWithFivePairsOrThreeTriplesInAHand() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each swap gives hand 0 the suit 1 card of slots 0 to 3, pairing its own, so hand 0 holds
        // four pairs.
        int[][] fourPairs = {{0, 9, 1, 0}, {0, 10, 1, 1}, {0, 11, 1, 2}, {0, 12, 1, 3}};
        assertTrue(validDeal(m, fourPairs));
        int[][] fivePairs = Arrays.copyOf(fourPairs, 5);
        // A fifth swap adds a pair at slot 4, which is rejected.
        fivePairs[4] = new int[]{0, 8, 1, 4};
        assertFalse(validDeal(m, fivePairs));
        // Hand 0 receives slots 0 to 2 from both suit 1 and suit 2, which is three triples.
        assertFalse(validDeal(m, new int[]{0, 3, 1, 0}, new int[]{0, 4, 1, 1}, new int[]{0, 5, 1, 2},
                new int[]{0, 6, 2, 0}, new int[]{0, 7, 2, 1}, new int[]{0, 8, 2, 2}));
    }
}
