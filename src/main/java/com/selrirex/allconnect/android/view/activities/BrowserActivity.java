/*
 * Shows an in-app web browser tied to one cast device and turns the open page into a stream. The
 * address bar loads what the user types, and the WebView keeps the bar in sync and falls back to a
 * search when a page fails. The stream button opens a URL parsing dialog for the current page.
 * Once media is parsed, the activity either plays it at once or asks whether to play or queue,
 * then hands the choice to the injected BrowserPresenter. The presenter is injected and attached
 * in onStart and detached in onStop, and its component lives in a tagged fragment that is found
 * again when the activity is recreated.
 */
package com.selrirex.allconnect.android.view.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.dialogs.PlayOrQueueDialog;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.AppException;
import unnamed.BrowserComponent;
import unnamed.BrowserPresenter;
import unnamed.BrowserView;
import unnamed.AppComponentFragment;
import unnamed.Logger;
import unnamed.MessageException;
import unnamed.SnackbarHelper;
import unnamed.ValueProvider;

public class BrowserActivity extends BaseActivity implements
        ValueProvider<BrowserComponent>, BrowserView, PlayOrQueueDialog.Listener,
        UrlParsingDialog.UrlParsingListener {

  /**
   * DEVICE_ID_ARG serves both as the intent extra and as the saved-state key.
   */
  private final static String DEVICE_ID_ARG = "DEVICE_ID_ARG";
  private final static String CALLING_CLASS_NAME_ARG = "CALLING_CLASS_NAME_ARG";

  @Inject public AllConnectApplication allConnectApplication;
  @Inject public BrowserPresenter streamManager;

  private AppComponentFragment componentFragment;

  /**
   * Device this browser streams to; set in onCreate and passed to the presenter and into each
   * stream token.
   */
  private String deviceId;

  @InjectView(R.id.tool_bar) Toolbar toolbar;
  @InjectView(R.id.webview) WebView webview;
  @InjectView(R.id.webview_addr) EditText webviewaddr;
  @InjectView(R.id.progress_browser) ProgressBar progressBar;

  @OnClick(R.id.webview_addr_clear)
  void OnWebViewClearClicked() {
    // Drops any pending IME composition before emptying the field.
    webviewaddr.clearComposingText();
    webviewaddr.setText("");
  }

  @OnClick(R.id.webview_back)
  void OnWebViewBackClicked() {
    if (webview.canGoBack()) {
      webview.goBack();
    }
  }

  @OnClick(R.id.webview_forward)
  void OnWebViewForwardClicked() {
    if (webview.canGoForward()) {
      webview.goForward();
    }
  }

  @OnClick(R.id.webview_refresh)
  void OnWebViewRefreshClicked() {
    webview.reload();
  }

  @OnClick(R.id.webview_stream)
  void OnWebViewStreamClicked() {
    showUrlParsingDialog(webview.getUrl());
  }

  /**
   * A null deviceId is only logged; the intent is still built and returned.
   */
  public static Intent newIntent(Context context, @NonNull String deviceId, String className) {

    Intent intent = new Intent(context, BrowserActivity.class);
    intent.putExtra(DEVICE_ID_ARG, deviceId);
    intent.putExtra(CALLING_CLASS_NAME_ARG, className);

    if (deviceId == null) {
      Logger.error("deviceId == null");
    }

    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_browser);

    ButterKnife.inject(this);

    webviewaddr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the Next action submits the address; any other action returns false so the default
        // handling runs.
        if(actionId == EditorInfo.IME_ACTION_NEXT){
          String address = webviewaddr.getText().toString();
          String preparedAddress;
          if (URLUtil.isValidUrl(address)) {
            preparedAddress = address;
          } else if (Patterns.WEB_URL.matcher(address).matches()) {
            preparedAddress = "http://" + address;
          } else {
            preparedAddress = "https://www.bing.com/search?q=" + Uri.encode(address);
          }

          webview.loadUrl(preparedAddress);
          onAddressSubmitted(address);

          // Hides the keyboard; returning true marks the action as handled.
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          return true;
        }
        return false;
      }
    });

    webview.getSettings().setJavaScriptEnabled(true);
    webview.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                webviewaddr.setText(url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError e) {
                super.onReceivedError(view, request, e);
                // Only a failed page load falls back to a search, not a failed sub-resource.
                if (request.isForMainFrame() && !request.getUrl().toString().startsWith("https://www.bing.com/search?q=")) {
                    // Skipping search URLs stops a failed search from starting another search in a
                    // loop; the query is rebuilt from the address bar text.
                    webview.loadUrl("https://www.bing.com/search?q=" + Uri.encode(webviewaddr.getText().toString()));
                }
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older callback acts only below Android M, where the overload above is not
                // used, so one failure never loads the search twice; a null failingUrl counts as a
                // non-search URL.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        && (failingUrl == null || !failingUrl.startsWith("https://www.bing.com/search?q="))) {
                    webview.loadUrl("https://www.bing.com/search?q=" + Uri.encode(webviewaddr.getText().toString()));
                }
            }
    });

    webview.setWebChromeClient(new WebChromeClient() {

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // The bar reappears only when a new load starts while it is hidden, and is hidden again
        // once progress reaches 100.
        if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
          progressBar.setVisibility(View.VISIBLE);
        }

        progressBar.setProgress(newProgress);
        if (newProgress >= 100) {
          progressBar.setVisibility(View.GONE);
        }
      }
    });

    // The first page loaded is the address field's current text.
    webview.loadUrl(webviewaddr.getText().toString());

    // Toolbar
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Get device id
    deviceId = getIntent().getStringExtra(DEVICE_ID_ARG);
    // Saved state wins over the intent; if the bundle lacks the key, the literal default string is
    // used instead.
    if (savedInstanceState != null) {
      deviceId = savedInstanceState.getString(DEVICE_ID_ARG, "DUMMY_SAVED_DEVICE_ID");
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    componentFragment = (AppComponentFragment) fragmentManager.findFragmentByTag("BrowserComponentFragment");

    // Reuses the tagged fragment after recreation so the same component is kept, and adds it only
    // the first time.
    if (componentFragment == null) {
      componentFragment = AppComponentFragment.newInstance();
      fragmentManager.beginTransaction().add(componentFragment, "BrowserComponentFragment").commit();
    }

    setupBatterySaveMode();
  }

  private void setupBatterySaveMode() {

    Fragment batterySaveModeFragment = getSupportFragmentManager().
            findFragmentByTag("BatterySaveModeFragment_BrowserActivity");

    // The battery save fragment always ends up hidden: an existing one is hidden again, and a new
    // one is placed in battery_save_mode_frame and hidden in the same transaction.
    if(batterySaveModeFragment != null) {
      getSupportFragmentManager().beginTransaction().hide(batterySaveModeFragment).commit();
    } else {
      batterySaveModeFragment = BatterySaveModeFragment.newInstance();
      getSupportFragmentManager().beginTransaction().
              replace(R.id.battery_save_mode_frame, batterySaveModeFragment, "BatterySaveModeFragment_BrowserActivity").hide(batterySaveModeFragment).commit();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Injection runs on every start and must come before attachBrowser, which uses the injected
    // presenter.
    componentFragment.getComponent().injectBrowserActivity(this);
    streamManager.attachBrowser(this, getLocalClassName(), deviceId);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString(DEVICE_ID_ARG, deviceId);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStop() {
    if (streamManager != null) {
      // Pairs with attachBrowser in onStart, so the presenter holds this view only while the
      // activity is started.
      streamManager.detach();
    }
    super.onStop();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        // With no parent declared, the error is logged and the item falls through to the default
        // handling.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
          Logger.error("upIntent is null");
          break;
        } else {
          // When going up would leave this task, a new back stack is built from the parent chain;
          // otherwise navigation returns to the existing parent.
          if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
          } else {
            NavUtils.navigateUpTo(this, upIntent);
          }
        }
        return true;

    }
    return (super.onOptionsItemSelected(item));
  }

  @Override
  public BrowserComponent get() {
    // Exposes the component held by the tagged fragment to code that asks this activity for it.
    return componentFragment.getComponent();
  }

  @Override
  public void onBackPressed() {

    // Back walks the page history first and leaves the activity only when no history remains.
    if (webview.canGoBack()) {
      webview.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onMediaParsed(MediaInfo mediaInfo) {

    // The token is built from the device and the media type; a positive getQueueIndex sends the
    // user to the play-or-queue dialog, and zero or a negative value plays at once.
    StreamToken token = StreamToken.fromDeviceId(deviceId, mediaInfo.getMediaType());
    int queueSize = streamManager.getQueueIndex(token);
    if (queueSize > 0) {
      showPlayOrQueueDialog(mediaInfo);
    } else {
      onPlayRequested(mediaInfo);
    }
  }

  private void showPlayOrQueueDialog(MediaInfo mediaInfo) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    Fragment previousFragment = getSupportFragmentManager().findFragmentByTag("PlayOrQueueDialog");
    // Removing the old dialog in the same transaction keeps at most one dialog with this tag.
    if (previousFragment != null) {
      ft.remove(previousFragment);
    }
    PlayOrQueueDialog.newInstance(mediaInfo).show(ft, "PlayOrQueueDialog");
  }

  @Override
  public void onPlayRequested(MediaInfo mediaInfo) {

    try {
      logAction("play");

      // An AppException here skips the now-playing snackbar; the catch logs it as a disconnected
      // device and shows the disconnected snackbar.
      streamManager.createStreamToken(mediaInfo);

      SnackbarHelper.showSnackbarWithCallback(this, getString(R.string.now_playing), new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {

        }
      });

    } catch (AppException e) {
      Logger.exception(e, "Couldn't stream %s because device is disconnected", mediaInfo.getTitle());
      showDeviceDisconnected();
    }
  }

  @Override
  public void onQueueRequested(MediaInfo mediaInfo) {
    try {
      logAction("queue");

      streamManager.createQueuedToken(mediaInfo);

      SnackbarHelper.showSnackbarText(this, getString(R.string.added_to_queue));
    } catch (AppException e) {
      Logger.exception(e, "Couldn't stream %s because device is disconnected", mediaInfo.getTitle());
      showDeviceDisconnected();
    } catch (MessageException e) {
      // MessageException carries a string resource id, which becomes the snackbar text.
      SnackbarHelper.showSnackbar(this, e.getMessageResId());
    }
  }

  private void showDeviceDisconnected() {
    SnackbarHelper.showDisconnectedSnackbar(this);
  }

  private void showUrlParsingDialog(String streamUrl) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    Fragment previousFragment = getSupportFragmentManager().findFragmentByTag("UrlParsingDialog");
    if (previousFragment != null) {
      ft.remove(previousFragment);
    }
    UrlParsingDialog fragment = UrlParsingDialog.newInstance(streamUrl);
    fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_UrlParsingDialog);
    // commitAllowingStateLoss lets the dialog be added even after state is saved, at the cost of
    // it not being restored in that case.
    ft.add(fragment, "UrlParsingDialog").commitAllowingStateLoss();
  }

  private void logAction(String label) {
  }

  private void onAddressSubmitted(String keywords) {
  }
}
