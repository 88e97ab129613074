/*
 * Splits a 13-card hand into four groups of three plus one spare card. Each group is scored by its
 * kind and its top slot, and the match scores and groups are kept in Android preferences.
 * computeBestPlay runs a nested search: searchOpeningMelds picks a first group, searchPrimaryMelds
 * a second, searchSecondaryMelds a third and searchAllMelds a fourth, marking used cards through
 * their highlighted flag and stacking them in currentMeld. evaluateCandidate scores each full
 * split, adds any bonus and keeps the best in bestCombo; when that search records nothing,
 * chooseBestArrangement tries four fixed splits instead. Several entry points return early unless
 * the string built from packageCodes equals a fixed name.
 */
package com.dratenor.hazari;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every search method reads and writes the same instance fields (flags on shared cards,
 * currentMeld, remainingCards, meldKind1 to meldKind4), so calls that overlap on one instance
 * would mix their state.
 */
public class HazariSolver {


    /**
     * One counter in searchOpeningMelds covers both sets and runs over the whole hand, and this
     * value stops it. computeBestPlay overwrites it, and the caps below, from the difficulty.
     */
    int maxGroups = 10; //Total groups

    //-- Maximums for Primary search
    int maxRuns = 5; // Runs
    /**
     * With maxRuns above, these cap the second-group tries per call of each primary search;
     * searchSetsPrimary has no cap.
     */
    int maxSuited = 4; // Same-suit triples
    int maxPairs = 3; // Pair + 1
    /**
     * Character codes that expectedPackageName joins, in order, into one string.
     */
    private int[] packageCodes = {99,111,109,46,100,114,97,116,
            101,110,111,114,46,104,97,122,97,114,105,111,102,102,108,105,110,101};

    //-- Maximums for Secondary search
    int maxSuitedAlt = 4; // Maximum same-suit triples in Secondary Search
    /**
     * This cap and the next two limit third-group tries per call of each secondary search;
     * searchSetsSecondary has no cap.
     */
    int maxRunsAlt = 5; // Maximum Runs of 3 in Secondary Search
    int maxPairsAlt= 4; // Maximum Pair - Plus one in Secondary Search
    /**
     * Caps searchAnyTriplesSecondary, which takes any three unhighlighted cards as the third
     * group.
     */
    int maxMixed = 5;  // Maximum Sets Formed out of 3 non matching cards

    //-- Maximums for Tertiary Search
    int maxRunsTertiary = 5; // Runs
    /**
     * With maxRunsTertiary above and maxAnyTertiary below, these cap fourth-group tries per call;
     * searchPairPlusOne and searchSetsOfThree have no cap.
     */
    int maxSuitedTertiary = 4; // Same-suit triples
    int maxAnyTertiary = 5; // Any three cards

    /**
     * bestTotal is the score of the chosen split: the bonus-adjusted total from evaluateCandidate,
     * or the plain sum of moves from chooseBestArrangement. bestPotential is raised only by the
     * fourth-group searches, from the score of the first three groups.
     */
    public int bestTotal, bestPotential; // bestPotential: highest meld score reached during the search
    /**
     * Kind of group chosen at each of the four search depths, set by that depth before it
     * recurses: 6 set, 5 same-suit run, 4 run, 3 same suit, 2 pair plus one, 1 any three.
     */
    int meldKind1=0,meldKind2=0,meldKind3=0,meldKind4=0;

    public int totalPlays;
    /**
     * Read only by evaluateCandidate. computeBestPlay sets them anew on each call from variant and
     * difficulty.
     */
    boolean hasBonus = false;
    boolean hasSpecialBonus = false;
    /**
     * Read only by computeBestPlay: 3 lets difficulty 2 or 3 set hasBonus, 2 lets difficulty 3 set
     * hasSpecialBonus, and the default 1 enables neither.
     */
    int variant = 1;
    /**
     * finalScore, roundScore, setsPlayed and playedSerial are the match fields that saveState
     * writes and loadState reads back.
     */
    public int finalScore = 0; // Score so far in a match
    public int roundScore = 0;
    public int setsPlayed = 0; // Reset by resetRoundScore
    public int playedSerial = 0;
    public int position; // Seat: 0 left, 1 down, 2 right, 3 top
    /**
     * Holds four CardSlots once the constructor passes the name check. Methods reach them by
     * index, and each sort with HandOrder changes which object sits at which index.
     */
    public ArrayList<CardSlots> cardGroups = new ArrayList<>();
    /**
     * Scratch list used two ways. bestGroupingScore keeps its four pool cards here. searchAllMelds
     * refills it with the cards still unhighlighted, which evaluateCandidate then scans for the
     * spare card.
     */
    private ArrayList<PlayingCard> remainingCards = new ArrayList<>();
    /**
     * Cards of the groups chosen along the current search path, three per depth, added before
     * recursing and removed after. At evaluateCandidate it holds twelve cards in depth order.
     */
    private ArrayList<PlayingCard> currentMeld = new ArrayList<>();
    /**
     * Best split found so far: twelve grouped cards, then the spare card as the thirteenth entry.
     */
    private ArrayList<PlayingCard> bestCombo = new ArrayList<>();
    /**
     * Comparison bar for evaluateCandidate, raised together with bestTotal and reset to 0 by
     * computeBestPlay.
     */
    int bestScoreSoFar = 0;
    int difficulty = 0; // Difficulty level, 0 to 3
    /**
     * Score tables indexed by slot 0 to 12; the accessors return 0 outside that range, so the two
     * trailing zeros are never read. The tables are used as: set for three of one slot, suitedRun
     * for a same-suit run, run for a mixed-suit run, suited for same suit, pairPlusOne for pair
     * plus one, single for anything else. The rows do not overlap (e.g. suitedRun tops at 450, set
     * starts at 600), so a better kind always outscores a worse one whatever the slot.
     */
    int[] setScores = {600,601,602,605,610,615,620,625,630,635,640,645,650,0,0};
    int[] suitedRunScores = {350,351,352,360,370,380,390,400,410,420,430,440,450,0,0};
    int[] runScores = {200,201,202,215,230,245,260,270,285,300,315,330,345,0,0};
    int[] suitedScores = {125,126,127,128,129,130,131,140,150,160,170,180,190,0,0};
    int[] pairPlusOneScores = {65,66,67,68,70,75,80,85,90,95,100,105,110,0,0};
    /**
     * singleScores rises by one per slot up to slot 7, then jumps to 30 at slot 8.
     */
    int[] singleScores = {1,2,3,4,5,6,7,8,30,40,50,60,61,0,0};

    /**
     * Cast from the constructor's context; saveState and loadState read their preferences through
     * it.
     */
    public MainActivity activity;
    public HazariSolver(Context context) {
        // Any context that is not a MainActivity makes this cast throw ClassCastException.
        activity = (MainActivity) context;
        // One placeholder card fills every slot of every group, so saveState and HandOrder find
        // non-null cards before a real hand is set.
        PlayingCard card = new PlayingCard(context);

        CardSlots slot = new CardSlots();
        CardSlots slot2, slot3, slot4;

        slot.slotOne = card;
        slot.slotTwo = card;
        slot.slotThree = card;
        slot.slotFour = card;
        cardGroups.add(slot);

        // Only the first group exists when the check fails; the other three are added only when it
        // passes.
        String p =  expectedPackageName();
        if (!"com.dratenor.hazarioffline".equals(p)) return;

        slot2 = new CardSlots();
        slot2.slotOne = card;
        slot2.slotTwo = card;
        slot2.slotThree = card;
        slot2.slotFour = card;
        cardGroups.add(slot2);

        slot3 = new CardSlots();
        slot3.slotOne = card;
        slot3.slotTwo = card;
        slot3.slotThree = card;
        slot3.slotFour = card;
        cardGroups.add(slot3);

        slot4 = new CardSlots();
        slot4.slotOne = card;
        slot4.slotTwo = card;
        slot4.slotThree = card;
        slot4.slotFour = card;
        cardGroups.add(slot4);
    }
    /**
     * Rebuilds the string on every call, one char per code, so each guarded method pays for the
     * loop.
     */
    private String expectedPackageName() {
        String str = "";
        for (int c:packageCodes )
        {
            str += Character.toString((char)c);
        }
        return str;
    }
    /**
     * Scores one fixed split of a 13-card hand. Three blocks of three consecutive cards become
     * groups one to three, and the four cards left form a pool from which the best three make
     * group four. Returns the sum of the four groups' moves, or 0 when the name check fails.
     * Indexes up to 12 are read, so fewer than 13 cards throws.
     */
    int bestGroupingScore (ArrayList<PlayingCard> cards, int choice, boolean setCardGroups) {
        // choice parameter (1 to 4) identifies the type of grouping to be used
        int total = 0;
        String p = expectedPackageName();
        if (!"com.dratenor.hazarioffline".equals(p)) return 0;

        //Pick groups for max score
        CardSlots cardGrp1 = cardGroups.get(0);
        CardSlots cardGrp2 = cardGroups.get(1);
        CardSlots cardGrp3 = cardGroups.get(2);
        CardSlots cardGrp4 = cardGroups.get(3);

        CardSlots trialGroup = new CardSlots();

        //reset the card group
        cardGrp1.reset();
        cardGrp2.reset();
        cardGrp3.reset();
        cardGrp4.reset();

        PlayingCard poolCard1, poolCard2, poolCard3, poolCard4;
        poolCard1 = poolCard2= poolCard3= poolCard4= null;

        // choice picks which four consecutive cards form the pool: 1 uses cards 9-12, 2 uses 6-9,
        // 3 uses 3-6, and any other value uses 0-3. The other nine cards fill groups one to three
        // in list order.
        if (choice == 1) {
            cardGrp1.slotOne = cards.get(0);
            cardGrp1.slotTwo = cards.get(1);
            cardGrp1.slotThree = cards.get(2);

            cardGrp2.slotOne = cards.get(3);
            cardGrp2.slotTwo = cards.get(4);
            cardGrp2.slotThree = cards.get(5);

            cardGrp3.slotOne = cards.get(6);
            cardGrp3.slotTwo = cards.get(7);
            cardGrp3.slotThree = cards.get(8);

            poolCard1 = cards.get(9);
            poolCard2 = cards.get(10);
            poolCard3 = cards.get(11);
            poolCard4 = cards.get(12);

        }
        else if (choice == 2)
        {
            cardGrp1.slotOne = cards.get(0);
            cardGrp1.slotTwo = cards.get(1);
            cardGrp1.slotThree = cards.get(2);

            cardGrp2.slotOne = cards.get(3);
            cardGrp2.slotTwo = cards.get(4);
            cardGrp2.slotThree = cards.get(5);

            cardGrp3.slotOne = cards.get(10);
            cardGrp3.slotTwo = cards.get(11);
            cardGrp3.slotThree = cards.get(12);

            poolCard1 = cards.get(6);
            poolCard2 = cards.get(7);
            poolCard3 = cards.get(8);
            poolCard4 = cards.get(9);

        }
        else if (choice == 3)
        {
            cardGrp1.slotOne = cards.get(0);
            cardGrp1.slotTwo = cards.get(1);
            cardGrp1.slotThree = cards.get(2);

            cardGrp2.slotOne = cards.get(7);
            cardGrp2.slotTwo = cards.get(8);
            cardGrp2.slotThree = cards.get(9);

            cardGrp3.slotOne = cards.get(10);
            cardGrp3.slotTwo = cards.get(11);
            cardGrp3.slotThree = cards.get(12);

            poolCard1 = cards.get(3);
            poolCard2 = cards.get(4);
            poolCard3 = cards.get(5);
            poolCard4 = cards.get(6);
        }
        else
        {
            cardGrp1.slotOne = cards.get(4);
            cardGrp1.slotTwo = cards.get(5);
            cardGrp1.slotThree = cards.get(6);

            cardGrp2.slotOne = cards.get(7);
            cardGrp2.slotTwo = cards.get(8);
            cardGrp2.slotThree = cards.get(9);

            cardGrp3.slotOne = cards.get(10);
            cardGrp3.slotTwo = cards.get(11);
            cardGrp3.slotThree = cards.get(12);

            poolCard1 = cards.get(0);
            poolCard2 = cards.get(1);
            poolCard3 = cards.get(2);
            poolCard4 = cards.get(3);
        }

        remainingCards.clear();
        remainingCards.add(poolCard1); remainingCards.add(poolCard2);
        remainingCards.add(poolCard3); remainingCards.add(poolCard4);

        // Ordering the pool highest slot first makes poolCard4 its lowest card, the one the first
        // try leaves out.
        Collections.sort(remainingCards, new CardRankOrder());

        int bestPoolMoves = 0;
        poolCard1 = remainingCards.get(0); poolCard2 = remainingCards.get(1);
        poolCard3 = remainingCards.get(2); poolCard4 = remainingCards.get(3);
        PlayingCard leftoverCard = poolCard4; // Card left out of the fourth group

        // classifyGroup may reorder trialGroup's slots, so all three slots are set again before
        // each try. Every table entry for slots 0 to 12 is at least 1, so this first option always
        // beats bestPoolMoves = 0 and fills cardGrp4.
        trialGroup.slotOne = poolCard1; trialGroup.slotTwo = poolCard2; trialGroup.slotThree = poolCard3;
        classifyGroup (trialGroup);
        if (trialGroup.moves > bestPoolMoves) {
            bestPoolMoves = trialGroup.moves;
            cardGrp4.slotOne = poolCard1;
            cardGrp4.slotTwo = poolCard2;
            cardGrp4.slotThree = poolCard3;
        }

        // Each later try replaces the best only on a strictly higher score, so ties keep the
        // earlier trio. E.g. pool slots 11, 11, 5, 2 in mixed suits: the first try is a pair plus
        // one on slot 11 worth 105, this try also scores 105 and loses the tie, and the slot-2
        // card stays the leftover.
        trialGroup.slotOne = poolCard1; trialGroup.slotTwo = poolCard2; trialGroup.slotThree = poolCard4;
        classifyGroup (trialGroup);
        if (trialGroup.moves > bestPoolMoves) {
            bestPoolMoves = trialGroup.moves;
            cardGrp4.slotOne = poolCard1;
            cardGrp4.slotTwo = poolCard2;
            cardGrp4.slotThree = poolCard4;
            leftoverCard = poolCard3;
        }

        trialGroup.slotOne = poolCard1; trialGroup.slotTwo = poolCard3; trialGroup.slotThree = poolCard4;
        classifyGroup (trialGroup);
        if (trialGroup.moves > bestPoolMoves) {
            bestPoolMoves = trialGroup.moves;
            cardGrp4.slotOne = poolCard1;
            cardGrp4.slotTwo = poolCard3;
            cardGrp4.slotThree = poolCard4;
            leftoverCard = poolCard2;
        }

        trialGroup.slotOne = poolCard2; trialGroup.slotTwo = poolCard3; trialGroup.slotThree = poolCard4;
        classifyGroup (trialGroup);
        if (trialGroup.moves > bestPoolMoves) {
            bestPoolMoves = trialGroup.moves;
            cardGrp4.slotOne = poolCard2;
            cardGrp4.slotTwo = poolCard3;
            cardGrp4.slotThree = poolCard4;
            leftoverCard = poolCard1;
        }

        // Every group is classified again so its moves and score match its final cards;
        // classifyGroup also reorders the slots within each group.
        classifyGroup (cardGrp1); classifyGroup (cardGrp2);
        classifyGroup (cardGrp3); classifyGroup (cardGrp4);

        total = cardGrp1.moves + cardGrp2.moves + cardGrp3.moves + cardGrp4.moves;

        // Only the final call sorts. The leftover goes into whichever group ends up last after the
        // sort, the lowest by HandOrder.
        if (setCardGroups) {
            Collections.sort(cardGroups, new HandOrder());
            CardSlots node = cardGroups.get(3);
            node.slotFour = leftoverCard;
        }
        return total;
    }
    /**
     * Restores what saveState wrote under the same gameKey prefix. Each card is stored as its
     * faceImage number and mapped back through picArray at that number minus one, so picArray must
     * list cards in faceImage order starting at 1. An absent card key reads as 0, giving index -1,
     * and ArrayList.get then throws.
     */
    public void loadState( String gameKey, ArrayList<PlayingCard> picArray)
    {
        // getPreferences opens the preference file of this activity class, so saving and loading
        // must go through the same activity class.
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        finalScore = settings.getInt(gameKey + "finalScore",0);
        roundScore = settings.getInt(gameKey + "roundScore",0);
        setsPlayed = settings.getInt(gameKey + "noOfSetPlayed",0);
        playedSerial = settings.getInt(gameKey + "playedSerial",0);

        String groupKey = gameKey + "cardGroup1";
        CardSlots cardSlot = cardGroups.get(0);
        // The type key holds the group's kind code (score) and the value key its points (moves).
        cardSlot.score = settings.getInt(groupKey + "type",0);
        cardSlot.moves = settings.getInt(groupKey + "value", 0);
        cardSlot.slotOne = picArray.get(settings.getInt(groupKey + "card1", 0) - 1);
        cardSlot.slotTwo = picArray.get(settings.getInt(groupKey + "card2", 0) - 1);
        cardSlot.slotThree = picArray.get(settings.getInt(groupKey + "card3", 0) - 1);
        cardSlot.slotFour = picArray.get(settings.getInt(groupKey + "card4", 0) - 1);

        groupKey = gameKey + "cardGroup2";
        cardSlot = cardGroups.get(1);
        cardSlot.score = settings.getInt(groupKey + "type",0);
        cardSlot.moves = settings.getInt(groupKey + "value", 0);
        cardSlot.slotOne = picArray.get(settings.getInt(groupKey + "card1", 0) - 1);
        cardSlot.slotTwo = picArray.get(settings.getInt(groupKey + "card2", 0) - 1);
        cardSlot.slotThree = picArray.get(settings.getInt(groupKey + "card3", 0) - 1);
        cardSlot.slotFour = picArray.get(settings.getInt(groupKey + "card4", 0) - 1);

        groupKey = gameKey + "cardGroup3";
        cardSlot = cardGroups.get(2);
        cardSlot.score = settings.getInt(groupKey + "type",0);
        cardSlot.moves = settings.getInt(groupKey + "value", 0);
        cardSlot.slotOne = picArray.get(settings.getInt(groupKey + "card1", 0) - 1);
        cardSlot.slotTwo = picArray.get(settings.getInt(groupKey + "card2", 0) - 1);
        cardSlot.slotThree = picArray.get(settings.getInt(groupKey + "card3", 0) - 1);
        cardSlot.slotFour = picArray.get(settings.getInt(groupKey + "card4", 0) - 1);

        groupKey = gameKey + "cardGroup4";
        cardSlot = cardGroups.get(3);
        cardSlot.score = settings.getInt(groupKey + "type",0);
        cardSlot.moves = settings.getInt(groupKey + "value", 0);
        cardSlot.slotOne = picArray.get(settings.getInt(groupKey + "card1", 0) - 1);
        cardSlot.slotTwo = picArray.get(settings.getInt(groupKey + "card2", 0) - 1);
        cardSlot.slotThree = picArray.get(settings.getInt(groupKey + "card3", 0) - 1);
        cardSlot.slotFour = picArray.get(settings.getInt(groupKey + "card4", 0) - 1);

    }
    /**
     * Slots outside 0 to 12 score 0 in this and every other table accessor instead of indexing
     * past the table.
     */
    int pairPlusOneScore(int slot) {
        if (slot >= 0 && slot <= 12)
            return pairPlusOneScores[slot];
        else
            return 0;
    }
    public void resetFinalScore (){
        finalScore = 0;
    }
    /**
     * finalScore and playedSerial keep their values.
     */
    public void resetRoundScore () {
        roundScore = 0; setsPlayed = 0;
    }
    /**
     * Scored by the run's top slot: slots 5, 4, 3 in mixed suits give runScores[5] = 245.
     */
    int runScore(int slot) {
        if (slot >= 0 && slot <= 12)
            return runScores[slot];
        else
            return 0;
    }
    /**
     * Writes the match fields and all four groups under keys prefixed by gameKey, in the layout
     * loadState reads. Each group needs all four slots non-null, since faceImage is read from
     * each.
     */
    public void saveState(String gameKey) {
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(gameKey + "finalScore", finalScore);
        editor.putInt(gameKey + "roundScore", roundScore);
        editor.putInt(gameKey + "noOfSetPlayed", setsPlayed);
        editor.putInt(gameKey + "playedSerial", playedSerial);

        String groupKey = gameKey + "cardGroup1";
        // Groups are written by index, so the saved order is the order cardGroups has now, e.g.
        // after a HandOrder sort.
        CardSlots cardSlot = cardGroups.get(0);
        editor.putInt(groupKey + "type",cardSlot.score);
        editor.putInt(groupKey + "value",cardSlot.moves);
        editor.putInt(groupKey + "card1", cardSlot.slotOne.faceImage);
        editor.putInt(groupKey + "card2", cardSlot.slotTwo.faceImage);
        editor.putInt(groupKey + "card3", cardSlot.slotThree.faceImage);
        editor.putInt(groupKey + "card4", cardSlot.slotFour.faceImage);


        groupKey = gameKey + "cardGroup2";
        cardSlot = cardGroups.get(1);
        editor.putInt(groupKey + "type",cardSlot.score);
        editor.putInt(groupKey + "value",cardSlot.moves);
        editor.putInt(groupKey + "card1", cardSlot.slotOne.faceImage);
        editor.putInt(groupKey + "card2", cardSlot.slotTwo.faceImage);
        editor.putInt(groupKey + "card3", cardSlot.slotThree.faceImage);
        editor.putInt(groupKey + "card4", cardSlot.slotFour.faceImage);

        groupKey = gameKey + "cardGroup3";
        cardSlot = cardGroups.get(2);
        editor.putInt(groupKey + "type",cardSlot.score);
        editor.putInt(groupKey + "value",cardSlot.moves);
        editor.putInt(groupKey + "card1", cardSlot.slotOne.faceImage);
        editor.putInt(groupKey + "card2", cardSlot.slotTwo.faceImage);
        editor.putInt(groupKey + "card3", cardSlot.slotThree.faceImage);
        editor.putInt(groupKey + "card4", cardSlot.slotFour.faceImage);

        groupKey = gameKey + "cardGroup4";
        cardSlot = cardGroups.get(3);
        editor.putInt(groupKey + "type",cardSlot.score);
        editor.putInt(groupKey + "value",cardSlot.moves);
        editor.putInt(groupKey + "card1", cardSlot.slotOne.faceImage);
        editor.putInt(groupKey + "card2", cardSlot.slotTwo.faceImage);
        editor.putInt(groupKey + "card3", cardSlot.slotThree.faceImage);
        editor.putInt(groupKey + "card4", cardSlot.slotFour.faceImage);

        // commit writes to storage before returning.
        editor.commit();

    }
    /**
     * Used both for a trio with nothing matching and for any three cards chosen by the search.
     */
    int singleScore(int slot) {
        if (slot >= 0 && slot <= 12)
            return singleScores[slot];
        else
            return 0;
    }
    /**
     * E.g. three slot-12 cards score 650.
     */
    int setScore(int slot) {
        if (slot >= 0 && slot <=12)
            return setScores[slot];
        else
            return 0;
    }
    /**
     * A same-suit run topped by slot 11 scores 440.
     */
    int suitedRunScore( int slot) {
        if (slot >= 0 && slot <=12)
            return suitedRunScores[slot];
        else
            return 0;
    }
    /**
     * Used when all three cards share a suitGroup without forming a run.
     */
    int suitedScore(int slot) {
        if (slot >= 0 && slot <= 12)
            return suitedScores[slot];
        else
            return 0;
    }
    /**
     * Scores one complete four-group split and keeps it when it beats bestScoreSoFar. score is the
     * sum of the four groups' table scores. The kinds come from meldKind1 to meldKind4; only the
     * fourth-group searches call this, so the path has set all four.
     */
    void evaluateCandidate(int score ) {

        //First count the kinds of melds chosen, then work out the bonuses.
        int setCount=0,suitedCount=0,pairCount=0,runCount=0,suitedRunCount=0;
        int total, bonus1=0, bonus2=0, largerBonus=0;

        // These codes are one higher than the score codes classifyGroup writes, and code 1 (any
        // three) is counted in no tally.
        if (meldKind1 == 6) setCount++;
        if (meldKind2 == 6) setCount++;
        if (meldKind3 == 6) setCount++;
        if (meldKind4 == 6) setCount++;

        if (meldKind1 == 5) suitedRunCount++;
        if (meldKind2 == 5) suitedRunCount++;
        if (meldKind3 == 5) suitedRunCount++;
        if (meldKind4 == 5) suitedRunCount++;

        if (meldKind1 == 4) runCount++;
        if (meldKind2 == 4) runCount++;
        if (meldKind3 == 4) runCount++;
        if (meldKind4 == 4) runCount++;

        if (meldKind1 == 3) suitedCount++;
        if (meldKind2 == 3) suitedCount++;
        if (meldKind3 == 3) suitedCount++;
        if (meldKind4 == 3) suitedCount++;

        if (meldKind1 == 2) pairCount++;
        if (meldKind2 == 2) pairCount++;
        if (meldKind3 == 2) pairCount++;
        if (meldKind4 == 2) pairCount++;

        // In each chain the first matching line wins, so the order sets the priority. E.g. two
        // sets and one same-suit run with score 1800 give bonus1 = 1620.
        if (hasSpecialBonus || hasBonus) {
            if (setCount == 2 && suitedRunCount >= 1) bonus1 = (int)(score*0.9f);
            else if (setCount == 2 && runCount >= 1) bonus1 = (int)(score*0.75f);
            else if (setCount >=1 && suitedRunCount + runCount >= 2) bonus1 = (int)(score*0.65f);
            else if (suitedRunCount >= 3) bonus1 = (int)(score*0.85f);
            else if ((suitedRunCount >= 2 && runCount >= 1) || (suitedRunCount>=1 && runCount>=2))
               bonus1 = (int)(score*0.8f);
            else if (runCount >= 3) bonus1 = (int)(score*0.9f);
            else if (runCount >= 2 && suitedCount >= 1) bonus1 = (int)(score*0.7f);
        }
        // Factors here run from 1.1 to 1.5, so bonus2 can exceed score itself. E.g. four
        // mixed-suit runs with score 1200 give bonus2 1800 against bonus1 1080, for a total of
        // 3000. The float products are truncated by the int cast.
        if (hasBonus) {
            if (setCount == 2 && runCount + suitedRunCount == 2) bonus2 = (int)(score*1.5f);
            else if ((setCount == 1 && runCount + suitedRunCount == 3)) bonus2 = (int)(score*1.4f);
            else if ((setCount==1 && runCount + suitedRunCount == 2) && suitedCount == 1) bonus2 = (int)(score*1.3f);
            else if ((setCount == 1 && runCount+suitedRunCount == 1) && (suitedCount == 2)) bonus2 = (int)(score*1.25f);
            else if ((setCount == 1 && suitedCount == 3)) bonus2 = (int)(score*1.2f);
            else if (runCount + suitedRunCount == 4) bonus2 = (int)(score*1.5f);
            else if (runCount + suitedRunCount ==3 && suitedCount == 1) bonus2 = (int)(score*1.25f);
            else if (runCount + suitedRunCount == 2 && suitedCount == 2) bonus2 = (int)(score*1.15f);
            else if (runCount + suitedRunCount == 1 && suitedCount == 3) bonus2 = (int)(score*1.1f);
            else if (suitedCount == 4) bonus2 = (int)(score*1.3f);
            else if (suitedCount == 2 && pairCount == 2) bonus2 = (int)(score*1.15f);
        }
        // Adds the larger of the two bonuses. E.g. score 2000 with bonus1 1800 and bonus2 3000
        // adds 3000, giving 5000.
        largerBonus = bonus1 > bonus2? bonus1:bonus2; // Fetching maxima

        total = score + largerBonus;

        // Strictly greater, so among equal totals the first split found is kept.
        if (total > bestScoreSoFar) {
            bestScoreSoFar = total; bestTotal = total;
            // Choose the best combination of groups so far
            bestCombo.clear();
            for(int m = 0; m < currentMeld.size(); m++)
                bestCombo.add(currentMeld.get(m));

            // After three highlighted groups and the fourth trio, one card of remainingCards is
            // still unmarked. It is appended as the spare, and the method returns right after
            // adding it.
            for(int m = 0; m < remainingCards.size(); m++) {
                PlayingCard card = remainingCards.get(m);
                if (!card.highlighted) {
                    bestCombo.add(card); //Add only this non highlighted card into bestCombo
                    return;
                }
            }
        }

    }
    /**
     * Sets node.moves from the score tables and node.score to a kind code. It reads only the first
     * three slots and reorders them: a pair comes first with the odd card last, otherwise the
     * highest slot comes first.
     */
    public void classifyGroup (CardSlots node) {
        int cardVal,card2Val, card3Val,temp;
        PlayingCard tempCard, p1Card, p2Card, p3Card;
        p1Card = node.slotOne; p2Card = node.slotTwo; p3Card = node.slotThree;
        card2Val = p2Card.slot; card3Val = p3Card.slot; cardVal = p1Card.slot;

        // Three of one slot: scored from setScores by that slot.
        if ((cardVal == card2Val) && (card2Val == p3Card.slot)) {
            node.moves = setScore(cardVal);
            node.score = 5; // Three of the same slot
            return;
        }

        boolean cardsMatching = false;
        if (cardVal == card2Val) {
            cardsMatching = true;
        }
        else if  (cardVal == p3Card.slot) {
            // The odd card moves to slotThree, so the pair's slot is read from p1Card.
            p1Card = node.slotOne; p2Card = node.slotThree; p3Card = node.slotTwo;
            cardsMatching = true;
        } else if (card2Val == p3Card.slot) {
            p1Card = node.slotTwo; p2Card = node.slotThree; p3Card = node.slotOne;
            cardsMatching = true;
        }
        if (cardsMatching) {
            node.slotOne = p1Card; node.slotTwo = p2Card; node.slotThree = p3Card;
            node.moves = pairPlusOneScore(p1Card.slot);
            node.score = 1; // Pair plus one
            return;
        }

        // Sort the three cards by slot, highest first, then check for a run

        if (!cardsMatching) {
            // With no equal slots left, these swaps order the three cards highest slot first. E.g.
            // 3, 5, 4 becomes 4, 5, 3 here and 5, 4, 3 after the swap below, a mixed run worth
            // runScores[5] = 245.
            if (cardVal < card2Val) {
                if (card3Val >= cardVal) {
                    temp = cardVal; cardVal = card3Val; card3Val = temp;
                    tempCard = p1Card; p1Card = p3Card; p3Card = tempCard;
                }
            } else if (card2Val < card3Val)
            {
                // The first card is above the second but below the third, so the three rotate to
                // put the third first: 5, 2, 7 becomes 7, 5, 2.
                temp = card2Val; card2Val = cardVal; cardVal = card3Val; card3Val = temp;
                tempCard = p2Card; p2Card = p1Card; p1Card = p3Card; p3Card = tempCard;
            }
            if (cardVal < card2Val) {
                //Swap
                temp = card2Val; card2Val = cardVal; cardVal = temp;
                tempCard = p2Card; p2Card = p1Card; p1Card = tempCard;
            }
            node.slotOne = p1Card; node.slotTwo = p2Card; node.slotThree = p3Card;

            // A run is three consecutive slots or points that step down by exactly 5 each, and it
            // is scored by the top card's slot.
            if (((cardVal-card2Val == 1) && (card2Val-card3Val == 1)) ||
                    ((p1Card.points - p2Card.points == 5) && (p2Card.points - p3Card.points == 5))){
                // Run - check if in same suitGroup
                if ((p1Card.suitGroup == p2Card.suitGroup) && (p2Card.suitGroup == p3Card.suitGroup)) {
                    node.moves = suitedRunScore(cardVal);
                    node.score = 4; // Run in one suit
                }
                else  {
                    node.moves = runScore(cardVal);
                    node.score = 3; // Run in mixed suits
                }
            } else {
                // Non-runs fall to same suit or nothing, still scored by the highest slot.
                if ((p1Card.suitGroup == p2Card.suitGroup) && (p2Card.suitGroup == p3Card.suitGroup)) {
                    node.moves = suitedScore(cardVal);
                    node.score = 2; // Same suit
                } else {
                    node.moves = singleScore(cardVal);
                    node.score = 0; // Nothing matching
                }
            }
        }
    }
    /**
     * Stores the human's own order as the four groups: cards 0-2, 3-5, 6-8 and 9-11, each
     * classified, with card 12 as the last group's fourth card. The groups keep this order.
     */
    public void updateHand(ArrayList<PlayingCard> cards) {
        for (int i = 0; i < 4; i++) {
            CardSlots group = cardGroups.get(i);
            group.reset();
            group.slotOne = cards.get(i * 3);
            group.slotTwo = cards.get(i * 3 + 1);
            group.slotThree = cards.get(i * 3 + 2);
            // classifyGroup may reorder the three cards within the group, so slot order can differ
            // from the list passed in.
            classifyGroup(group);
        }
        cardGroups.get(3).slotFour = cards.get(12);
    }
    /**
     * Splits the first twelve cards into four groups in list order, classifies them and sorts the
     * groups by HandOrder. A list under twelve cards leaves the groups as they were. A thirteenth
     * card is not placed here, so callers set slotFour.
     */
    public void assignCardsToGroups (ArrayList<PlayingCard> cards) {
        if (cards.size() < 12) return;
        CardSlots group1 = cardGroups.get(0);
        CardSlots group2 = cardGroups.get(1);
        CardSlots group3 = cardGroups.get(2);
        CardSlots group4 = cardGroups.get(3);

        group1.reset(); group2.reset();
        group3.reset(); group4.reset();

        group1.slotOne = cards.get(0); group1.slotTwo = cards.get(1); group1.slotThree = cards.get(2);
        group2.slotOne = cards.get(3); group2.slotTwo = cards.get(4); group2.slotThree = cards.get(5);
        group3.slotOne = cards.get(6); group3.slotTwo = cards.get(7); group3.slotThree = cards.get(8);
        group4.slotOne = cards.get(9); group4.slotTwo = cards.get(10); group4.slotThree = cards.get(11);

        classifyGroup(group1); classifyGroup(group2);
        classifyGroup(group3); classifyGroup(group4);

        Collections.sort(cardGroups, new HandOrder()); // Sort By Best Groups
    }
    /**
     * Top depth of the search: each possible first group (three adjacent cards of one slot, or a
     * run) is marked, and the rest goes to searchPrimaryMelds with that group's score. The set
     * test checks only neighbouring cards and the run scan stops at the first gap, so both find
     * every match only when cards are ordered by slot, highest first.
     */
    void searchOpeningMelds (ArrayList<PlayingCard> cards) {

        int score, groupsCount;
        score = 0;
        // Search Set of three
        groupsCount = 0;

        String p = expectedPackageName();
        if (!"com.dratenor.hazarioffline".equals(p)) return;

        for (int i=0; i < cards.size() - 2 && groupsCount < maxGroups; i++) {
            PlayingCard card1 = cards.get(i);
            PlayingCard card2 = cards.get(i + 1);
            PlayingCard card3 = cards.get(i + 2);
            int val = card1.slot;
            if (val == card2.slot && (val == card3.slot)) {
                // Unlike deeper depths, this one does not read the highlighted flag, and it clears
                // currentMeld before adding, so each opening group starts a fresh path.
                card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                currentMeld.clear();
                currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);
                score = setScore(card1.slot);
                groupsCount++;
                meldKind1 = 6;
                searchPrimaryMelds(cards, score);
                card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
            }
            // Runs are tried for every card1, including one that has just opened a set.
            for (int j=i+1; j < cards.size() - 1 && groupsCount < maxGroups; j++) {
                card2 = cards.get(j);
                if (card1.slot - card2.slot == 0) {
                    continue; // Same slot cannot start a run
                } else if ((card1.slot - card2.slot == 1) || (card1.points - card2.points == 5)) {
                    for (int k = j+1; k < cards.size() && groupsCount < maxGroups; k++) {
                        PlayingCard card = cards.get(k);
                        if (card2.slot - card.slot == 0) continue;
                        // Cards sharing card2's slot are skipped, and the scan stops at the first
                        // card that is neither one slot lower nor 5 points lower.
                        if ((card2.slot - card.slot != 1) && (card2.points - card.points != 5)) break;
                        currentMeld.clear();
                        currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card);
                        card1.highlighted = true;
                        card2.highlighted = true;
                        card.highlighted = true;
                        meldKind1 = 4;
                        if ((card1.suitGroup == card2.suitGroup) && (card2.suitGroup == card.suitGroup)) {
                            meldKind1 = 5;
                            score = suitedRunScore(card1.slot);
                        } else {
                            score = runScore(card1.slot);
                        }
                        groupsCount++;
                        searchPrimaryMelds(cards, score);
                        card1.highlighted = false;
                        card2.highlighted = false;
                        card.highlighted = false;
                    }
                } else if (card1.slot != 12) {
                    // A gap ends card1's run scan, except when card1's slot is 12, where the scan
                    // goes on so later cards can still meet the points test.
                    break;
                }
            }
        }
    }
    /**
     * Fallback split: scores the four fixed layouts of bestGroupingScore and rebuilds the best one
     * into cardGroups. Each test is strict, so ties keep the lower choice number; totals 400, 520,
     * 520 and 300 pick choice 2. Under 13 cards or a failed name check, it returns before touching
     * cardGroups.
     */
    public void chooseBestArrangement(ArrayList<PlayingCard> cards)
    {
        if (cards.size() < 13) return;
        String p = expectedPackageName();
        if (!"com.dratenor.hazarioffline".equals(p)) return;

        int bestChoice = 1;
        int bestScore = bestGroupingScore(cards, 1, false);
        int score2 = bestGroupingScore(cards, 2, false);
        if (score2 > bestScore) {
            bestScore = score2; bestChoice = 2;
        }
        int score3 = bestGroupingScore(cards, 3, false);
        if (score3 > bestScore) {
            bestScore = score3; bestChoice = 3;
        }
        // score2 is reused for choice 4.
        score2 = bestGroupingScore( cards, 4, false);
        if (score2 > bestScore) {
            bestScore = score2; bestChoice = 4;
        }

        //Rearrange cardGroups arrays positions with the chosen grouping/arrangement
        bestTotal = bestGroupingScore(cards, bestChoice, true);

    }
    /**
     * Fourth depth: gathers the cards not yet highlighted, four after three groups, and tries
     * every kind of fourth group on them. Each fourth-group search receives remainingCards itself,
     * and evaluateCandidate scans that same list for the spare card.
     */
    void searchAllMelds(ArrayList<PlayingCard> cards, int meldScore) {
        remainingCards.clear();

        for (int i=0; i < cards.size(); i++) {
            PlayingCard card = cards.get(i);
            if (!card.highlighted) {
                remainingCards.add(card);
            }
        }
        // Sets are tried first, so with equal totals a set found here is kept over later kinds by
        // evaluateCandidate's strict test.
        searchSetsOfThree(remainingCards, meldScore);
        searchRunsOfThree(remainingCards, meldScore);
        searchSuitedTriples(remainingCards, meldScore);
        searchPairPlusOne(remainingCards, meldScore);
        searchAnyTriples(remainingCards, meldScore);
    }
    /**
     * Any three unhighlighted cards as the fourth group, scored by singleScores at the first
     * card's slot. Four cards left give four trios, so a maxAnyTertiary of 3 stops one trio short.
     */
    void searchAnyTriples(ArrayList<PlayingCard> cards, int meldScore) {
        // Keen to know the best potential so far
        if (this.bestPotential < meldScore) this.bestPotential = meldScore;


        int groupCount = 0;
        // groupCount restarts at 0 on each call, so maxAnyTertiary limits tries per call, not in
        // total.
        for (int count=0; count < cards.size() - 2 && groupCount < maxAnyTertiary; count++) {
            PlayingCard card1 = cards.get(count);
            if (card1.highlighted) continue;
            for (int count2=count+1; count2 < cards.size() - 1 && groupCount < maxAnyTertiary; count2++) {
                PlayingCard card2 = cards.get(count2);
                if (card2.highlighted) continue;
                for (int count3 = count2+1; count3 < cards.size() && groupCount < maxAnyTertiary; count3++) {
                    PlayingCard card3 = cards.get(count3);
                    if (card3.highlighted) continue;

                    // The flags and currentMeld are set before evaluateCandidate and undone after,
                    // restoring the state for the next trio.
                    card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                    currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);

                    int anyScore = singleScore(card1.slot);
                    groupCount++;
                    meldKind4 = 1;
                    evaluateCandidate(anyScore + meldScore);
                    card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                    currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);

                }
            }
        }
    }
    /**
     * Fourth group of three cards in one suit group, capped at maxSuitedTertiary tries per call.
     */
    void searchSuitedTriples(ArrayList<PlayingCard> cards, int meldScore)
    {
        // Keen to know the best potential so far
        if (this.bestPotential < meldScore) this.bestPotential = meldScore;

        int groupCount = 0;
        for (int count=0; count < cards.size() - 2 && groupCount < maxSuitedTertiary; count++) {
            PlayingCard card1 = cards.get(count);
            if (card1.highlighted) continue;
            for (int count2=count+1; count2 < cards.size() - 1 && groupCount < maxSuitedTertiary; count2++) {
                PlayingCard card2 = cards.get(count2);
                if (card2.highlighted) continue;
                if (card1.suitGroup != card2.suitGroup) continue;

                for (int count3 = count2+1; count3 < cards.size() && groupCount < maxSuitedTertiary; count3++) {
                    PlayingCard card3 = cards.get(count3);
                    if (card3.highlighted) continue;
                    if (card2.suitGroup != card3.suitGroup) continue;

                    card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                    currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);

                    int suitedScore = suitedScore(card1.slot);
                    groupCount++;
                    meldKind4 = 3;
                    evaluateCandidate(suitedScore + meldScore);
                    card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                    currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);

                }
            }
        }
    }

    /**
     * Fourth group as two cards of one slot plus any third card, with no cap. The pair scan breaks
     * at the first unhighlighted card of another slot, and the third card may come from anywhere
     * in the list, before or after the pair.
     */
    void searchPairPlusOne(ArrayList<PlayingCard> cards, int score) {
        // Keen to know the best potential so far
        if (this.bestPotential < score) this.bestPotential = score;

        for (int count=0; count < cards.size() - 1; count++) {
            PlayingCard card1, card2, card3;
            card1 = cards.get(count);
            if (card1.highlighted) continue;

            for (int count2=count+1; count2 < cards.size(); count2++) {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;
                if (card1.slot != card2.slot) break; // No more matches

                // A third card of the same slot is accepted too, so three of one slot can also be
                // scored here as a pair plus one.
                for (int count3 = 0; count3 < cards.size(); count3++) {
                    if (count3 == count || count3 == count2) continue;
                    card3 = cards.get(count3);
                    if (card3.highlighted) continue;

                    card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                    currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);

                    int pairScore = pairPlusOneScore(card1.slot);
                    meldKind4 = 2;
                    evaluateCandidate(pairScore + score);
                    card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                    currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);
                }
            }
        }
    }
    /**
     * Fourth group as a run, capped at maxRunsTertiary tries per call. Follows the same run rules
     * as searchRunsPrimary.
     */
    void searchRunsOfThree( ArrayList<PlayingCard> cards, int meldScore) {
        PlayingCard card1, card2, card3;

        // Keen to know the best potential so far
        if (this.bestPotential < meldScore) this.bestPotential = meldScore;

        int groupCount = 0; int score=0;
        for (int count=0; count < cards.size() - 2 && groupCount < maxRunsTertiary; count++) {
            card1 = cards.get(count);
            if (card1.highlighted) continue;
            for (int count2=count+1; count2 < cards.size() - 1 && groupCount < maxRunsTertiary; count2++) {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;
                if (card1.slot - card2.slot == 0) {
                    continue; // Same slot cannot start a run
                } else if ((card1.slot - card2.slot == 1) || (card1.points - card2.points == 5)) {
                    for (int count3 = count2+1; count3 < cards.size() && groupCount < maxRunsTertiary; count3++) {
                        card3 = cards.get(count3);
                        if (card3.highlighted) continue;
                        if (card2.slot - card3.slot == 0) continue;
                        if ((card2.slot - card3.slot != 1) && (card2.points - card3.points != 5)) break;

                        card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                        currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);

                        meldKind4 = 4;
                        if ((card1.suitGroup == card2.suitGroup) && (card2.suitGroup == card3.suitGroup)) {
                            meldKind4 = 5;
                            score = suitedRunScore(card1.slot);
                        } else {
                            score = runScore(card1.slot);
                        }
                        groupCount++;
                        // The run is scored by card1, its top card, added to the first three
                        // groups' total.
                        evaluateCandidate(score+meldScore);
                        card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                        currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);
                    }
                } else if (card1.slot != 12) {
                    break; // No use continuing with this card as first of run, go to next
                }
            }
        }
    }
    /**
     * Fourth group as three of one slot, with no cap. Only adjacent triples are tested; since
     * remainingCards holds only unhighlighted cards, adjacency is judged after the used cards are
     * gone.
     */
    void searchSetsOfThree( ArrayList<PlayingCard> cards, int meldScore) {
        PlayingCard card1, card2, card3;

        // Keen to know the best potential so far
        if (this.bestPotential < meldScore) this.bestPotential = meldScore;

        for (int count=0; count < cards.size() - 2; count++) {
            card1 = cards.get(count); card2 = cards.get(count+1); card3 = cards.get(count+2);
            if (card1.highlighted || card2.highlighted || card3.highlighted) continue;

            if ((card1.slot == card2.slot) && (card2.slot == card3.slot)) {

                card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);
                int setScore = setScore(card1.slot);
                meldKind4 = 6;
                evaluateCandidate(setScore+meldScore);
                card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);
            }
        }
    }

    /**
     * Second depth: sets, runs, same-suit trios and pairs plus one are each tried as the second
     * group and passed on to searchSecondaryMelds. This depth has no any-three option.
     */
    void searchPrimaryMelds(ArrayList<PlayingCard> cards, int meldScore) {

        String p = expectedPackageName();
        if (!"com.dratenor.hazarioffline".equals(p)) return;

        searchSetsPrimary(cards, meldScore);
        searchRunsPrimary(cards, meldScore);
        searchSuitedPrimary(cards, meldScore);
        searchPairPlusOnePrimary(cards, meldScore);
    }
    /**
     * Second group of three cards in one suit group, scored from suitedScores. Capped by maxSuited.
     */
    void searchSuitedPrimary (ArrayList<PlayingCard> cards, int meldScore) {
        int count = 0;
        PlayingCard card1, card2, card3;
        int cardGroupCount = 0;

        for (count=0; count < cards.size() - 2 && cardGroupCount < this.maxSuited; count++) {
            card1 = cards.get(count);
            if (card1.highlighted) continue;
            for (int count2 = count+1; count2 < cards.size() - 1 && cardGroupCount < this.maxSuited; count2++ )
            {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;
                // Same-suit trios need not be adjacent or consecutive; the score uses card1's
                // slot, the earliest of the three in the list.
                if (card1.suitGroup != card2.suitGroup) continue;
                for (int count3 = count2+1; count3 < cards.size() && cardGroupCount < this.maxSuited; count3++) {
                    card3 = cards.get(count3);
                    if (card3.highlighted) continue;

                    if (card2.suitGroup != card3.suitGroup) continue;
                    card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;

                    currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);
                    meldKind2 = 3;
                    int suitedScore = suitedScore(card1.slot);
                    cardGroupCount++;
                    searchSecondaryMelds(cards, meldScore + suitedScore);
                    card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                    currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);
                }
            }

        }
    }

    /**
     * Second group as a pair plus one. groupCount counts every trio against maxPairs, but the
     * third-card loop does not check it, so the last pair still tries every free card before the
     * outer loops stop.
     */
    void searchPairPlusOnePrimary (ArrayList<PlayingCard> cards, int meldScore)
    {
        int groupCount = 0;
        PlayingCard card1, card2, card3;
        for (int count=0; count < cards.size() - 1 && groupCount < this.maxPairs; count++) {
            card1 = cards.get(count);
            if (card1.highlighted) continue;
            // We need to find out other cards of same slots.

            for (int count2=count+1; count2 < cards.size() && groupCount < this.maxPairs; count2++) {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;
                if (card1.slot != card2.slot) break;

                for (int count3=0; count3 < cards.size(); count3++) {
                    if (count3 == count || count3 == count2) continue;

                    card3 = cards.get(count3);
                    if (card3.highlighted) continue;
                    // Done finding non-highlighted pair of same slot, now find a third to make it a non-sequence
                    card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;

                    currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);
                    int pairScore = this.pairPlusOneScore(card1.slot);
                    groupCount++;
                    meldKind2 = 2;

                    searchSecondaryMelds(cards, meldScore+pairScore);
                    card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                    currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);

                }
            }
        }
    }
    /**
     * Second group as a run, found as in searchOpeningMelds but skipping highlighted cards;
     * meldKind2 becomes 5 when all three share a suitGroup, else 4.
     */
    void searchRunsPrimary( ArrayList<PlayingCard> cards, int meldScore)
    {
        int groupCount = 0; int score = 0;
        PlayingCard card1, card2, card3;

        for (int count=0; count < cards.size() - 2 && groupCount < this.maxRuns; count++) {
            card1 = cards.get(count);
            if (card1.highlighted) continue;
            for (int count2=count+1; count2 < cards.size() - 1 && groupCount < this.maxRuns; count2++) {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;
                if (card1.slot - card2.slot == 0) {
                    continue; // Same slot cannot start a run
                } else if ((card1.slot - card2.slot == 1) || (card1.points - card2.points == 5)) {
                    for (int count3 = count2+1; count3 < cards.size() && groupCount < this.maxRuns; count3++) {
                        card3 = cards.get(count3);
                        if (card3.highlighted) continue;
                        if (card2.slot - card3.slot == 0) continue;
                        if ((card2.slot - card3.slot != 1) && (card2.points - card3.points != 5)) break;

                        card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                        currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);

                        meldKind2 = 4;
                        if ((card1.suitGroup == card2.suitGroup) && (card2.suitGroup == card3.suitGroup)) {
                            meldKind2 = 5;
                            score = suitedRunScore(card1.slot);
                        } else {
                            score = runScore(card1.slot);
                        }
                        groupCount++;
                        searchSecondaryMelds(cards, score+meldScore);
                        card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                        currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);
                    }
                } else if (card1.slot != 12) {
                    break; // No use continuing with this card as first of run, go to next
                }
            }
        }
    }

    /**
     * Second group as three adjacent unhighlighted cards of one slot, with no cap; with four cards
     * of a slot, both windows of three are tried.
     */
    void searchSetsPrimary(ArrayList<PlayingCard> cards, int meldScore) {
        PlayingCard card1, card2, card3;
        for (int count=0; count < cards.size() - 2; count++) {
            card1 = cards.get(count); card2 = cards.get(count+1); card3 = cards.get(count+2);
            if (card1.highlighted || card2.highlighted || card3.highlighted) continue;

            if ((card1.slot == card2.slot) && (card2.slot == card3.slot)) {

                card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);
                int setScore = setScore(card1.slot);
                meldKind2 = 6;

                searchSecondaryMelds(cards, meldScore+setScore);
                card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);
            }
        }
    }
    /**
     * Entry point: sets search caps and bonus flags from difficultyLevel and variant, then
     * searches for the best four-group split. It rewrites cards in place with the groups in
     * HandOrder and the spare card last. A list under 13 cards or a failed name check returns
     * before anything changes.
     */
    public void computeBestPlay(ArrayList<PlayingCard> cards, int difficultyLevel) {
        if (cards.size() < 13) return;
        String p = expectedPackageName();
        if (!"com.dratenor.hazarioffline".equals(p)) return;

        //Set maximums for each kind of melds searched
        difficulty = difficultyLevel;

        // Resetting the kinds keeps a previous hand's codes out of this search.
        meldKind1=0;meldKind2=0;meldKind3=0;meldKind4=0;
        hasBonus = false; hasSpecialBonus = false;
        if (difficultyLevel == 2) {
            if (variant == 3) hasBonus = true;
        }
        else if (difficultyLevel == 3) {
            if (variant == 3) hasBonus = true;
            else if (variant == 2) hasSpecialBonus = true;
        }

        // Levels 2 and 3 set the same caps and differ only in the bonus flags above. A level
        // outside 0 to 3 keeps whatever caps were last set.
        if (difficultyLevel == 3) {
            this.maxGroups = 10; //Total groups
            this.maxRuns = 5; // Runs
            this.maxSuited = 4; // Same-suit triples
            this.maxPairs = 3; // Pair + 1
            this.maxRunsAlt = 5; // Maximum Runs of 3 in Secondary Search
            this.maxSuitedAlt = 4; // Maximum same-suit triples in Secondary Search
            this.maxPairsAlt = 4; // Maximum Pair - Plus one in Secondary Search
            this.maxMixed = 5;  // Maximum Sets Formed out of 3 non matching cards
            this.maxRunsTertiary = 5; // Maximum runs in tertiary search
            this.maxSuitedTertiary = 4; // Maximum same-suit triples in tertiary search
            this.maxAnyTertiary = 5; // Maximum sets of any three cards in tertiary search
        } else if (difficultyLevel == 2) {
            this.maxGroups = 10; // Total groups
            this.maxRuns = 5;
            this.maxSuited = 4;
            this.maxPairs = 3;
            this.maxRunsAlt = 5; // Maximum Runs of 3 in Secondary Search
            this.maxSuitedAlt = 4; // Maximum same-suit triples in Secondary Search
            this.maxPairsAlt = 4; // Maximum Pair - Plus one in Secondary Search
            this.maxMixed = 5;  // Maximum Sets Formed out of 3 non matching cards
            this.maxRunsTertiary = 5; // Maximum runs in tertiary search
            this.maxSuitedTertiary = 4; // Maximum same-suit triples in tertiary search
            this.maxAnyTertiary = 5; // Maximum sets of any three cards in tertiary search
        } else if (difficultyLevel == 1) {
            this.maxGroups = 7; //Total groups
            this.maxRuns = 4;
            this.maxSuited = 3;
            this.maxPairs = 2;
            this.maxRunsAlt = 4;
            this.maxSuitedAlt = 3;
            this.maxPairsAlt = 3;
            this.maxMixed = 4;
            this.maxRunsTertiary = 4;
            this.maxSuitedTertiary = 3;
            this.maxAnyTertiary = 4;
        } else if (difficultyLevel == 0) {
            this.maxGroups = 6; //Total groups
            this.maxRuns = 3;
            this.maxSuited = 3;
            this.maxPairs = 2;
            this.maxRunsAlt = 3;
            this.maxSuitedAlt = 3;
            this.maxPairsAlt = 3;
            this.maxMixed = 3;
            this.maxRunsTertiary = 3;
            this.maxSuitedTertiary = 3;
            this.maxAnyTertiary = 3;
        }

        // With bestScoreSoFar at 0, the first complete split with a positive total replaces the
        // empty bestCombo.
        remainingCards.clear();
        bestScoreSoFar = 0; currentMeld.clear();
        bestCombo.clear();
        bestTotal = 0; bestPotential = 0;
        // Runs the whole nested search; bestCombo and bestTotal hold its result afterwards.
        searchOpeningMelds(cards);
        // A hand with no three of one slot and no run opens no search, so it is split by
        // chooseBestArrangement instead.
        if (bestCombo.size() == 0) chooseBestArrangement(cards);

        // bestCombo holds the 12 chosen cards in depth order, then the leftover card. When the
        // search stored nothing, the groups come from chooseBestArrangement.
        this.assignCardsToGroups(bestCombo);
        CardSlots grp1 = this.cardGroups.get(0);
        CardSlots grp2 = this.cardGroups.get(1);
        CardSlots grp3 = this.cardGroups.get(2);
        CardSlots grp4 = this.cardGroups.get(3);

        // The caller's list is cleared and refilled, so it ends up in the groups' sorted order.
        cards.clear();
        cards.add(grp1.slotOne);cards.add(grp1.slotTwo);cards.add(grp1.slotThree);
        cards.add(grp2.slotOne);cards.add(grp2.slotTwo);cards.add(grp2.slotThree);
        cards.add(grp3.slotOne);cards.add(grp3.slotTwo);cards.add(grp3.slotThree);
        cards.add(grp4.slotOne);cards.add(grp4.slotTwo);cards.add(grp4.slotThree);

        // assignCardsToGroups read only the first twelve entries, so the spare comes from
        // bestCombo's last entry, the card evaluateCandidate appended. On the fallback path the
        // spare is already in slotFour of the last group.
        if (bestCombo.size() > 0) {
            grp4.slotFour = bestCombo.get(bestCombo.size()-1);
            cards.add(bestCombo.get(bestCombo.size()-1)); // This should be a non highlight card only
        } else {
            cards.add(grp4.slotFour);
        }

    }
    /**
     * Third depth: each kind of third group, including any three cards, is tried and passed on to
     * searchAllMelds.
     */
    void searchSecondaryMelds(ArrayList<PlayingCard> cards, int meldScore) {

        String p = expectedPackageName();
        if (!"com.dratenor.hazarioffline".equals(p)) return;

        searchSetsSecondary(cards, meldScore);
        searchRunsSecondary(cards, meldScore);
        searchSuitedSecondary(cards, meldScore);
        searchPairPlusOneSecondary(cards, meldScore);
        searchAnyTriplesSecondary(cards, meldScore);
    }
    /**
     * Third group as any three unhighlighted cards, scored by singleScores at card1's slot and
     * capped by maxMixed per call.
     */
    void searchAnyTriplesSecondary(ArrayList<PlayingCard> cards, int meldScore) {
        int groupCount = 0;
        PlayingCard card1, card2, card3;
        for (int count=0; count < cards.size() - 2 && groupCount < maxMixed; count++) {
            card1 = cards.get(count);
            if (card1.highlighted) continue;
            for (int count2=count+1; count2 < cards.size() - 1 && groupCount < maxMixed; count2++) {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;

                for (int count3 = count2+1; count3 < cards.size()&& groupCount < maxMixed; count3++) {
                    card3 = cards.get(count3);
                    if (card3.highlighted) continue;

                    card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                    currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);

                    int anyScore = singleScore(card1.slot);
                    
                    groupCount++;
                    // Code 1 is counted in no tally in evaluateCandidate, so this group adds
                    // nothing toward a bonus.
                    meldKind3 = 1;
                    searchAllMelds(cards, meldScore + anyScore);
                    card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                    currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);

                }
            }
        }
    }
    /**
     * Third group of three cards in one suit group, scored from suitedScores. Capped by maxSuitedAlt.
     */
    void searchSuitedSecondary( ArrayList<PlayingCard> cards, int meldScore) {

        int count = 0;
        PlayingCard card1, card2, card3;
        int setGroupCount = 0;

        for (count=0; count < cards.size() - 2 && setGroupCount < this.maxSuitedAlt; count++) {
            card1 = cards.get(count);
            if (card1.highlighted) continue;
            for (int count2 = count+1; count2 < cards.size() - 1 && setGroupCount < this.maxSuitedAlt; count2++ )
            {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;
                if (card1.suitGroup != card2.suitGroup) continue;
                for (int count3 = count2+1; count3 < cards.size() && setGroupCount < this.maxSuitedAlt; count3++) {
                    card3 = cards.get(count3);
                    if (card3.highlighted) continue;

                    if (card2.suitGroup != card3.suitGroup) continue;
                    card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;

                    currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);

                    int suitedScore = suitedScore(card1.slot);
                    setGroupCount++;
                    meldKind3 = 3;
                    this.searchAllMelds(cards, meldScore + suitedScore);
                    card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                    currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);

                }
            }

        }
    }

    /**
     * Third group as a pair plus one, scored from pairPlusOneScores. Capped by maxPairsAlt.
     */
    void searchPairPlusOneSecondary (ArrayList<PlayingCard> cards, int meldScore)
    {
        int groupCount = 0;
        PlayingCard card1, card2, card3;
        for (int count=0; count < cards.size() - 1 && groupCount < this.maxPairsAlt; count++) {
            card1 = cards.get(count);
            if (card1.highlighted) continue;
            // We need to find out other cards of same slots.

            for (int count2=count+1; count2 < cards.size() && groupCount < this.maxPairsAlt; count2++) {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;
                if (card1.slot != card2.slot) break;

                // The third card is taken from the whole list, so it may sit before the pair.
                for (int count3=0; count3 < cards.size(); count3++) {
                    if (count3 == count || count3 == count2) continue;

                    card3 = cards.get(count3);
                    if (card3.highlighted) continue;
                    // Done finding non-highlighted pair of same slot, now find a third to make it a non-sequence
                    card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;

                    currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);
                    int pairScore = this.pairPlusOneScore(card1.slot);
                    groupCount++;
                    meldKind3 = 2;

                    searchAllMelds(cards, meldScore + pairScore);
                    card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                    currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);

                }
            }
        }
    }

    /**
     * Third group as a run under the same rules as searchRunsPrimary, capped by maxRunsAlt;
     * meldKind3 records 5 for one suitGroup, else 4.
     */
    void searchRunsSecondary(ArrayList<PlayingCard> cards, int meldScore)
    {
        int groupCount = 0; int score = 0;
        PlayingCard card1, card2, card3;

        for (int count=0; count < cards.size() - 2 && groupCount < this.maxRunsAlt; count++) {
            card1 = cards.get(count);
            if (card1.highlighted) continue;
            for (int count2=count+1; count2 < cards.size() - 1 && groupCount < this.maxRunsAlt; count2++) {
                card2 = cards.get(count2);
                if (card2.highlighted) continue;
                if (card1.slot - card2.slot == 0) {
                    continue; // Same slot cannot start a run
                } else if ((card1.slot - card2.slot == 1) || (card1.points - card2.points == 5)) {
                    for (int count3 = count2+1; count3 < cards.size() && groupCount < this.maxRunsAlt; count3++) {
                        card3 = cards.get(count3);
                        if (card3.highlighted) continue;
                        if (card2.slot - card3.slot == 0) continue;
                        if ((card2.slot - card3.slot != 1) && (card2.points - card3.points != 5)) break;

                        card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                        currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);

                        meldKind3 = 4;
                        if ((card1.suitGroup == card2.suitGroup) && (card2.suitGroup == card3.suitGroup)) {
                            meldKind3 = 5;
                            score = suitedRunScore(card1.slot);
                        } else {
                            score = runScore(card1.slot);
                        }
                        groupCount++;
                        searchAllMelds(cards, score + meldScore);
                        card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                        currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);
                    }
                } else if (card1.slot != 12) {
                    break; // No use continuing with this card as first of run, go to next
                }
            }
        }
    }
    /**
     * Third group as three adjacent unhighlighted cards of one slot, with no cap.
     */
    void searchSetsSecondary(ArrayList<PlayingCard> cards, int meldScore) {
        PlayingCard card1, card2, card3;
        for (int count=0; count < cards.size() - 2; count++) {
            card1 = cards.get(count); card2 = cards.get(count+1); card3 = cards.get(count+2);
            if (card1.highlighted || card2.highlighted || card3.highlighted) continue;

            if ((card1.slot == card2.slot) && (card2.slot == card3.slot)) {

                card1.highlighted = true; card2.highlighted = true; card3.highlighted = true;
                currentMeld.add(card1); currentMeld.add(card2); currentMeld.add(card3);
                int setScore = setScore(card1.slot);
                meldKind3 = 6;
                searchAllMelds(cards, setScore + meldScore);
                card1.highlighted = false; card2.highlighted = false; card3.highlighted = false;
                currentMeld.remove(card1); currentMeld.remove(card2); currentMeld.remove(card3);
            }
        }
    }
    /**
     * Orders groups by moves, highest first. Equal moves fall back to the higher slotTwo slot,
     * then to the higher slotThree slot. E.g. two groups worth 105 with slotTwo slots 11 and 9 put
     * the slot-11 group first.
     */
    class HandOrder implements Comparator<CardSlots> {

        @Override
        public int compare(CardSlots cardSlots, CardSlots t1) {
            if (cardSlots.moves < t1.moves)
                return 1;
            else if (cardSlots.moves == t1.moves) {
                if (cardSlots.slotTwo.slot < t1.slotTwo.slot)
                    return 1;
                else if (cardSlots.slotTwo.slot == t1.slotTwo.slot) {

                    if (cardSlots.slotThree.slot <= t1.slotThree.slot)
                        return 1;
                    else
                        return -1;

                } else
                    return -1;
            }

            return -1;
        }
    }
/**
 * Sorts cards highest slot first; a card goes after another only when its slot is smaller.
 */
class CardRankOrder implements Comparator<PlayingCard> {
    @Override
    public int compare(PlayingCard psCard2, PlayingCard psCard) {
        return psCard2.slot < psCard.slot ? 1 : -1;
    }
}


}
