/*
 * Drives the app's entry screen as a three-page FlipView: page 0 welcomes, page 1 offers sign-in,
 * sign-up, social and guest choices, and page 2 holds the sign-up form. The buttons only flip
 * pages or start other screens and request classes. The only state they leave behind is the social
 * id and provider that a Facebook or Twitter fill-in stores, and these later decide which
 * registration request the sign-up button sends. Back from page 2 returns to page 1 instead of
 * leaving.
 */
package com.lorritra.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.Webservice.RegisterAPI;
import com.lorritra.edu.Webservice.SocialCheck;
import com.lorritra.edu.Webservice.SocialLoginAPI;
import com.lorritra.edu.Webservice.SocialRegisterAPI;
import com.dd.processbutton.iml.ActionProcessButton;

import se.emilsjolander.flipview.FlipView;
import socialsignin.SocialSignIn;

/**
 * The way in: a welcome page on the first launch (extra page ""), then sign in, create an account,
 * social sign-in or browsing as a guest. Extra page "logout" starts at those choices.
 */
public class StartupActivity extends AppCompatActivity {

    /**
     * Pages are addressed by index (0 welcome, 1 choices, 2 sign-up form), and every listener and
     * onBackPressed rely on this order.
     */
    FlipView flip;
    ScrollView register_root;
    ActionProcessButton register_btn;
    EditText first_name, last_name, user_name, email, password;
    // set when the sign-up form was filled in from a social account
    String social_id, social_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_screen);

        flip = (FlipView) findViewById(R.id.startup_flip);
        register_root = (ScrollView) findViewById(R.id.register_root);
        register_btn = (ActionProcessButton) findViewById(R.id.register_btn);
        first_name = (EditText) findViewById(R.id.register_first_name);
        last_name = (EditText) findViewById(R.id.register_last_name);
        user_name = (EditText) findViewById(R.id.register_username);
        email = (EditText) findViewById(R.id.register_email);
        password = (EditText) findViewById(R.id.register_password);

        // setStatusBarColor exists only from Lollipop, so older devices keep the default status
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        // Any page value other than "logout" in any letter case opens the welcome page, including
        // a missing extra; calling equalsIgnoreCase on the literal means a null extra gives false
        // instead of throwing.
        if ("logout".equalsIgnoreCase(getIntent().getStringExtra("page"))) {
            flip.flipTo(1);
        } else {
            flip.flipTo(0);
        }

        findViewById(R.id.startup_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flip.flipTo(1);
            }
        });

        findViewById(R.id.startup_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(StartupActivity.this, SigninActivity.class);
                in.putExtra("from_page", "startup");
                startActivity(in);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        findViewById(R.id.startup_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flip.flipTo(2);
            }
        });

        findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flip.flipTo(1);
            }
        });

        findViewById(R.id.startup_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(StartupActivity.this, HomeActivity.class);
                // CLEAR_TASK with NEW_TASK starts home in a fresh task with this screen removed,
                // so back from home leaves the app instead of returning here.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                finish();
            }
        });

        // Google: the server finds or makes the user and signs them in
        findViewById(R.id.startup_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialSignIn.signIn(StartupActivity.this, "google", new SocialSignIn.Callback() {
                    @Override
                    public void onSignedIn(SocialSignIn.Account account) {
                        // Google passes first and last name as separate values, whereas
                        // continueWith joins them into one string for SocialLoginAPI.
                        new SocialCheck(StartupActivity.this, account.id, account.email, account.firstName,
                                account.lastName, "google", "", flip);
                    }
                });
            }
        });

        // Facebook or Twitter: signs in a user who signed up with that provider
        findViewById(R.id.startup_facebook).setOnClickListener(continueWith("facebook"));
        findViewById(R.id.startup_twitter).setOnClickListener(continueWith("twitter"));

        // Facebook or Twitter on the sign-up form: fills in the names and email; the user picks a username and password
        findViewById(R.id.register_facebook).setOnClickListener(fill("facebook"));
        findViewById(R.id.register_twitter).setOnClickListener(fill("twitter"));

        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String f_name = first_name.getText().toString().trim();
                String l_name = last_name.getText().toString().trim();
                String u_name = user_name.getText().toString().trim();
                String mail = email.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces stay part of it,
                // while the other four fields are trimmed.
                String pwd = password.getText().toString();

                // Every field is required; any empty one shows a single message and nothing is
                // sent.
                if (f_name.isEmpty() || l_name.isEmpty() || u_name.isEmpty() || mail.isEmpty() || pwd.isEmpty()) {
                    Util.showMessage(register_root, getResources().getString(R.string.err_pls_enter_all));
                    return;
                }
                register_btn.setMode(ActionProcessButton.Mode.ENDLESS);
                // The button switches to its endless progress mode and is disabled, so further
                // taps can't start another request.
                register_btn.setEnabled(false);
                // Twitter ids are converted with Long.valueOf, which needs social_id to be a
                // number string such as "12345"; other providers pass the id as text, and with no
                // social id a plain registration is sent.
                if ("twitter".equals(social_type)) {
                    new SocialRegisterAPI(StartupActivity.this, f_name, l_name, u_name, mail, pwd, register_btn,
                            Long.valueOf(social_id), social_type, register_root);
                } else if (social_id != null) {
                    new SocialRegisterAPI(StartupActivity.this, f_name, l_name, u_name, mail, pwd, register_btn,
                            social_id, social_type, register_root);
                } else {
                    new RegisterAPI(StartupActivity.this, f_name, l_name, u_name, mail, pwd, register_btn, register_root);
                }
            }
        });
    }

    /**
     * Builds a listener that signs in with the given provider and passes the account to
     * SocialLoginAPI, joining the names with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz".
     */
    private View.OnClickListener continueWith(final String provider) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialSignIn.signIn(StartupActivity.this, provider, new SocialSignIn.Callback() {
                    @Override
                    public void onSignedIn(SocialSignIn.Account account) {
                        new SocialLoginAPI(StartupActivity.this, account.email, account.id,
                                account.firstName + " " + account.lastName, provider, flip);
                    }
                });
            }
        };
    }

    /**
     * Builds a listener that copies the provider account's names and email into the form and
     * records its id and provider; nothing here clears them, so later sign-up taps keep using the
     * social registration until the activity is recreated.
     */
    private View.OnClickListener fill(final String provider) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialSignIn.signIn(StartupActivity.this, provider, new SocialSignIn.Callback() {
                    @Override
                    public void onSignedIn(SocialSignIn.Account account) {
                        first_name.setText(account.firstName);
                        last_name.setText(account.lastName);
                        email.setText(account.email);
                        social_id = account.id;
                        social_type = provider;
                    }
                });
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Only page 2 steps back to the choices; pages 0 and 1 leave the activity as usual.
        if (flip.getCurrentPage() == 2) {
            flip.flipTo(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From Nougat the base context is wrapped with the language saved in preferences so
        // resources load in that language; older versions get the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue()));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
