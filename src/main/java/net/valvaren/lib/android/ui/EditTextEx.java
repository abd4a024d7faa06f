/*
 * Extends EditText with a placeholder: a default text shown in an alternate color while
 * mIsFirstKeyPress is set. When management is enabled, a TextWatcher records the text around each
 * change. On the first user edit it swaps the placeholder for what was typed and switches to the
 * main color, and deleting the last character brings the placeholder back. The setTextEx methods
 * set text from code with the flag suspended, and onSelectionChanged pins the cursor to the start
 * while the placeholder shows.
 */
package net.valvaren.lib.android.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextEx extends EditText {
	String mDefaultText;
	/**
	 * mIsFirstKeyPress is true while the placeholder is displayed; mIsFirstKeyPressEnabled records
	 * whether the watcher is attached and gates both the swap and the cursor pinning.
	 */
	boolean mIsFirstKeyPress, mIsFirstKeyPressEnabled;
	String mTextBeforeChange;
	/**
	 * Snapshots taken by the watcher in onTextChanged and read in afterTextChanged: the full new
	 * text and the slice just inserted.
	 */
	String mTextOnChange, mTextInserted;
	boolean mIsTextChanged, mIsTextCleared;
	int mTextColorMain, mTextColorAlternate;
	
	public EditTextEx(Context context) {
		super(context);
		initLocal();
	}

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLocal();
	}

	public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLocal();
	}

	final void initLocal() {
		mDefaultText = "";
		mIsFirstKeyPress = false;
		mIsFirstKeyPressEnabled = false;
		mTextBeforeChange = "";
		mIsTextChanged = false;
		mIsTextCleared = false;
		// The main color is the view's default text color at construction; the alternate is the
		// platform's tertiary light text color.
		mTextColorMain = getTextColors().getDefaultColor();
		mTextColorAlternate = getResources().getColor(android.R.color.tertiary_text_light); 
	}
	
	public final void setDefaultText(String defaultText) {
		mDefaultText = defaultText;
	}
	
	public final void setDefaultTextNow() {
		setTextEx(mDefaultText);
		setTextColor(mTextColorAlternate);
		mIsFirstKeyPress = true;
	}
	
	public final void setDefaultTextNow(String defaultText) {
		mDefaultText = defaultText;
		setTextEx(mDefaultText);
		setTextColor(mTextColorAlternate);
		mIsFirstKeyPress = true;
	}
	
	public final void setTextManagamentEnabled(boolean enabled) {
		mIsFirstKeyPressEnabled = enabled;
		// Attaching or detaching the watcher is what turns the placeholder behaviour on or off;
		// here the color is only ever switched to the alternate, never back.
		if (enabled)
			addTextChangedListener(textWatcher);
		else
			removeTextChangedListener(textWatcher);
		if (mIsFirstKeyPress)
			setTextColor(mTextColorAlternate);
	}
	
	public final void setTextManagamentEnabled(boolean enabled, String defaultText) {
		mIsFirstKeyPressEnabled = enabled;
		mDefaultText = defaultText;
		// When enabling, the default text is set before the watcher is attached, so this call is
		// not seen as an edit.
		setTextEx(defaultText);
		if (enabled)
			addTextChangedListener(textWatcher);
		else
			removeTextChangedListener(textWatcher);
		if (mIsFirstKeyPress && enabled)
			setTextColor(mTextColorAlternate);
	}
	
	public final void setCleanOnFirstPress(boolean clean) {
		mIsFirstKeyPress = clean;
		// The color follows the new flag: alternate while the placeholder state is on, main
		// otherwise.
		if (clean && mIsFirstKeyPress)
			setTextColor(mTextColorAlternate);
		else
			setTextColor(mTextColorMain);
	}
	
	public final void setTextEx(CharSequence text) {
		// The flag is cleared around setText so the watcher's swap branch and the cursor pinning
		// stay inactive for text set from code, then restored with its matching color; e.g. with
		// the placeholder showing, setTextEx("abc") leaves the flag true and the text in the
		// alternate color.
		boolean oldState = mIsFirstKeyPress;
		setCleanOnFirstPress(false);
		setText(text);
		setCleanOnFirstPress(oldState);
	}
	
	public final void setTextEx(int resId) {
		boolean oldState = mIsFirstKeyPress;
		setCleanOnFirstPress(false);
		setText(resId);
		setCleanOnFirstPress(oldState);
	}
	
	public final void setTextEx(CharSequence text, TextView.BufferType type) {
		boolean oldState = mIsFirstKeyPress;
		setCleanOnFirstPress(false);
		setText(text, type);
		setCleanOnFirstPress(oldState);	
	}
	
	public final void setTextEx(int resId, TextView.BufferType type) {
		boolean oldState = mIsFirstKeyPress;
		setCleanOnFirstPress(false);
		setText(resId, type);
		setCleanOnFirstPress(oldState);	
	}
	
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// Keeps the cursor at index 0 while the placeholder shows, so typed characters land in
		// front of it, giving text like "xHint" for the watcher to strip.
		if (mIsFirstKeyPressEnabled && mIsFirstKeyPress)
			setSelection(0);
	}
	
	TextWatcher textWatcher = new TextWatcher() {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	mTextBeforeChange = s.toString();
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	mTextOnChange = s.toString();
	    	mTextInserted = s.subSequence(start, start + count).toString();
	    	// An empty field after deleting its last character counts as cleared by the user,
	    	// so the default text is restored after the change; empty text set over empty text
	    	// (as restoring an empty default does) clears nothing.
	    	if ("".equals(mTextOnChange) && before == 1) {
	    		mIsTextCleared = true;
	    	} else if (!mTextBeforeChange.equals(mTextOnChange) && !mTextOnChange.equals(mDefaultText)) {
	    		mIsTextChanged = true;
	    	}
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    	if (mIsTextCleared) {
	    		mIsTextCleared = false;
	    		// Calling setText here re-enters this watcher; the cleared flag is reset first, and
	    		// the nested change deletes no character, so the default is not restored again.
	    		setText(mDefaultText);
            	// The placeholder returns in the alternate color with the flag set and the cursor
            	// at the start, the same state setDefaultTextNow leaves.
            	setTextColor(mTextColorAlternate);
            	mIsFirstKeyPress = true;
            	setSelection(0);
	    	} else if (mIsFirstKeyPressEnabled && mIsFirstKeyPress && mIsTextChanged) {
            	setTextColor(mTextColorMain);
            	mIsFirstKeyPress = false;
            	mIsTextChanged = false;
            	String fString = s.toString();
                // Strips the placeholder from the typed text, e.g. "xHint" with default "Hint"
                // becomes "x"; over the default text only the typed text stays, so "8080" typed
                // over "80" keeps its digits.
                fString = mTextBeforeChange.equals(mDefaultText) ? mTextInserted : fString.replace(mDefaultText, "");
                // This setText re-enters the watcher, but the flag was cleared above, so the swap
                // branch is not taken again; the cursor then goes to the end of the kept text.
                setText(fString);
                setSelection(fString.length());
            }
	    }
	};
}
