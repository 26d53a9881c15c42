/*
 * An EditText that undoes any edit inserting two or more chars when one of them fails
 * isAllowedChar, which catches emoji stored as surrogate pairs. beforeTextChanged saves the text
 * before each user edit. When the inserted text holds a rejected char, onTextChanged restores the
 * saved text and moves the cursor to the end. The restoringText flag stops the restoring setText
 * from overwriting the saved text or being checked again.
 */
package com.ralsadex.settings.feedback;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class ContainsEmojiEditText extends EditText {

	private String lastText;
	private int lastSelection;
	/**
	 * The flag is true only between the restoring setText and the onTextChanged call it triggers,
	 * which clears it.
	 */
	private boolean restoringText;

	public ContainsEmojiEditText(Context context) {
		super(context);
		installEmojiWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		installEmojiWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		installEmojiWatcher();
	}

	private void installEmojiWatcher() {
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!restoringText) {
					// check whether new text add an emoji
					if (count >= 2) {// the inserted text is s[start, start + count),
										// also when it replaces text; only check
										// when at least two chars were inserted
						CharSequence newCharSeq = s.subSequence(start, start + count);
						// An emoji outside the Basic Multilingual Plane arrives as a surrogate
						// pair. For such an input count is 2 and both chars lie in 0xD800 to
						// 0xDFFF, which isAllowedChar rejects.
						if (containsEmoji(newCharSeq.toString())) {
							// restore the text
							restoringText = true;
							// This call re-enters the watcher: beforeTextChanged skips saving, and
							// onTextChanged takes the else branch, which resets the flag.
							setText(lastText);
							Editable editable = getText();
							if (editable instanceof Spannable) {
								Spannable spannable = (Spannable) getText();
								Selection.setSelection(spannable, editable.length());
							}
						}
					}
				} else {
					restoringText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!restoringText) {
					lastSelection = getSelectionEnd();
					lastText = s.toString();
				}
			}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}

	private static boolean isAllowedChar(char c) {
		// Some chars fail every range here: the surrogate halves 0xD800 to 0xDFFF, 0xFFFE, 0xFFFF,
		// and the control codes below 0x20 other than 0x0, tab, line feed and carriage return.
		return c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF);
	}

	public static boolean containsEmoji(String input) {
		int length = input.length();
		for (int offset = 0; offset < length; offset++) {
			char character = input.charAt(offset);
			if (!isAllowedChar(character)) {
				return true;
			}
		}
		return false;
	}
}
