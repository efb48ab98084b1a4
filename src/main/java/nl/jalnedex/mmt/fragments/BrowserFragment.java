/*
 * Shows a web page in a WebView inside a fragment, taking its title and address from the arguments
 * bundle that newInstance builds. On attach it registers itself as the activity's key listener, so
 * the back key walks the WebView history before the activity handles it. The action bar title
 * comes first from the arguments and then from the page itself. A single chrome client drives both
 * the progress bar and the activity's progress indicator until loading reaches 95.
 */
package nl.jalnedex.mmt.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.BaseActivity;
import nl.jalnedex.mmt.activities.MainActivity;
import nl.jalnedex.mmt.interfaces.ActivityKeyListener;

public class BrowserFragment extends BaseFragment implements ActivityKeyListener {

    private static final String TAG = "BrowserView";

    protected WebView mWebView;
    /**
     * Holds the same activity as the base class listener, but it is cast without a check, so
     * attaching to an activity that is not an ActionBarFragmentListener throws ClassCastException.
     */
    private ActionBarFragmentListener mActionBarListener;

    protected ProgressBar mProgressBar;

    private int _titleId;
    private String _titleString;
    private boolean _addHamburger;
    private String _urlToLoad;

    static public final String ACTION_BAR_ADD_HAMBURGER = "actionbarBurger";
    static final public String TITLE_RESOURCE_ID = "titleResourceId";
    static final public String TITLE_STRING = "titleString";

    static final public String URL = "url";

    public BrowserFragment() {
        // No data to set
    }

    static public BrowserFragment newInstance(String title, String url)
    {
        BrowserFragment f = new BrowserFragment();

        Bundle args = new Bundle();
        // These literal keys equal TITLE_STRING and URL, which onCreateView reads back. No title
        // resource id is stored, so _titleId stays 0 for fragments made here.
        args.putString("titleString", title);
        args.putString("url", url);
        f.setArguments(args);

        Log.i("BrowserView", "Loading url: " + url);
        return f;
    }

    static public BrowserFragment newInstance(String title, String url, boolean addBurger)
    {
        BrowserFragment f = new BrowserFragment();

        Bundle args = new Bundle();
        args.putString("titleString", title);
        args.putString("url", url);
        // Without this flag, as in the two-argument factory, getBoolean returns false and
        // getActionBarConfig returns 0.
        args.putBoolean("actionbarBurger", addBurger);
        
        f.setArguments(args);

        Log.i("BrowserView", "Loading url: " + url);
        return f;
    }

    @Override
    public String getActionBarTitle() {
        return _titleString;
    }

    @Override
    public int getActionBarConfig() {
        // BaseFragment.onResume reads this config, which runs after onCreateView has filled
        // _addHamburger from the arguments.
        return _addHamburger ? MainActivity.ACTION_BAR_DRAWER_INDICATOR : 0;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        ((BaseActivity) activity).SetKeyListener(this);
        mActionBarListener = (ActionBarFragmentListener) activity;
    }

    @SuppressLint("SetJavaScriptEnabled") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.shared_browser_fragment, container, false);

        Bundle args = getArguments();
        if (args != null) {
            _titleId = args.getInt(TITLE_RESOURCE_ID);
            _titleString = args.getString(TITLE_STRING);

            _addHamburger = args.getBoolean(ACTION_BAR_ADD_HAMBURGER);

            _urlToLoad = args.getString(URL);

            Log.i(TAG, "Args set");
        }

        if (_titleId != 0) {
            mActionBarListener.setTitle(getResources().getString(_titleId));
        }

        // A non-empty title string overrides the resource title set just above, because it is
        // applied second.
        if (_titleString != null && !_titleString.isEmpty()) {
            mActionBarListener.setTitle(_titleString);
        }

        mWebView = (WebView) v.findViewById(R.id.web);

        mProgressBar = (ProgressBar) v.findViewById (R.id.progress);
        // The maximum of 95 matches the hide threshold below. Progress 50 fills about half the
        // bar, and 95 fills it completely just as it is hidden.
        mProgressBar.setMax(95);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The no-cache mode, together with clearCache before loading, means each page is fetched
        // from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // One chrome client does both, since a second one would replace the first.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);

                if(!TextUtils.isEmpty(title)){
                    mActionBarListener.setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The indicator is turned on at every step, so at 95 or more it is switched on and
                // then off again within the same call.
                mActionBarListener.setProgressIndicator(true);
                Log.i("BrowserView", ""+progress);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);
                if(progress >= 95) {
                    mProgressBar.setVisibility(View.GONE);
                    // The WebView is made visible only here, so until loading reaches 95 it keeps
                    // whatever visibility the layout gives it.
                    mWebView.setVisibility(View.VISIBLE);
                    mActionBarListener.setProgressIndicator(false);
                }

                // The page's title, received earlier, is set once more when loading reaches 100.
                if(progress >= 100) {
                    mActionBarListener.setTitle(mWebView.getTitle());
                }
            }
        });
        mWebView.clearCache(true);

        Log.i("BrowserFragment", "Loading: " + _urlToLoad);
        mWebView.loadUrl(_urlToLoad);

        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 1) {
            // Menu item id 1 reloads the address from the arguments, not the page shown after
            // in-page navigation. The event is still passed to super.
            mWebView.loadUrl(_urlToLoad);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public Boolean onMenuBackDown(){
        Boolean returnValue = null;
        // Returns null rather than false when there is no history, leaving the press unclaimed.
        // True means the WebView went back one page.
        if(mWebView.canGoBack()){
            mWebView.goBack();
            returnValue = true;
        }

        return returnValue;
    }

    @Override
    public Boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        Boolean returnValue = null;
        // Only the back key is handled; any other key returns null.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mWebView.canGoBack()){

                mWebView.goBack();
                returnValue = true;
            }
        }
        return returnValue;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
