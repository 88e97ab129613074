/*
 * An image view that shows one card, either its face drawable or a shared back image at index 53,
 * loaded by a drawable name built from a prefix and a number. setCard assigns the card's identity,
 * value, slot and face state, derives scoring points and a suit group from the card number, and
 * then draws the matching side. flip and setVisibleState switch sides later. The prefix comes from
 * a tablet check in the hosting activity, so the view must be created from a MainActivity context
 * or the constructor's cast throws.
 */
package com.dratenor.hazari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.widget.AppCompatImageView;

public class PlayingCard extends AppCompatImageView {

    public int faceImage;
    public int orientation;
    public int faceState;
    public int value;
    public int slot;
    MainActivity activity;
    boolean highlighted = false;
    boolean useTcImages;
    public int suitGroup = 0;
    public int points = 0;

    public PlayingCard(Context context) {
        super(context);
        activity = (MainActivity) context;
        initialize();
    }

    /**
     * Builds the drawable name from the prefix and the index, so index 12 gives "c12", or "tc12"
     * on tablets, and then decodes that resource.
     */
    Bitmap loadBitmap(int imageIndex) {
        String cardImageName = "c";
        if (useTcImages) {
            cardImageName = "tc";
        }
        String name = cardImageName + String.valueOf(imageIndex);
        int resID = getResourceId(name, "drawable", activity.getPackageName());
        return BitmapFactory.decodeResource(getResources(), resID);
    }

    public void flip() {
        if (faceState == 0) {
            setImage(53);
            faceState = 1;
        } else {
            setImage(faceImage);
            faceState = 0;
        }
    }

    public int getResourceId(String pVariableName, String pResourcename, String
            pPackageName) {
        try {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    void initialize() {
        useTcImages = activity.isTablet(activity);
        faceImage = 33;
        value = 5;
        slot = 0;
    }

    public void setCard(int card, int value, int slot, int faceState) {
        faceImage = card;
        this.value = value;
        this.slot = slot;
        this.faceState = faceState;
        points = 0;
        // Cards run 1 to 52 in blocks of 13. Card 13 gives category 12 and 20 points, card 2 gives
        // category 1 and 15 points, and card 14 gives category 0 and 10 points.
        int cardCategory = (card - 1) % 13;
        if (cardCategory == 12) {
            points = 20;
        }
        if (cardCategory == 1) {
            points = 15;
        }
        if (cardCategory == 0) {
            points = 10;
        }
        if (faceState == 0) {
            setImage(faceImage);
        } else {
            setImage(53);
        }
        suitGroup = suitOf(card);
    }

    void setImage(int imageIndex) {
        setImageBitmap(loadBitmap(imageIndex));
    }

    public void setVisibleState(int visibleState) {

        if (orientation == 0) {
            if (faceState != 0) {
                setImage(faceImage);
            }
        } else {
            if (faceState != 1) {
                setImage(53);
            }
        }
        faceState = visibleState;
    }

    /**
     * Maps cards 1 to 13 to 0, 14 to 26 to 1, 27 to 39 to 2, and 40 and up to 3.
     */
    int suitOf(int card) {
        int suit = 0;
        if (card > 39) {
            suit = 3;
        } else if (card > 26) {
            suit = 2;
        } else if (card > 13) {
            suit = 1;
        }
        return (suit);
    }
}
