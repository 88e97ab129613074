/*
 * Holds four card slots with a score and move counter; reset zeroes only the counters.
 */
package com.dratenor.hazari;

public class CardSlots {
    public PlayingCard slotOne;
    public PlayingCard slotTwo;
    public PlayingCard slotThree;
    public PlayingCard slotFour;
    public int score=0;
    public int moves=0;

    public void reset() {
        score=0;
        moves=0;
    }

}
