/*
 * Image card showing one vocable's picture in the match-it grid. The picture is loaded once at
 * construction as a 128 by 128 bitmap, and show puts it back on the card. hide blanks the card to
 * black, and showAnimationForTakeCard swaps in a check or cross icon on a colored, padded
 * background as feedback. playSound plays the vocable's sound and passes completion on to the
 * stored listener, if it is still set. destroy recycles the bitmap and drops the listener.
 */
package de.welbevex.iqvokabeltrainer.core.matchIt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.widget.ImageView;

import com.jalsalia.mUtils.AnimationUtils;
import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.ImageViewUtils;
import com.jalsalia.mUtils.ViewUtils;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;

public class MatchItGameCardView extends ImageView{
    /**
     * Used for both the scale-in of show and the scale-out of hide, in milliseconds as Android
     * animations take.
     */
    private final long    scaleAnimationDuration = 250;
    private Bitmap        bitmap;
    /**
     * Padding passed to ViewUtils.setPadding only while a feedback icon is shown; show sets it
     * back to 0.0.
     */
    private double        padding = 0.25;
    private Vocable       vocable;
    private OnCompletionListener onPlaySoundCompletionListener;

    public MatchItGameCardView(Context context, Vocable vocable) {
        super(context);
        this.vocable = vocable;
        setScaleType(ScaleType.FIT_XY);
        bitmap = vocable.getBitmap(context, 128, 128);
        setBackgroundColor(Color.BLACK);
    }

    public void destroy(){
        // The guard stops a second destroy call from recycling an already recycled bitmap.
        if (bitmap!=null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap=null;
        ImageViewUtils.recycle(this);
        // With the listener cleared, a sound still playing finishes without calling back.
        clearCompletionListener();
    }

    public void clearCompletionListener() {
        onPlaySoundCompletionListener = null;
    }

    public void show(boolean animated) {
        setVisibility(VISIBLE);
        setImageBitmap(bitmap);
        // Removes the padding that showAnimationForTakeCard may have left.
        ViewUtils.setPadding(this, 0.0);
        if (animated) {
            startAnimation(AnimationUtils.createScaleCenterAnimation(AnimationUtils.AnimationMode.in, scaleAnimationDuration));
        }
    }

    public void hide(boolean animated) {
        // The view stays visible; only its image is removed, leaving the black background.
        setImageBitmap(null);
        setBackgroundColor(Color.BLACK);
        if (animated) {
            startAnimation(AnimationUtils.createScaleCenterAnimation(AnimationUtils.AnimationMode.out, scaleAnimationDuration));
        }
    }

    public void showAnimationForTakeCard(boolean wasCorrect){
        if(wasCorrect){
            setImageBitmap(BitmapUtils.getBitmap(getContext(), R.drawable.haken_c));
            setBackgroundColor(getContext().getResources().getColor(R.color.BackgroundColorOfWordListWordThatIsHighlighted));
            ViewUtils.setPadding(this, padding);
        }else{
            setBackgroundColor(getContext().getResources().getColor(R.color.matchit_feedback_wrong_background));
            setImageBitmap(BitmapUtils.getBitmap(getContext(), R.drawable.kreuz_c));
            ViewUtils.setPadding(this, padding);
        }
    }

    public void playSound(){
        // Plays with no completion listener, which also replaces any listener stored earlier.
        playSound(null);
    }

    public void playSound(OnCompletionListener onCompletionListener){
        // The callback reads this field rather than the parameter, so a later playSound or
        // clearCompletionListener replaces or drops the listener for a sound already playing.
        onPlaySoundCompletionListener = onCompletionListener;
        AudioUtils.play(getContext(), vocable.getSoundId(getContext()), new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onPlaySoundCompletionListener != null) {
                    onPlaySoundCompletionListener.onCompletion(mp);
                }
            }
        });
    }

    public Vocable getVocable() {
        return vocable;
    }

    public void setVocable(Vocable vocable) {
        this.vocable = vocable;
    }

}
