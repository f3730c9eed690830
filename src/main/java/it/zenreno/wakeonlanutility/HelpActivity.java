/*
 * Shows a help page, supplied as an HTML string, in a WebView inside a navigation-drawer screen,
 * and lets the user change its text zoom with three floating buttons, a pinch, or a double-tap.
 * The zoom lives in zoomindex, a WebSettings text-zoom percentage, and mScaleFactor is kept at
 * zoomindex divided by mScaleIndex so that pinch scaling and button steps start from the same
 * value. onCreate must run first: it builds the WebView, stores its settings in the static webSet,
 * and creates the detectors that onTouch feeds. Tapped links are passed to other apps through a
 * VIEW intent and are not loaded in the page.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class HelpActivity extends AppCompatActivity implements View.OnTouchListener, NavigationView.OnNavigationItemSelectedListener, View.OnClickListener
{
    /**
     * Static, so the value is shared by every instance; onCreate overwrites it with the new
     * WebView's default text zoom.
     */
    public static int zoomindex = 100;
    public static int zoomdefaultindex = 100;
    /**
     * Holds zoomindex / mScaleIndex, so a 100% zoom gives about 1000; the pinch handler multiplies
     * this value and converts it back.
     */
    public float mScaleFactor = 3.5f;
    public final float mScaleIndex = 0.1f;
    /**
     * Assigned only in onCreate; onClick and the gesture callbacks dereference it without a null
     * check.
     */
    @SuppressLint("StaticFieldLeak") public static WebSettings webSet;
    /**
     * Used as the context for the ScaleGestureDetector.
     */
    @SuppressLint("StaticFieldLeak") public static Activity helpactivity;

    public ActionBarDrawerToggle actionBarDrawerToggle = null;
    public ScaleGestureDetector mScaleDetector;
    public GestureDetector gestureDetector;

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * shut.
     */
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout_help);
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.fabZoomIn:
                // The bound is tested before adding 5, so stepping from 300 still reaches 305,
                // which is also the pinch maximum (3050 * 0.1).
                if (zoomindex <= 300) {
                    zoomindex += 5;
                    mScaleFactor = zoomindex / mScaleIndex;
                    webSet.setTextZoom(zoomindex);
                }
                break;
            case R.id.fabZoomOut:
                // The lowest value reached this way is 35 (40 - 5), which matches the pinch
                // minimum of 350 * 0.1.
                if (zoomindex >= 40) {
                    zoomindex -= 5;
                    mScaleFactor = zoomindex / mScaleIndex;
                    webSet.setTextZoom(zoomindex);
                }
                break;
            // Restores the zoom captured when the WebView was created and re-derives the scale
            // factor from it.
            case R.id.fabZoomDefault:
                zoomindex = zoomdefaultindex;
                mScaleFactor = zoomindex / mScaleIndex;
                webSet.setTextZoom(zoomindex);
                break;
        }
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The toggle is created in onCreate, so the null check covers a configuration change that
        // arrives before it exists.
        if (actionBarDrawerToggle != null) actionBarDrawerToggle.onConfigurationChanged(config);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        Utils.SetActivityTheme(this);
        setContentView(R.layout.navbar_activity_help);
        helpactivity = this;

        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setSubtitle(this.getString(R.string.ActionBarSubtitle_HelpWindow));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout_help);
        NavigationView navigationView = findViewById(R.id.nav_view_help);
        // The two zeros are passed in place of the open and close description string resources.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        FloatingActionButton fab = findViewById(R.id.fabZoomIn);
        fab.setOnClickListener(this);
        FloatingActionButton fabOut = findViewById(R.id.fabZoomOut);
        fabOut.setOnClickListener(this);
        FloatingActionButton fabZoomDefault = findViewById(R.id.fabZoomDefault);
        fabZoomDefault.setOnClickListener(this);

        LinearLayout mainHelpLayout = findViewById(R.id.mainHelpLayout);
        // The WebView is built in code with the application context and stretched to fill
        // mainHelpLayout.
        WebView wb = new WebView(getApplicationContext());

        wb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainHelpLayout.addView(wb);

        webSet = wb.getSettings();
        // The starting zoom comes from the WebView's own default and is kept in zoomdefaultindex
        // as the reset target.
        zoomindex = webSet.getTextZoom();
        zoomdefaultindex = zoomindex;
        mScaleFactor = zoomindex / mScaleIndex;

        // Script, content and file access, network loads and geolocation are all switched off; the
        // page arrives as a string and needs none of them to render.
        webSet.setJavaScriptEnabled(false);
        webSet.setUseWideViewPort(false);
        webSet.setAllowContentAccess(false);
        webSet.setAllowFileAccess(false);
        webSet.setBlockNetworkLoads(true);
        webSet.setGeolocationEnabled(false);

        wb.setBackgroundColor(Color.TRANSPARENT);
        wb.setVerticalScrollBarEnabled(true);
        wb.setHorizontalScrollBarEnabled(true);
        wb.setScrollbarFadingEnabled(false);
        wb.clearCache(true);
        wb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Both overloads send the URL to an external VIEW intent and return true, so the WebView
        // itself never navigates. FLAG_ACTIVITY_NEW_TASK is needed because the view's context is
        // the application context, not an activity.
        wb.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyDebug.Log_d("__shouldOverrideUrlLoading url__", view + " - " + url);
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(viewIntent);
                return true;
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below Lollipop the request overload starts nothing and only returns true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MyDebug.Log_d("__shouldOverrideUrlLoading request__", view + " - " + request.getUrl());
                    Intent viewIntent = new Intent("android.intent.action.VIEW", request.getUrl());
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(viewIntent);
                }
                return true;
            }
        });

        wb.loadDataWithBaseURL("file:///android_res/drawable/", WebviewDialog.getStringStr(this, this.getString(R.string.mywebsite)), "text/html","utf-8", null);
        // The listener lets onTouch see each touch on the WebView before the WebView handles it.
        wb.setOnTouchListener(this);

        // Start DetectZoom Detector
        mScaleDetector = new ScaleGestureDetector(helpactivity, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply across events. For example, at 1000 (100%) a pinch factor
                // of 1.2 gives 1200, which is text zoom 120.
                mScaleFactor *= detector.getScaleFactor();

                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(350.0f, Math.min(mScaleFactor, 3050.0f));
                // The cast truncates, so 1234 becomes 123, not 123.4.
                zoomindex = (int) (mScaleFactor * mScaleIndex);
                webSet.setTextZoom(zoomindex);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });

        // Start Gesture Detector
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                // A double-tap does the same reset as the default-zoom button.
                zoomindex = zoomdefaultindex;
                mScaleFactor = zoomindex / mScaleIndex;
                webSet.setTextZoom(zoomindex);
                return true;
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        Intent intent;
        // Each drawer entry except help and exit starts its activity and then falls through to
        // close the drawer.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_tutorial:
                Utils.runTutorial(this);
                break;
            case R.id.nav_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_listwidget:
                intent = new Intent(this, ListWidgetActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_iofile:
                intent = new Intent(this, IOActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_print:
                intent = new Intent(this, PrintCustomContent.class);
                startActivity(intent);
                break;
            case R.id.menu_help:
                // Help is the current screen, so nothing starts and the drawer stays open.
                return true;
            case R.id.menu_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_exit:
                // Exit returns at once, skipping the drawer close below.
                ExitActivity.exit(this);
                return true;
            default:
                break;
        }

        // This is reached after every break, including unknown ids, so the drawer is closed in all
        // of those cases.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_help);
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The toolbar up arrow goes through onBackPressed, so it closes an open drawer before it
        // leaves the screen.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restore makes the drawer indicator match whether the drawer was
        // restored open or closed.
        if (actionBarDrawerToggle != null) actionBarDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the help entry as checked each time the screen returns to the foreground.
        Utils.setNavigationBarChecked(this, R.id.menu_help, R.id.nav_view_help);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event on the WebView, so a pinch and a double-tap are each
        // recognised from the same stream.
        mScaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event to the WebView, so scrolling and link taps still work.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);
        // This receives only touches that no view consumed. It feeds them to the scale detector
        // alone and reports them as handled.
        return true;
    }
}
