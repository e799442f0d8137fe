/*
 * Combines a search field and a segmented row of scope buttons, inflated from one layout, and
 * relays query edits and scope picks to two listeners that receive this view. setShow decides
 * which scopes appear by calling the Show's boolean methods by name. When more than five scopes
 * qualify, they are split over two pages joined by a "More ..." button, and onCheckedChanged flips
 * between the pages. Button text, visibility and the current page are shared state rewritten by
 * setupScopeButtons, so setChecked matches whatever titles the current page shows. In two-page
 * mode no page is laid out until setScopeAndSearchText or setEnabled(false) picks one.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;

import info.hoang8f.android.segmented.SegmentedGroup;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;

public class LibsynSearchView extends LinearLayout
    implements RadioGroup.OnCheckedChangeListener, SearchView.OnQueryTextListener {
    private static final String TAG = "LibsynSearchView";

    private Context mContext;
    private SegmentedGroup mScopeBar;
    private SearchView mSearchBar;
    private boolean mEnabled = true;

    private OnCheckedChangeListener mListener;
    private OnQueryTextChangeListener mQueryListener;

    private Show mShow;
    /**
     * Parallel to mScopeTitleNames: entry i names the Show method that decides whether title i
     * appears, and null means that scope is always shown.
     */
    private String[] mScopeFunctionNames = new String[] { null, "hasAudioMulti", "hasVideoMulti",
            "hasTextMulti", "hasPdfMulti", null, null, "hasBonus", "hasPremiumNotAutologinOrPrivate" };
    private String[] mScopeTitleNames = new String[] { "All", "Audio", "Video", "Text",
            "PDF", "Unplayed", "Played", "Bonus", "Premium" };
    /**
     * mScopePageNum only matters while this is true; its values 1 and 2 select the page arrays.
     */
    private boolean isTwoPage;
    private int mScopePageNum = 0;
    /**
     * Sized to the full scope list so that either page plus its "More ..." entry always fits.
     * These arrays are reused across setShow calls, so entries past the marker may hold leftovers
     * from an earlier show.
     */
    private String[] page1FunctionNames = new String[mScopeFunctionNames.length];
    private String[] page1TitleNames = new String[mScopeFunctionNames.length];
    private String[] page2FunctionNames = new String[mScopeFunctionNames.length];
    private String[] page2TitleNames = new String[mScopeFunctionNames.length];

    public LibsynSearchView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LibsynSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LibsynSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibsynSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * Runs from every constructor: inflates the layout into this view itself, then registers this
     * object with both inner widgets so it can relay their events.
     */
    private void init() {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.list_search_header, this);

        mScopeBar = (SegmentedGroup) findViewById(R.id.search_scope);
        mSearchBar = (SearchView) findViewById(R.id.search_bar);
        mSearchBar.setOnQueryTextListener(this);

        mScopeBar.setTintColor(getResources().getColor(R.color.accent));

        mScopeBar.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int radioButtonId) {
        // Without a listener nothing happens here, not even the page flip.
        if (mListener != null) {
            String rbText = getScopeText(radioButtonId);
            if (rbText != null && rbText.equals("More ...")) {
                mListener.onCheckedChanged(this, radioButtonId);
                // Page 0, used in single-page mode, is left unchanged; only 1 and 2 swap.
                if (mScopePageNum == 1) {
                    mScopePageNum = 2;
                } else if (mScopePageNum == 2) {
                    mScopePageNum = 1;
                }
                setupCurrentScopePage();
                // Checking the new page's first button goes back through the group, so the
                // listener then also hears of that scope as the current one.
                RadioButton rb = (RadioButton) mScopeBar.getChildAt(0);
                rb.setChecked(true);
            } else {
                mListener.onCheckedChanged(this, radioButtonId);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (mQueryListener == null) return false;

        return mQueryListener.onQueryTextSubmit(this, query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mQueryListener == null) return false;

        return mQueryListener.onQueryTextChange(this, newText);
    }

    public void setText(String newText) {
        mSearchBar.setQuery(newText, false);
    }

    /**
     * Maps a checked id to its button text through the button's index. An id with no matching
     * child, such as -1 after the group is cleared, gives index -1, no child and a null result.
     */
    private String getScopeText(int radioButtonId) {
        View v = mScopeBar.findViewById(radioButtonId);
        int idx = mScopeBar.indexOfChild(v);
        RadioButton r = (RadioButton) mScopeBar.getChildAt(idx);
        if (r != null)
            return "" + r.getText();
        else
            return null;
    }

    /**
     * Focuses the field only when it is unfocused and already holds text, so an empty search does
     * not take focus.
     */
    public void checkRequestFocus() {
        if (!mSearchBar.hasFocus()) {
            CharSequence q = mSearchBar.getQuery();
            if (q.length() > 0) {
                mSearchBar.requestFocus();
            }
        }
    }

    /**
     * Counts the scopes that would be shown. The three entries with a null method name always
     * count, and the rest count only when the Show method returns true, so the result ranges from
     * 3 to 9. With no Show, every lookup fails and the count is 3.
     */
    private int getButtonCount() {
        int btnCount = 0;
        for (int i = 0; i < mScopeFunctionNames.length; ++i) {

            if (mScopeFunctionNames[i] == null ||
                    callNamedMethod(mShow, mScopeFunctionNames[i])) {

                ++btnCount;
            }
        }
        return btnCount;
    }

    /**
     * Fills the bar's children in order with the titles that qualify. It stops after a "More ..."
     * entry, so leftover or empty slots past the marker in the page arrays are never read.
     */
    private void setupScopeButtons(String[] functionNames, String[] titleNames) {
        int children = 0;
        String text = null;
        for (int i = 0; i < functionNames.length; ++i) {
            if (functionNames[i] == null ||
                    callNamedMethod(mShow, functionNames[i])) {
                RadioButton rb = (RadioButton) mScopeBar.getChildAt(children);
                rb.setText(titleNames[i]);
                text = titleNames[i];
                rb.setVisibility(View.VISIBLE);
                ++children;
                if (titleNames[i] == "More ...")
                    break;
            }
        }

        // Moves the last shown title to the bar's final child and hides the children in between.
        // Example with six children and four titles: children 0 to 2 keep their titles, children 3
        // and 4 are blanked and hidden, and child 5 shows the fourth title.
        for (int i = children - 1; i < mScopeBar.getChildCount(); ++i) {
            RadioButton rb = (RadioButton) mScopeBar.getChildAt(i);

            if (i == mScopeBar.getChildCount() - 1) {
                // last child
                rb.setText(text);
                rb.setVisibility(View.VISIBLE);
            } else {
                rb.setText("");
                rb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits the qualifying scopes at half of numButtons and gives each page a "More ..." entry
     * with a null method name, so the marker always qualifies. Example with 8 scopes: page 1 holds
     * the first 4 with the marker at index 4, and page 2 holds the other 4 with its marker at
     * index 4. With 9 scopes, page 2 gets 5 and its marker lands at index 5. numButtons must match
     * the count from the same test, which getButtonCount provides.
     */
    private void setupTwoPageScopeButtons(int numButtons) {
        int scopeCount = 0;
        int buttonCount = numButtons;
        for (int i = 0; i < mScopeFunctionNames.length; ++i) {
            if (mScopeFunctionNames[i] == null ||
                    callNamedMethod(mShow, mScopeFunctionNames[i])) {
                // put I-th function in the proper page
                if (scopeCount < buttonCount / 2) {
                    page1FunctionNames[scopeCount] = mScopeFunctionNames[i];
                    page1TitleNames[scopeCount] = mScopeTitleNames[i];
                } else {
                    page2FunctionNames[scopeCount - buttonCount / 2] = mScopeFunctionNames[i];
                    page2TitleNames[scopeCount - buttonCount / 2] = mScopeTitleNames[i];
                }
                ++scopeCount;
            }
        }
        page1FunctionNames[buttonCount / 2] = null;
        page1TitleNames[buttonCount / 2] = "More ...";
        page2FunctionNames[scopeCount - buttonCount / 2] = null;
        page2TitleNames[scopeCount - buttonCount / 2] = "More ...";
    }

    void setupCurrentScopePage() {
        if (mScopePageNum == 1)
            setupScopeButtons(page1FunctionNames, page1TitleNames);
        else if (mScopePageNum == 2)
            setupScopeButtons(page2FunctionNames, page2TitleNames);
    }

    /**
     * Recounts the scopes and rebuilds either the single bar or the two page arrays; the two-page
     * branch lays out no buttons itself.
     */
    public void setShow(Show show) {
        mShow = show;
        int multiButtonCount = getButtonCount();
        if (multiButtonCount > 5) {
            setupTwoPageScopeButtons(multiButtonCount);
            isTwoPage = true;
        } else {
            setupScopeButtons(mScopeFunctionNames, mScopeTitleNames);
            isTwoPage = false;
        }
    }

    /**
     * Tries page 1 first and falls back to page 2. If the title is on neither page, page 2 stays
     * shown and the previous check is kept. The text is then set without submitting it.
     */
    public void setScopeAndSearchText(String scope, String searchText) {
        if (scope == null)
            scope = "All";

        if (isTwoPage) {
            mScopePageNum = 1;
            setupCurrentScopePage();
            if (!setChecked(scope)) {
                mScopePageNum = 2;
                setupCurrentScopePage();
                setChecked(scope);
            }
        } else {
            setChecked(scope);
        }

        setText(searchText);
    }

    /**
     * Invokes a public no-argument method by name through reflection. Any failure reads as false,
     * including a null Show, a missing method, or a null or non-Boolean result.
     */
    private boolean callNamedMethod(Show show, String methodName) {
        try {
            return ((Boolean) show.getClass().getMethod(methodName).invoke(show)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextChangeListener listener) {
        mQueryListener = listener;
    }

    public void expand() {
        mSearchBar.setVisibility(VISIBLE);
        mScopeBar.setVisibility(VISIBLE);
    }

    public void collapse() {
        mSearchBar.setVisibility(GONE);
        mScopeBar.setVisibility(GONE);
    }

    /**
     * Checks the first child whose text exactly equals title and returns false when none matches.
     * Hidden children carry empty text, so only an empty title could match them.
     */
    public boolean setChecked(CharSequence title) {
        int childCount = mScopeBar.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View v = mScopeBar.getChildAt(i);
            if (v instanceof RadioButton) {
                RadioButton rb = (RadioButton) (v);
                if (rb.getText().equals(title)) {
                    rb.setChecked(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The mEnabled guard makes the input-type switch and the reset run only on an actual
        // change of state. Enabling or disabling the children and clearing focus happen on every
        // call.
        if (enabled) {
            if (!mEnabled) {
                mSearchBar.setInputType(InputType.TYPE_CLASS_TEXT);
                mEnabled = true;
            }
        } else {
            if (mEnabled) {
                mSearchBar.setInputType(InputType.TYPE_NULL);
                // "All" is on the first page in two-page mode.
                if (isTwoPage) {
                    mScopePageNum = 1;
                    setupCurrentScopePage();
                }
                // Index 0 is "All". An empty query is then passed to the query listener, while the
                // field's own text is left as it is.
                setChecked(mScopeTitleNames[0]);
                onQueryTextChange("");
                mEnabled = false;
            }
        }

        for (int i = 0; i < mScopeBar.getChildCount(); ++i) {
            View v = mScopeBar.getChildAt(i);
            v.setEnabled(enabled);
        }
        mSearchBar.clearFocus();
    }

    /**
     * Both interfaces hand back this view rather than the inner group or search widget.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(LibsynSearchView view, int radioButtonId);
    }

    public interface OnQueryTextChangeListener {
        boolean onQueryTextSubmit(LibsynSearchView view, String query);

        boolean onQueryTextChange(LibsynSearchView view, String newText);
    }
}
