/*
 * Text view that replaces its typeface with one of four fonts loaded from assets, chosen from the
 * current typeface style or the view's string tag. The fonts are static and loaded on first
 * construction, so every instance shares them.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

	private static Typeface regular = null;
	private static Typeface bold = null;
	private static Typeface italic = null;
	private static Typeface light = null;

	private void init(Context context) {		
		// In edit mode nothing is loaded and the view keeps its default font.
		if (!isInEditMode()) {
			if (regular == null) {
				regular = Typeface.createFromAsset(context.getAssets(), "BSLPhoenica-Rg.otf");
			}
			if (bold == null) {
				bold = Typeface.createFromAsset(context.getAssets(), "BSLPhoenica-Bd.otf");
			}
			if (italic == null) {
				italic = Typeface.createFromAsset(context.getAssets(), "BSLPhoenica-It.otf");
			}
			if(light == null){
				light = Typeface.createFromAsset(context.getAssets(), "BSLPhoenica-Lt.otf");
			}
			// A missing or non-string tag becomes empty, which matches none of the tag names.
			// Example: tag "Light" with a normal style yields the light font, while the same tag
			// on a bold style yields bold.
			String tag = (getTag() instanceof String)?(String)getTag():"";	
			// Bold-italic matches neither style, so only the tag decides. Precedence is bold, then
			// italic, then light, then regular.
			int style = (getTypeface() != null)?getTypeface().getStyle():Typeface.NORMAL;
			boolean isBold = style == Typeface.BOLD || tag.equalsIgnoreCase("bold");
			boolean isItalic = style == Typeface.ITALIC || tag.equalsIgnoreCase("italic");
			boolean isLight = tag.equalsIgnoreCase("light");
			setTypeface(isBold ? bold : (isItalic ? italic : (isLight ? light : regular)));
		}
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomFontTextView(Context context) {
		super(context);
		init(context);
	}

}
