package com.allalin.articlelibrary.ui.activities.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.LoginCalls;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.kits.TWXActivityKit;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXBaseFragment;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXPaywallFragment;
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService;

/**
 * Hosts the dialog screens. The intent's paywall_type 5 opens the web view of "url.webview"; any
 * other opens the paywall of that type (0 collection, 1 content item, 13 project) for the intent's
 * project, collection and contentItem. The screens finish it through TWXActivityKit.finishWithMessage.
 */
public class TWXDialogActivity extends FragmentActivity implements TWXFragmentSwitcher {
    /**
     * Values of the type argument that Screen reads. They share one number space with the paywall
     * types, so 0 opens the collection paywall from the intent but the settings screen through
     * switchFragment.
     */
    private static final int SETTINGS = 0;
    private static final int LOGIN = 2;
    private static final int WEBVIEW = 5;
    /**
     * Id of the settings menu item; onPrepareOptionsMenu finds the item by it.
     */
    private static final int MENU_SETTINGS = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the fragment manager restores the current
        // screen, and a second replace here would drop it.
        if (savedInstanceState == null) {
            // An intent without a type reads as -1 and so opens the paywall.
            Fragment fragment = getIntent().getIntExtra(TWXAppIntentExtra.TWX_PAYWALL_TYPE, -1) == WEBVIEW ? new Screen() : new TWXPaywallFragment();
            // The first screen gets the intent's extras as they are, type included.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /** Shows the screen of the type over the current one, with the intent's extras and the bundle as arguments. */
    @Override
    public void switchFragment(int type, String tag, Bundle bundle) {
        // Intent extras go in first so that the bundle's entries override them, and the type
        // overrides both, since Screen reads its kind from it.
        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        if (bundle != null) {
            args.putAll(bundle);
        }
        args.putInt(TWXAppIntentExtra.TWX_PAYWALL_TYPE, type);
        Screen screen = new Screen();
        screen.setArguments(args);
        // Added to the back stack under the tag, so back returns to the previous screen instead of
        // finishing the activity.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen, tag).addToBackStack(tag).commit();
    }

    @Override
    public void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings_title);
        return super.onCreateOptionsMenu(menu);
    }

    /** The settings item belongs to the paywall. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item shows only while the paywall is the current screen, so it is hidden over the
        // settings screen itself.
        menu.findItem(MENU_SETTINGS).setVisible(getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TWXPaywallFragment);
        return super.onPrepareOptionsMenu(menu);
    }

    /** The settings, login and web view screens, built in code. */
    public static class Screen extends TWXBaseFragment {
        /**
         * Type 5 builds a web view, 0 the settings form, and any other value the login form.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            Activity activity = requireActivity();
            // A missing type reads as 0, the settings screen.
            int type = requireArguments().getInt(TWXAppIntentExtra.TWX_PAYWALL_TYPE);
            if (type == WEBVIEW) {
                WebView webView = new WebView(context);
                // The url comes from the intent's extras or from the bundle given to
                // switchFragment.
                webView.loadUrl(requireArguments().getString("url.webview"));
                return webView;
            }
            LinearLayout form = new LinearLayout(context);
            form.setOrientation(LinearLayout.VERTICAL);
            // 16 dp in pixels, for example 48 at density 3.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            form.setPadding(padding, padding, padding, padding);
            if (type == SETTINGS) {
                // switcher is set in onAttach, which runs before this.
                switcher.updateTitle(getString(R.string.settings_title));
                CheckBox allowAnalytics = new CheckBox(context);
                allowAnalytics.setText(R.string.settings_allow_analytics);
                allowAnalytics.setChecked(TWXPreferences.sendAnalyticsData(context));
                allowAnalytics.setOnCheckedChangeListener((view, allowed) -> {
                    // The choice is stored under the key TWXPreferences reads, and the analytics
                    // service is told at once as well.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TWXPreferences.ALLOW_ANALYTICS, allowed).apply();
                    TWXAnalyticsService.getInstance(context).setAnalyticsCollectionEnabled(allowed);
                });
                form.addView(allowAnalytics);
                return form;
            }
            // LOGIN: the user name and password go to the sign-in as query parameters
            switcher.updateTitle(getString(R.string.login_sign_in));
            EditText username = new EditText(context);
            username.setHint(R.string.login_username);
            username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            EditText password = new EditText(context);
            password.setHint(R.string.login_password);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            TextView error = new TextView(context);
            error.setTextColor(Color.rgb(0xB0, 0x00, 0x20));
            Button signIn = new Button(context);
            signIn.setText(R.string.login_sign_in);
            signIn.setOnClickListener(view -> {
                // Clears the message of an earlier failed attempt.
                error.setText(null);
                // A Uri with only a query; appendQueryParameter encodes both values.
                Uri uri = new Uri.Builder()
                        .appendQueryParameter("username", username.getText().toString())
                        .appendQueryParameter("password", password.getText().toString())
                        .build();
                // project and collection come from the arguments through TWXBaseFragment.onAttach.
                LoginCalls.signIn(activity, project, collection, uri, new TWXRetroCallback<Object>() {
                    @Override
                    public void onResponse(int statusCode, Object body) {
                        // Any call that reaches onResponse finishes the dialog with the login
                        // result.
                        TWXActivityKit.finishWithMessage(LOGIN, activity);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failure without a message leaves the error line empty.
                        error.setText(t.getMessage());
                    }
                });
            });
            // The order here is the order on screen.
            for (View view : new View[]{username, password, error, signIn}) {
                form.addView(view);
            }
            return form;
        }
    }
}
