/*
 * Hosts the search screen and shows either the history/input fragment (type 1) or the web fragment
 * (type 3) in one container. It tracks which one is visible with currentType, currentFragment and
 * a SearchBackStack. handleLaunchIntent routes the launch intent: a shared or viewed link goes
 * straight to doSearch, a "keyword" extra either fills the input or is searched, and otherwise the
 * history screen is shown. doSearch turns the input into a URL for searchWeb, which waits until
 * the web fragment is added before it loads the URL and pushes type 3. Fragments call back into
 * the activity only through the SearchListener from getSearchListener. Back presses pop the stack
 * and switch to whatever type is then on top.
 */
package com.vd.vshining.search.gp;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.newmain.MainActivity;
import com.vd.vshining.search.ISearchHandle;
import com.vd.vshining.search.ISearchListener;
import com.vd.vshining.search.SearchBackStack;
import com.vd.vshining.search.SearchLogger;
import com.vd.vshining.search.history.HistoryFragment;
import com.vd.vshining.search.history.SearchHistory;
import com.vd.vshining.search.browser.SearchWebFragment;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.RequestSiteResolver;
import com.wcc.common.app.AppRefresher;
import com.wcc.common.util.ToastUtils;
import lib.app.ui.activity.BaseActivity;
import lib.util.common.log.Logger;

public class SearchActivity extends BaseActivity implements ISearchHandle {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to results
     * that carry this value.
     */
    private static final int REQUEST_PERMISSION_CODE = 1000;

    /**
     * The fragment now shown, set by switchFragment and by onAttachFragment; null until the first
     * switch.
     */
    private Fragment currentFragment = null;
    /**
     * Type of the shown fragment: 0 before anything is shown, 1 for history, 3 for web.
     * switchFragment compares against it to skip a switch to the type already shown.
     */
    private int currentType;
    private LinearLayout searchContainer;
    private SearchListener searchListener;
    /**
     * Runs the retry runnables of searchWeb and searchKeyword on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SearchBackStack backStack;
    /**
     * Set when a keyword from the intent starts a search. updateSoftInputMode uses it once to
     * start with the keyboard hidden and then clears it.
     */
    private boolean searchFromIntent;
    //是否按返回键返回到首页
    private boolean returnToMainOnBack;

    public SearchActivity() {
        backStack = new SearchBackStack();
        searchFromIntent = false;
    }

    /**
     * Creates one SearchListener lazily and returns that same instance to every caller, such as
     * HistoryFragment in onAttach.
     */
    @Override
    public ISearchListener getSearchListener() {
        if (searchListener == null) {
            searchListener = new SearchListener();
        }
        return searchListener;
    }

    /**
     * While a fragment attaches, currentFragment is pointed at it if its class matches the back
     * stack's current type (HistoryFragment for 1, SearchWebFragment for 3). Fragments of other
     * classes and other stack types leave currentFragment unchanged.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        int type = backStack.current();
        switch (type) {
            case 1:
                if (fragment instanceof HistoryFragment) {
                    currentFragment = fragment;
                }
                break;
            case 3:
                if (fragment instanceof SearchWebFragment) {
                    currentFragment = fragment;
                }
                break;
        }
    }

    /**
     * 当按返回键时
     */
    @Override
    public void onBackPressed() {
        // The web fragment gets the first chance to handle back; when its handleBackPressed
        // returns true, the press is consumed here.
        if (currentFragment instanceof SearchWebFragment) {
            if (((SearchWebFragment) currentFragment).handleBackPressed()) {
                return;
            }
        }
        hideSoftInput(searchContainer);
        // The value returned by pop becomes currentType, and switchFragment hides that type's
        // fragment before it shows backStack.current(). While the stack still has entries, the
        // activity stays open.
        currentType = backStack.pop();
        if (backStack.size() > 0) {
            switchFragment(backStack.current());
        } else {
            // With the stack empty the activity closes. If it was opened from a shared or viewed
            // link and AppRefresher counts it as the only activity, MainActivity is started first
            // so that back lands there.
            if (returnToMainOnBack && AppRefresher.getActivityCount() == 1) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            // Exceptions thrown by the framework's back handling are logged rather than
            // propagated.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_plus);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        searchContainer = findViewById(R.id.search_fragment);
        // The permission request is only issued here; intent handling below goes ahead without
        // waiting for the answer.
        requestPermissions();
        // The saved state is passed on so that handleIntent does not search a link intent again
        // when the activity is recreated.
        handleLaunchIntent(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets handleLaunchIntent read the new intent through getIntent, and the null
        // state lets a link in it be searched.
        setIntent(intent);
        handleLaunchIntent(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug("baseActivity", "requestCode: %d", requestCode);

        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first result is checked because only one permission is requested. A denial
            // finishes the activity, while an empty result array leaves it open.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the window's keyboard mode already fits the fragment now
        // shown.
        updateSoftInputMode();
        super.onResume();
    }

    /**
     * Link intents are checked first, then a non-blank "keyword" extra, and otherwise the history
     * screen is shown. With "intent_auto_search" false the keyword only fills the input box.
     * Otherwise it is searched, and "intent_search_word_only" true forces a plain search query
     * even if the keyword looks like a URL.
     */
    private void handleLaunchIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (handleIntent(intent, savedInstanceState)) {
            return;
        }

        String keyword = intent.getStringExtra("keyword");
        if (keyword != null && !TextUtils.isEmpty(keyword.trim())) {
            keyword = keyword.trim();
            boolean needSearch = intent.getBooleanExtra("intent_auto_search", true);
            if (!needSearch) {
                searchKeyword(keyword);
            } else {
                searchFromIntent = true;
                boolean wordOnly = intent.getBooleanExtra("intent_search_word_only", false);
                doSearch(keyword, wordOnly);
            }
        } else {
            // switchFragment creates the history screen, and type 1 is pushed here by hand because
            // no searchKeyword call runs on this path.
            switchFragment(1);
            backStack.push(1);
        }
    }

    private boolean handleIntent(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return false;
            }

            String url = null;
            String type = intent.getType();
            if (action.equals(Intent.ACTION_SEND) && !TextUtils.isEmpty(type)) {
                url = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else if (action.equals(Intent.ACTION_VIEW)) {
                url = intent.getDataString();
            }

            if (!TextUtils.isEmpty(url)) {
                if (url.contains("http://")) {
                    url = url.substring(url.indexOf("http://"), url.length());
                } else if (url.contains("https://")) {
                    url = url.substring(url.indexOf("https://"), url.length());
                }
                returnToMainOnBack = true;
                doSearch(url, false);
                return true;
            }
        }

        return false;
    }

    /**
     * Maps a keyword that equals a VideoSource title (ignoring case) to that source's domain
     * authority and logs the source search; any other keyword comes back trimmed. The untrimmed
     * input is what gets compared, so a title surrounded by spaces matches nothing. When several
     * titles match, the last one in the list wins.
     */
    private String resolveSource(String search) {
        String result = search.trim();
        for (VideoSource source : RequestSiteResolver.videoSources) {
            if (source != null) {
                if (search.equalsIgnoreCase(source.getTitle())) {
                    result = source.getDomainAuthority();
                    SearchLogger.logSourceSearch(search);
                }
            }
        }
        return result;
    }

    /**
     * Called only after the target fragment has taken its input, so the stack entry is added only
     * for a screen that actually received it.
     */
    private void navigate(int type) {
        if (type != 1) {
            backStack.remove(1);
        }
        backStack.push(type);
    }

    private void searchWeb(final String url, final boolean isSearch) {
        // Shows the web fragment, creating it if needed. If currentFragment is not a
        // SearchWebFragment afterwards, nothing is loaded or pushed.
        switchFragment(3);
        if (currentFragment instanceof SearchWebFragment) {
            final SearchWebFragment webFragment = (SearchWebFragment) currentFragment;
            // Until isAdded() returns true the URL is not handed over. The call retries itself every 20
            // ms on the main thread, and the stack entry is pushed only on the pass that loads.
            if (webFragment.isAdded()) {
                webFragment.loadUrl(url, isSearch);
                navigate(3);
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchWeb(url, isSearch);
                    }
                }, 20);
            }
        }
    }

    private void searchKeyword(final String keyword) {
        // Shows the history fragment, creating it if needed. If currentFragment is not a
        // HistoryFragment afterwards, the keyword is dropped.
        switchFragment(1);
        if (currentFragment instanceof HistoryFragment) {
            HistoryFragment historyFragment = (HistoryFragment) currentFragment;
            // Same 20 ms retry as searchWeb(). The text is set and type 1 is pushed only once isAdded()
            // returns true.
            if (historyFragment.isAdded()) {
                historyFragment.setSearchText(keyword);
                navigate(1);
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchKeyword(keyword);
                    }
                }, 20);
            }
        }
    }

    /**
     * Hides the fragment of currentType and shows the fragment of type in one transaction. It
     * returns early for types below 1, for the type already shown, and while the activity is
     * finishing. obtainFragment may commit a separate add before this commit, and commits run
     * later, which is why callers poll isAdded().
     */
    private void switchFragment(int type) {
        if (type < 1) {
            return;
        }
        if (type == currentType) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentType != 0) {
            Fragment fragment = obtainFragment(fragmentManager, currentType);
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }

        currentFragment = obtainFragment(fragmentManager, type);
        if (currentFragment != null) {
            transaction.show(currentFragment);
        }

        currentType = type;

        transaction.commit();
    }

    private void doSearch(String keyword, boolean wordOnly) {
        final String underlyingKeyword = keyword.trim();
        if (TextUtils.isEmpty(underlyingKeyword)) {
            ToastUtils.show(this, R.string.search_keyword_empty, false);
            return;
        }
        hideSoftInput(searchContainer);

        keyword = resolveSource(underlyingKeyword);
        boolean isWebUrl = keyword.startsWith("http://") || keyword.startsWith("https://");
        if (wordOnly) {
            searchWeb("https://www.google.com/search?tbm=vid&safe=off&q=" + Uri.encode(keyword), false);
        } else if (isWebUrl) {
            searchWeb(keyword, true);
        } else if (keyword.contains(".")) {
            searchWeb("http://" + keyword, false);
        } else {
            keyword = "https://www.google.com/search?tbm=vid&safe=off&q=" + Uri.encode(keyword);
            searchWeb(keyword, true);
        }

        // History records the trimmed input as typed, not the resolved URL. After searchWeb,
        // currentFragment is the web fragment unless the switch was skipped, so the shared
        // SearchHistory is usually written directly.
        if (currentFragment instanceof HistoryFragment) {
            ((HistoryFragment) currentFragment).addHistory(underlyingKeyword);
        } else {
            SearchHistory history = SearchHistory.getInstance(this);
            if (history != null) {
                history.add(underlyingKeyword);
            }
        }
    }

    /**
     * Shows the keyboard if it is hidden and hides it if it is shown, with no view needed.
     */
    public void toggleSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Keeps the keyboard hidden once after an intent-driven search, shows it with window resizing
     * on the history screen, and otherwise leaves it as it is.
     */
    private void updateSoftInputMode() {
        if (searchFromIntent) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            searchFromIntent = false;
        } else {
            if (currentFragment instanceof HistoryFragment) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            }
        }
    }

    /**
     * Needs a view attached to a window to get its token; a null view or context simply returns.
     */
    public void hideSoftInput(View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Looks up the fragment by its class's simple name, the same tag addFragment uses, so a
     * fragment added earlier is reused; on a miss, a new one is created and added. Types other
     * than 1 and 3 return null.
     */
    private Fragment obtainFragment(FragmentManager fragmentManager, int type) {
        Fragment fragment = null;
        switch (type) {
            case 1:
                fragment = fragmentManager.findFragmentByTag(HistoryFragment.class.getSimpleName());
                if (fragment != null) {
                    return fragment;
                }

                fragment = new HistoryFragment();
                break;
            case 3:
                fragment = fragmentManager.findFragmentByTag(SearchWebFragment.class.getSimpleName());
                if (fragment != null) {
                    return fragment;
                }

                fragment = new SearchWebFragment();
                break;
        }

        if (fragment != null) {
            addFragment(fragmentManager, fragment);
        }

        return fragment;
    }

    /**
     * Adds the fragment to the search_fragment container in its own transaction, tagged with the
     * simple name that obtainFragment looks up.
     */
    private void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.search_fragment, fragment, fragment.getClass().getSimpleName());

        transaction.commit();
    }

    /**
     * Returns at once when storage write permission is held. If the system says a rationale should
     * be shown, the activity logs and finishes. Otherwise it asks, and the answer arrives in
     * onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void requestPermissions() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return;
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Logger.error("SearchActivity", "shouldShowRequestPermissionRationale success!");
            finish();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * 内部的搜索事件处理
     */
    class SearchListener extends ISearchListener {
        @Override
        public void toggleKeyboard() {
            toggleSoftKeyboard();
        }

        /**
         * In HistoryFragment, code 0 comes from a tap on the content area and code 1 from the back
         * button. A code 0 request is ignored while the stack holds a single entry, so that tap
         * cannot close the activity.
         */
        @Override
        public void onBackRequested(int code) {
            if (code == 0) {
                if (backStack.size() == 1) {
                    return;
                }
            }
            onBackPressed();
        }

        @Override
        public void hideKeyboard(View view) {
            hideSoftInput(view);
        }

        @Override
        public void search(String keyword) {
            //搜索关键字
            searchKeyword(keyword);
        }

        /**
         * The extra argument is not used. The input goes through doSearch, so both tapped history
         * items and submitted text take the same route.
         */
        @Override
        public void searchInput(String input, String extra) {
            //搜索输入的网址
            doSearch(input, false);
        }
    }

}
