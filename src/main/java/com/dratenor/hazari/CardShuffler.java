/*
 * Shuffles, checks and reorders a list of PlayingCard objects in place. shuffle first applies
 * Collections.shuffle and then one of three randomized styles that rotate the deck and move blocks
 * of cards. It then reapplies style A until isValidDeal accepts the four hands dealt round-robin
 * from the list. The sort methods reorder the list by suit, priority points or rank through the
 * inner comparators. Each public reordering path ends by calling bringToFront on cards in their
 * new list order. One shared Random drives all choices, and variant shifts every cut position.
 */
package com.dratenor.hazari;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class CardShuffler
{
	ArrayList<Integer> cards0 = new ArrayList<Integer>(), cardsX = new ArrayList<>();
	/**
	 * Shared by the three styles and by the style choice in shuffle, so one generator drives a
	 * whole shuffle.
	 */
	Random random=new Random();
	/**
	 * Added as variant%6 to each cut position; with the default of 1, every cut shifts one place
	 * further.
	 */
	public int variant=1;
	
	public void shuffleStyleA(ArrayList<PlayingCard> cards0)
	{
		int mix=2+random.nextInt(2);//2,3
		for(int mix1=0;mix1<mix;mix1++)
		{
			// The parity of an unbounded int picks the branch. A negative odd value gives -1, not
			// 0, so it also takes the block move, and the split stays about even.
			int mix2=random.nextInt();
			if(mix2%2==0)//start
			{
				int mix3=3+random.nextInt(15);//3~17
				// The bound is inclusive, so mix3+1 cards move from the top to the bottom; mix3=3
				// rotates the deck by 4.
				for(int mix4=0;mix4<=mix3;mix4++)
				{
					cards0.add( cards0.remove(0));
				}
			}
			else //random
			{
				int mix5=3+random.nextInt(15);//3~17
				int mix6=mix5+3+random.nextInt(12);//6~31
				// The cap keeps the moved block within the first 26 positions, since mix5 is at
				// most 17.
				if(mix6>25)mix6=25;
				// Removing at index mix5 and appending, again and again, lifts the block at
				// positions mix5..mix6 to the end in its own order. Remove plus add keeps the size
				// fixed, so mix5 stays a valid index. Example: mix5=10 and mix6=20 move 11 cards.
				for(int mix7=mix5;mix7<=mix6;mix7++)
				{
					cards0.add( cards0.remove(mix5));
				}
			}
		}//MixAll
		// With a non-negative variant this gives 7..33; a value above 28 is redrawn from 7..19
		// plus the same offset.
		int cut=7+random.nextInt(22)+variant%6;//7~33
		if(cut>28)cut=7+random.nextInt(13)+variant%6;
		// Moves size-cut cards from the top to the bottom, which brings the last cut cards to the
		// top. With 52 cards and cut=10, 42 cards move and the old bottom 10 now lead. A cut at or
		// above the size leaves the order unchanged.
		for(int mix8=cut;mix8<cards0.size();mix8++)
		{
			cards0.add(cards0.remove(0));
		}
	}

	/**
	 * Same two phases as style A, with 2 to 4 passes, narrower ranges and the block capped at
	 * index 23.
	 */
	void shuffleStyleB(ArrayList<PlayingCard> cards0)
	{

		int mix=2+random.nextInt(3);//2,3,4
		for(int mix1=0;mix1<mix;mix1++)
		{
			int mix2=random.nextInt();
			if(mix2%2==0)//start
			{
				int mix3=5+random.nextInt(10);//5~14
				for(int mix4=0;mix4<=mix3;mix4++)
				{
					cards0.add( cards0.remove(0));
				}
			}
			else //random
			{
				int mix5=5+random.nextInt(10);//5~14
				int mix6=mix5+5+random.nextInt(10);//10~28
				if(mix6>23)mix6=23;
				for(int mix7=mix5;mix7<=mix6;mix7++)
				{
					cards0.add( cards0.remove(mix5));
				}
			}
		}//MixAll
		// The cut can be 0 here, which moves every card once and so leaves the order as it was.
		int cut=random.nextInt(18)+variant%6;//0~22
		if(cut>28)cut=7+random.nextInt(13)+variant%6;
		for(int mix8=cut;mix8<cards0.size();mix8++)
		{
			cards0.add( cards0.remove(0));
		}
	}

	/**
	 * Same two phases, with 2 to 5 passes; the top rotation moves 7 to 22 cards and the block
	 * starts at index 3 to 10.
	 */
	void shuffleStyleC(ArrayList<PlayingCard> cards0)
	{
		int mix=2+random.nextInt(4);//2,3,4,5
		for(int mix1=0;mix1<mix;mix1++)
		{
			int mix2=random.nextInt();
			if(mix2%2==0)//start
			{
				int mix3=6+random.nextInt(16);//6~21
				for(int mix4=0;mix4<=mix3;mix4++)
				{
					cards0.add( cards0.remove(0));
				}
			}
			else //random
			{
				int mix5=3+random.nextInt(8);//3~10
				int mix6=mix5+5+random.nextInt(10);//8~24
				if(mix6>23)mix6=23;
				for(int mix7=mix5;mix7<=mix6;mix7++)
				{
					cards0.add( cards0.remove(mix5));
				}
			}
		}//MixAll
		int cut=6+random.nextInt(14)+variant%6;//6~24
		if(cut>28)cut=7+random.nextInt(13)+variant%6;
		for(int mix8=cut;mix8<cards0.size();mix8++)
		{
			cards0.add( cards0.remove(0));
		}
	}

	/**
	 * Treats the list as dealt round-robin to four hands, so hand h holds indices h, h+4, ...,
	 * h+48; the list needs at least 52 cards and each slot must be 0..12. A hand fails with five
	 * or more pair points, or when exactly three slots hold three or more cards. A slot with two
	 * or three cards scores one pair point and a slot with four scores two. Example: slot counts
	 * 4,2,2,2 give 2+1+1+1=5 and fail.
	 */
	boolean isValidDeal(ArrayList<PlayingCard> cards0)
	{
		int[] cards1 = new int[13];
		for (int i = 0; i < 13; i++)cards1[i] = 0;
		for (int j = 0; j < 13; j++)cards1[cards0.get(j * 4).slot]++;
		int pair1 = 0, triple1=0,triple=0;
		for (int k = 0; k < 13; k++)
		{
			if (cards1[k] > 1)pair1++;			
			if (cards1[k] == 4)pair1++;
			// triple is never reset between hands, so the final check sees the total across all
			// hands checked.
			if (cards1[k] >= 3) { triple1++; triple++;  }
			
		}
		if (pair1 >= 5 || triple1==3) return false;// first hand
		for (int i = 0; i < 13; i++)cards1[i] = 0;
		for (int j = 0; j < 13; j++)cards1[cards0.get(j * 4+1).slot]++;
		pair1 = 0; triple1 = 0;
		for (int k = 0; k < 13; k++)
		{
			if (cards1[k] > 1)pair1++;
			if (cards1[k] == 4)pair1++;
			if (cards1[k] >= 3) { triple1++;triple++; }
		}
		if (pair1 >= 5 || triple1 == 3) return false;// second hand
		for (int i = 0; i < 13; i++)cards1[i] = 0;
		for (int j = 0; j < 13; j++)cards1[cards0.get(j * 4+2).slot]++;
		pair1 = 0; triple1 = 0;
		for (int k = 0; k < 13; k++)
		{
			if (cards1[k] > 1)pair1++;
			if (cards1[k] == 4)pair1++;
			if (cards1[k] >= 3) { triple1++;triple++; }
		}
		if (pair1 >= 5 || triple1 == 3) return false;// third hand
		for (int i = 0; i < 13; i++)cards1[i] = 0;
		for (int j = 0; j < 13; j++)cards1[cards0.get(j * 4+3).slot]++;
		pair1 = 0; triple1 = 0;
		for (int k = 0; k < 13; k++)
		{
			if (cards1[k] > 1)pair1++;
			if (cards1[k] == 4)pair1++;
			if (cards1[k] >= 3) { triple1++; triple++; }
		}
		if (pair1 >= 5 || triple1 == 3) return false;// fourth hand
		// Reached only when all four hands passed; five or more slots with three or more cards
		// across the hands still reject the deal.
		if (triple >= 5) return false;// too many triples across all hands
		return true;
	}
	/**
	 * Collections.sort is stable, so cards with equal points keep their earlier relative order.
	 */
	public void sortByPriority(ArrayList<PlayingCard> cards0)
	{
		Collections.sort(cards0,new PriorityComparator());
		for(int i=0;i<cards0.size();i++)
		{
			cards0.get(i).bringToFront();
		}
	}
	public void shuffle(ArrayList<PlayingCard> cards0)
	{	
		// A full random permutation first; the chosen style then cuts and moves blocks of this
		// order.
		Collections.shuffle(cards0);
		
		// pick one of three shuffle styles
		int mix0=random.nextInt(300);
		// nextInt(300) splits into 0..99, 100..199 and 200..299, so each style has a one-in-three
		// chance.
		if(mix0>=200)
		{
			shuffleStyleC( cards0);
		}
		else if(mix0>=100)
		{
			shuffleStyleB( cards0);
		}
		else
		{
			shuffleStyleA( cards0);
		}
		
		// Each retry applies style A to the current order, and there is no retry limit.
		while(!isValidDeal(cards0))
		{
			System.out.println("Debug1000:ShuffleAfterInvalid");
			shuffleStyleA(cards0);
		}
		// The bound is inclusive, covering indices 0 through 31, so the list must hold at least 32
		// cards.
		for(int ii=0;ii<=31;ii++)
		{
			cards0.get(ii).bringToFront();
		}
	}	
	
	public void sortByRank(ArrayList<PlayingCard> cards0)
	{
		Collections.sort(cards0,new RankComparator());
		for(int i=0;i<cards0.size();i++)
		{
			cards0.get(i).bringToFront();
		}
	}
	/**
	 * Groups the cards by suit, highest slot first within a suit.
	 */
	public void sortBySuit(ArrayList<PlayingCard> cards0)
	{
		Collections.sort(cards0,new SuitComparator());
		for(int i=0;i<cards0.size();i++)
		{
			cards0.get(i).bringToFront();
		}
	}
	/**
	 * Ascending suitGroup, then descending slot within a suit; slots 3 and 9 of one suit order 9
	 * before 3.
	 */
	class SuitComparator implements Comparator<PlayingCard>
    {
        @Override
        public int compare(PlayingCard first, PlayingCard second)
        {
           if(first.suitGroup!=second.suitGroup)
           {
        	   return first.suitGroup-second.suitGroup;
        	}
        	return second.slot-first.slot;
        }
    }
	/**
	 * Descending points: a card with more points sorts first, and equal points compare as 0.
	 */
	class PriorityComparator implements Comparator<PlayingCard>
    {
        @Override
        public int compare(PlayingCard first, PlayingCard second)
        {
           if(first.points <second.points)
           {
        	   return 1;//desc
        	}
        	else if(first.points >second.points)
        	{
        		return -1;
        	}
        	return 0;
        }
    }
	/**
	 * Descending slot across all suits; equal slots return 0, so the stable sort keeps their
	 * earlier order.
	 */
	class RankComparator implements Comparator<PlayingCard>
    {
        @Override
        public int compare(PlayingCard first, PlayingCard second)
        {
           if(first.slot <second.slot)
           {
        	   return 1;
        	}
        	else if(first.slot >second.slot)
        	{
        		return -1;
        	}
        	return 0;
        }
    }
}
