/*
 * Debounces autocomplete: each text change schedules the real filter call after a delay, and a
 * newer change cancels the pending one, so fast typing triggers a single lookup. While a lookup is
 * pending, the optional loading indicator is shown and the clear and favorite buttons are hidden;
 * onFilterComplete reverses that. The owner sets the indicator, the buttons and their show flags
 * through the setters. The button toggling only happens once the indicator has been set.
 */
package info.taxi3.taxi5service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class cDelayAutoCompleteTextView extends AutoCompleteTextView {
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    private ProgressBar mLoadingIndicator;
    private ImageButton mFavoriteButton;
    private ImageButton mClearButton;

    private boolean mNeedShowFavoriteButton = true;
    private boolean mNeedShowClearButton = true;

    public cDelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    public void setFavoriteButton(ImageButton imageButton) {
        mFavoriteButton = imageButton;
    }

    public void setClearButton(ImageButton imageButton) {
        mClearButton = imageButton;
    }

    public void setNeedShowFavoriteButton(boolean needShowFavoriteButton) {
        mNeedShowFavoriteButton = needShowFavoriteButton;
    }

    public void setNeedShowClearButton(boolean needShowClearButton) {
        mNeedShowClearButton = needShowClearButton;
    }

    /**
     * The delay is in milliseconds and defaults to 750. It is read each time a change is
     * scheduled, so a new value applies from the next keystroke.
     */
    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            // Inside this branch the clear button is used without a null check, so a caller that
            // sets the loading indicator must also set the clear button.
            mClearButton.setVisibility(View.GONE);
            if (mFavoriteButton != null) mFavoriteButton.setVisibility(View.GONE);
        }
        // Dropping the pending message before queuing a new one is what debounces. With the 750 ms
        // default, three keys typed 200 ms apart give one filter run 750 ms after the last key.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
    }

    /**
     * Hides the loading indicator and restores the clear and favorite buttons, each only when its
     * flag allows, then lets the base class show the results.
     */
    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
            if (mNeedShowClearButton) {
                mClearButton.setVisibility(View.VISIBLE);
            }
            if (mNeedShowFavoriteButton && mFavoriteButton != null) {
                mFavoriteButton.setVisibility(View.VISIBLE);
            }
        }
        super.onFilterComplete(count);
    }

    // runs the real filtering once the delay has passed
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cDelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };
}
