package com.quatera.android.peter.framework;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text entry over the game, at most maxLength characters. Done on the keyboard hands the text to
 * the caller on the game thread; closeDialog and close end the entry with no result.
 */
public class InputTextDialog {
	public interface InputTextResult {
		void run(String text);
	}

	private final EditText inputView;
	private volatile InputTextResult result;
	private volatile RootObject ro;

	public InputTextDialog(EditText inputView) {
		this.inputView = inputView;
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					done();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Called on the game thread; the field is shown on the UI thread. A longer initial text is cut
	 * to maxLength.
	 */
	public void show(final RootObject ro, final int maxLength, final String initialText, InputTextResult result) {
		this.ro = ro;
		this.result = result;
		inputView.post(new Runnable() {
			@Override
			public void run() {
				inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
				inputView.setText(initialText == null ? "" : initialText);
				inputView.setSelection(inputView.getText().length());
				inputView.setVisibility(View.VISIBLE);
				inputView.requestFocus();
				keyboard().showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	private void done() {
		final InputTextResult r = result;
		final RootObject root = ro;
		result = null;
		final String text = inputView.getText().toString();
		hide();
		if (r != null) {
			Platform.runGameThread(root, new Runnable() {
				@Override
				public void run() {
					r.run(text);
				}
			});
		}
	}

	/**
	 * Ends the entry without a result (the back key on the blocker, or the caller's own close).
	 */
	public void closeDialog() {
		result = null;
		inputView.post(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		});
	}

	public void close(RootObject ro) {
		closeDialog();
	}

	private void hide() {
		if (inputView.getVisibility() == View.VISIBLE) {
			keyboard().hideSoftInputFromWindow(inputView.getWindowToken(), 0);
			inputView.setVisibility(View.GONE);
		}
	}

	private InputMethodManager keyboard() {
		return (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
