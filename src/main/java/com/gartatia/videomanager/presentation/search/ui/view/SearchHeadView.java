/*
 * Draws the search bar: back button, text box, clear button, search button and a view shown after
 * a search. Edits, touches and search actions become SearchKeyListener calls that the host
 * activity turns into pane changes and requests. Typing reports each change, and an empty box asks
 * for the hot tags again. The button path normalizes the text, stores it in a search history
 * database with a size limit, hides the keyboard after a delay and then reports the keyword.
 * setOnSearchKeyListener must be called before the user interacts, because every callback uses the
 * listener without a null check.
 */
package com.gartatia.videomanager.presentation.search.ui.view;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.toast.ToastUtil;
import com.gartatia.videomanager.presentation.search.SearchKeyListener;
import com.gartatia.videomanager.presentation.search.history.SearchHistory;
import com.gartatia.videomanager.presentation.search.history.SearchHistoryDbHelper;
import com.gartatia.videomanager.util.SearchTextUtil;

public class SearchHeadView extends LinearLayout implements View.OnClickListener
{
    private RelativeLayout textLayout;
    private ImageView backButton;
    public EditText searchEdit;
    private ImageView clearButton;
    private TextView searchButton;
    /**
     * Shown while the bar is in its "searched" state, together with a hidden cursor and a gone
     * search button. Touching the text box or emptying it reverses all three.
     */
    private View animationView;
    private SearchKeyListener searchListener;
    /**
     * Runs from onFinishInflate, so the child views it looks up already exist.
     */
    public void initViews()
    {
        backButton = (ImageView) findViewById(R.id.search_back);
        searchButton = (TextView) findViewById(R.id.search_bt);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        textLayout = (RelativeLayout) findViewById(R.id.search_text_layout);
        animationView = findViewById(R.id.search_animation);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        { // 大于3.0的时候，进行界面切换动画处理
            // A LayoutTransition animates the visibility changes of the bar's children, such as
            // the search button appearing and disappearing.
            setLayoutTransition(new LayoutTransition());
        }
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Above API 17 the bar is restored only when the cursor is hidden, which
                    // happens only after a button search. On older versions it is restored on
                    // every touch.
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        if (!searchEdit.isCursorVisible())
                        {
                            animationView.setVisibility(View.GONE);
                            searchEdit.setCursorVisible(true);
                            searchButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        animationView.setVisibility(View.GONE);
                        searchEdit.setCursorVisible(true);
                        searchButton.setVisibility(View.VISIBLE);
                    }
                    showKeyboard();
                    // Every tap also schedules a recommendation load for the current text, even
                    // when that text is unchanged.
                    searchListener.onKeywordInput(searchEdit.getText().toString());
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // cursor placement keep working.
                return false;
            }
        });
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The search action is consumed even when the text is empty. Other editor actions
                // return false and get the default handling.
                boolean ret = true;
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword =SearchTextUtil.normalize(searchEdit.getText().toString().trim());
                        if (TextUtils.isEmpty(keyword))
                        {
                            ToastUtil.show(activity, getResources().getString(R.string.tm_search_text_no_input));
                            break;
                        }
                        Log.i("search", "setOnEditorActionListener------------>onGetSearchString");
                        // Unlike the button path, this path stores no history, keeps the bar in
                        // its editing state and leaves the keyboard open.
                        searchListener.onSearchKey(keyword);
                        break;

                    default:
                        ret = false;
                        break;
                }
                return ret;
            }
        });
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Any exception from the input method service is swallowed, so a failure here only leaves the
     * keyboard as it was.
     */
    public void showKeyboard()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, 0);
        }
        catch (Exception ex)
        {
        }
    }

    public void hideKeyboard()
    {
        try
        {
            // Focus is cleared first, so the text box stops taking input before the window's
            // keyboard is dismissed.
            searchEdit.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.search_back)
        {
            activity.finish();
        }
        else if (v.getId() == R.id.search_clear)
        {
            // Clearing the text fires afterTextChanged with an empty string, and that path calls
            // onMoreHot to show the hot tags.
            searchEdit.setText("");
            searchEdit.setSelection(0);
        }
        else if (v.getId() == R.id.search_bt)
        {
            String keyword = SearchTextUtil.normalize(searchEdit.getText().toString().trim());
            if (TextUtils.isEmpty(keyword))
            {
                ToastUtil.show(activity, getResources().getString(R.string.tm_search_text_no_input));
                return;
            }
            animationView.setVisibility(View.VISIBLE);
            searchEdit.setCursorVisible(false);
            searchButton.setVisibility(View.GONE);
            // The Handler belongs to the UI thread, and hideKeyboard runs there 800 ms later. In
            // that time the listener has already switched panes.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    hideKeyboard();
                }
            }, 800);
            // The keyword is already trimmed and normalized when it is stored, and it is saved
            // before the listener starts the search.
            setKeyIntoHistory(keyword);
            Log.i("search", "onClick------------>onGetSearchString");
            searchListener.onSearchKey(keyword);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initViews();
    }

    public SearchHeadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The cast needs an Activity as the inflating context. The activity is used for finish(),
        // toasts and the input method service.
        activity = (Activity) context;
    }

    private Activity activity;

    public void setEdittextFocus(boolean focus)
    {
        if (focus)
        {
            searchEdit.requestFocus();
        }
        else
        {
            searchEdit.clearFocus();
        }
    }

    /**
     * Keeps a history of distinct keywords. A keyword already present is not inserted again.
     * Afterwards the table is trimmed from the front of queryAll's order whenever it holds more
     * than five rows.
     */
    public void setKeyIntoHistory(String searchKeyWord)
    {
        SearchHistoryDbHelper mDbHelper = SearchHistoryDbHelper.getInstance(activity);
        SearchHistory history = new SearchHistory();
        history.setKeyword(searchKeyWord);
        boolean isHave = false;
        for (SearchHistory old : mDbHelper.queryAll())
        {
            // Stored keywords are compared with the normalized form. The button path passes an
            // already normalized keyword, so an equal search is found as a duplicate.
            if (old.getKeyword().equals(SearchTextUtil.normalize(searchKeyWord)))
            {
                isHave = true;
            }
        }
        if (!isHave)
        {
            mDbHelper.insert(history);
        }
        // 历史记录超过5条时删除最早的记录
        if (mDbHelper.queryAll().size() > 5)
        {
            // Each pass queries the table again, so the size and index i refer to the list as it
            // is after earlier deletions. Rows are removed by keyword, not by position.
            for (int i = 0; i < mDbHelper.queryAll().size(); i++)
            {
                if (i < (mDbHelper.queryAll().size() - 5))
                {
                    mDbHelper.delete(mDbHelper.queryAll().get(i).getKeyword());
                }
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

            // Empty text restores the idle bar and shows the hot tags through onMoreHot. Any other
            // text schedules a recommendation load through onKeywordInput.
            if (TextUtils.isEmpty(s.toString()))
            {
                clearButton.setVisibility(View.GONE);
                searchEdit.setCursorVisible(true);
                animationView.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                searchListener.onMoreHot();
            }
            else
            {
                if (clearButton.getVisibility() == View.GONE)
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
                searchListener.onKeywordInput(s.toString());
            }
        }
    };

    public void setOnSearchKeyListener(SearchKeyListener listener)
    {
        this.searchListener = listener;
    }

    /**
     * Setting the text fires afterTextChanged, which schedules a recommendation load. The click
     * that follows runs the search path, and the activity's onSearchKey removes that pending load.
     * The cursor is placed at the end before the click.
     */
    public void setSearchText(String text)
    {
        searchEdit.setText(text);
        searchEdit.setSelection(text.length());
        searchButton.performClick();
    }
}
