/*
 * An edit screen that pages through the user's own word list as images, starting at the index
 * given by the caller. A tap on the view button fills an overlay bubble with the visible word's
 * original and translated text, and a tap on the bubble hides it again. The edit button swaps this
 * screen on the flipper for a detail view of the visible word. Every page position is an index
 * into Vocables.getMyWords(), so the pager's count and its pages follow that list.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mUtils.ImageViewUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWViewFlipper;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;

public class MyWordsEdit extends FrameLayout {

    private TextView originalTextView;
    private FrameLayout bubbleFrameLayout;
    private TextView translatedTextView;
    /**
     * The flipper that holds this screen; the edit button uses it to swap this screen for the
     * detail view.
     */
    private MWViewFlipper viewFlipper;
    private ViewPager viewPager;

    /**
     * Pager positions map one-to-one onto the word list, so index must lie below the list's size.
     */
    private Vocable getVocable( int index ) {
        return Vocables.getMyWords().get( index );
    }

    /**
     * Reads the pager's current item, so both buttons act on the word whose image is showing when
     * they are tapped.
     */
    private Vocable getCurrentVisibleVocable() {
        return getVocable( this.viewPager.getCurrentItem() );
    }

    /**
     * INVISIBLE rather than GONE, so the bubble keeps its place in the layout while hidden.
     */
    private void hideBubble() {
        this.bubbleFrameLayout.setVisibility( INVISIBLE );
    }

    public MyWordsEdit( Context context, MWViewFlipper viewFlipper, int currentItemIndex ) {
        super(context);

        // The layout must be inflated before the findViewById lookups below, which would otherwise
        // find nothing.
        inflate(context, R.layout.mywords_editword, this);
        
        this.viewFlipper = viewFlipper;
        this.originalTextView = (TextView) findViewById( R.id.myWords_editWord_wordOriginalText );
        this.translatedTextView = (TextView) findViewById( R.id.myWords_EditWord_TranslatedText );
        this.bubbleFrameLayout = (FrameLayout) findViewById( R.id.myWordsEditWord_bubble_frameLayout );
        this.viewPager = (ViewPager) findViewById( R.id.myWords_viewPager );
        
        bubbleFrameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideBubble();
            }
        });
        viewPager.setAdapter( new PagerAdapter() {
            @Override
            public boolean isViewFromObject( View view, Object object ) {
                // Each page's key object is its ImageView itself, so a plain identity check
                // matches a page to its view.
                return view == object;
            }

            @Override
            public int getCount() {
                // The size is read from the list on every call rather than cached.
                return Vocables.getMyWords().size();
            }

            @Override
            public Object instantiateItem( View collection, int position ) {
                ViewPager viewPager = (ViewPager) collection;
                LOG.v( this, "instantiateItem at " + position );

                // The pager height is used for both bitmap sides, so images are square. The first
                // pages are made while the pager measures, before layout, when only the measured
                // height is known.
                int side = viewPager.getMeasuredHeight();
                ImageView imageView = ImageViewUtils.createImageView( getContext(), getVocable( position ).getBitmap( getContext(), side, side ) );
                // The view is added to the pager directly. The same object is returned as the page
                // key, so isViewFromObject matches it and destroyItem later receives it.
                viewPager.addView( imageView, 0 );
                return imageView;
            }

            @Override
            public void destroyItem( View collection, int position, Object view ) {
                LOG.v( this, "destroyItem at " + position );
                ((ViewPager) collection).removeView( (View) view );
            }
        } );
        // Set only after the adapter is in place. false jumps straight to the starting word
        // without a scroll animation.
        viewPager.setCurrentItem( currentItemIndex, false );

        findViewById( R.id.myWordsEdit_editImageView ).setOnClickListener( new OnClickListener() {

            public void onClick( View currentView ) {
                // The pop comes first, so the detail view takes this screen's place instead of
                // stacking on top of it.
                MyWordsEdit.this.viewFlipper.pop();
                MyWordsEdit.this.viewFlipper.push( new MyWordsDetail( currentView.getContext(), getCurrentVisibleVocable() ) );
            }
        } );
        findViewById( R.id.myWordsEdit_ViewWordImageView ).setOnClickListener( new OnClickListener() {

            public void onClick( View currentView ) {
                // The bubble is refilled on every tap, so it always matches the page visible at
                // that moment.
                MyWordsEdit.this.originalTextView.setText( getCurrentVisibleVocable().getOriginalText() );
                MyWordsEdit.this.translatedTextView.setText( getCurrentVisibleVocable().getTranslatedText() );
                MyWordsEdit.this.bubbleFrameLayout.setVisibility(VISIBLE);
            }
        } );

        // The bubble starts hidden and appears only after the view button is tapped.
        hideBubble();
    }
}
