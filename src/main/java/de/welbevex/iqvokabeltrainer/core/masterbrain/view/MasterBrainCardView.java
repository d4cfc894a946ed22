/*
 * Shows one memory card as an ImageView and animates it. Flips swap between the card-back bitmap
 * and the vocable's bitmap through FlipAnimation and can then update MemoryGameModel.
 * showAnimation scales the card into view, and remove hides it after a delay. The card starts out
 * showing its vocable image.
 */
package de.welbevex.iqvokabeltrainer.core.masterbrain.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;

import de.welbevex.iqvokabeltrainer.core.Constants;
import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.masterbrain.model.MemoryCardModel;
import de.welbevex.iqvokabeltrainer.core.masterbrain.model.MemoryGameModel;

/***
 * This class represents a view cell in the memory card game. Will be on the screen for each card one.
 */
public class MasterBrainCardView extends ImageView {
    MemoryCardModel memoryCardModel;
    /**
     * Cached card-back bitmap, loaded on first use and dropped by destroy.
     */
    Bitmap cardImage;
    MemoryGameModel gameModel;
    /**
     * Passed as both width and height when loading the vocable bitmap.
     */
    int size;

    public enum FlipMode {
        flipToBack,
        flipToImage,
        toggleFlit
    }

    public MasterBrainCardView(Context context, MemoryCardModel memoryCardModel, MemoryGameModel gameModel, final int size) {
        super(context);
        this.memoryCardModel = memoryCardModel;
        this.gameModel = gameModel;
        this.size = size;

        this.setScaleType(ScaleType.CENTER_CROP);
        setImageBitmap(getVocableImage());
        ViewUtils.matchParent(this);
    }

    /**
     * After this, flips that update the model must not run, since gameModel is null.
     */
    public void destroy() {
        cardImage = null;
        gameModel = null;
    }

    public boolean idEqualsOtherCard(MasterBrainCardView otherCard) {
        // Compares Vocable references, the same test MemoryGameModel uses to detect a pair.
        return memoryCardModel.getVocable() == otherCard.memoryCardModel.getVocable();
    }


    // bitmaps

    private Bitmap getCardBackImage() {
        if (cardImage == null) {
            cardImage = BitmapUtils.getBitmap(getContext(), R.drawable.masterbrain_karterueck);
        }
        return cardImage;
    }

    private Bitmap getVocableImage() {
        return getMemoryCardModel().getVocable().getBitmap(getContext(), size, size);
    }

    public Bitmap getImageFromCurrentBackSide() {
        // Returns the image opposite to what the model shows: the back if the card is revealed,
        // the vocable otherwise. That is the image a toggle flip should end on.
        return memoryCardModel.getRevealed() ? getCardBackImage() : getVocableImage();
    }


    // animation

    public void flip(final FlipMode flipMode, final boolean flipModelOnAnimationCompletion, final Runnable onCompletion) {
        FlipAnimation flipAnimation = new FlipAnimation();
        flipAnimation.setListener(new FlipAnimationListener() {
            @Override
            public void flipAnimationDidFinish(FlipAnimation animationObject) {
                if (flipModelOnAnimationCompletion) {
                    // The model is flipped only after the animation ends, so during the animation
                    // the revealed flag still describes the old side. flipCard may also remove or
                    // turn back a pair and call the model's listener.
                    gameModel.flipCard(memoryCardModel);
                }
                if (onCompletion != null) {
                    onCompletion.run();
                }
            }
        });

        // Exactly one branch applies per mode. toggleFlit picks its target from the model state,
        // while the other two force the back or the vocable image.
        if (flipMode == FlipMode.toggleFlit) flipAnimation.start(this, getImageFromCurrentBackSide());
        if (flipMode == FlipMode.flipToBack) flipAnimation.start(this, getCardBackImage());
        if (flipMode == FlipMode.flipToImage) flipAnimation.start(this, getVocableImage());
    }

    public void flip(final boolean flipModelOnAnimationCompletion, final Runnable onCompletion) {
        this.flip(FlipMode.toggleFlit, flipModelOnAnimationCompletion, onCompletion);
    }

    public void showAnimation(Animation.AnimationListener animationListener) {
        // A hidden card grows from zero to full size, while an already visible one stays at scale
        // 1 for the whole duration.
        float startScale = (getVisibility() == View.VISIBLE) ? 1.0f : 0.0f;
        setVisibility(VISIBLE);

        float endScale = 1.0f;
        Animation scaleAnimation = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); //Setup anim with desired properties

        if (animationListener != null) scaleAnimation.setAnimationListener(animationListener);
        scaleAnimation.setDuration(Constants.animationDurationForShowAnimation);
        startAnimation(scaleAnimation);

    }

    public void remove(final long delayAfterCompleted, final Runnable runnable) {
        // Waits for a flip to finish plus the extra delay before hiding, so the card disappears
        // after its flip rather than during it; INVISIBLE keeps its space in the layout.
        long delay = Constants.flipAnimationDuration + delayAfterCompleted;
        HandlerUtils.postDelayed(delay, true, new Runnable() {
            @Override
            public void run() {
                setVisibility(View.INVISIBLE);
                if (runnable != null) runnable.run();
            }
        });
    }

    // getter / setter

    public MemoryCardModel getMemoryCardModel() {
        return memoryCardModel;
    }
}
