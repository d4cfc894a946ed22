/*
 * A reusable screen made of a text view and an optional button. Its setters return the screen
 * itself, so a caller can create, fill and configure it in a single chained expression.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welbevex.iqvokabeltrainer.core.R;

public class TextScreen extends LinearLayout {

    public TextScreen( Context context ) {
        super( context );

        inflate( context, R.layout.dashboard_textscreen, this );
    }

    /**
     * Resolves the resource ID to its string and hands it to the String overload.
     */
    public TextScreen setText( int stringRessourceID ) {
        return setText( getContext().getString( stringRessourceID ) );
    }

    public TextScreen setText( String text ) {
        ((TextView) findViewById( R.id.textScreen_textView )).setText( text );
        return this;
    }

    /**
     * Sets the button's label and listener and makes it visible. Without this call the screen
     * keeps whatever visibility the layout gives the button.
     */
    public TextScreen setButton( String text, View.OnClickListener onClickListener ) {
        ((TextView) findViewById( R.id.dashboard_textscreen_button_text )).setText( text );
        ((LinearLayout) findViewById( R.id.dashboard_textscreen_button )).setOnClickListener( onClickListener );
        ((LinearLayout) findViewById( R.id.dashboard_textscreen_button )).setVisibility( VISIBLE );

        return this;
    }
}
