/*
 * Shows the signed-in user's profile and lets them edit it. It loads name, username, email,
 * picture and two notification flags from the server, and lets the user save those fields, change
 * password or email, pick a new picture, or delete the account. onCreate binds and themes the
 * views, starts the profile load and wires one click handler per action; each handler validates
 * input and calls an APICall method, which runs a Common_API request and updates views and
 * SharedPreferences from the JSON reply. A new picture goes from camera or gallery to
 * onActivityResult, then the cropper, then apicallToUpload, with mImageCaptureUri carrying the
 * chosen image between steps and kept across recreation. isSocialUser, set by the profile load,
 * decides whether password inputs are shown.
 */
package com.lorritra.edu.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.CircleTransform;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.Utils.volley_fileupload.MultipartRequest;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.fragments.FragmentDrawer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views found in onCreate plus state shared between handlers and callbacks. Every
 * network method assigns a new ProgressDialog to pb, so later callbacks act on whichever dialog
 * was created last. The two Dialog fields let callbacks dismiss the dialog that started them.
 */
public class ViewProfileActivity extends AppCompatActivity {
    /**
     * Shared preferences from App; read for user_id and written for userName, IMAGE_URL and the
     * session keys.
     */
    SharedPreferences prefs;
    ScrollView scrollView;
    ImageView profile_img;
    TextView no_btn,save_btn, update_img_btn, head0, head2, head3, head4, head5, head6,head7,remove_btn,change_pwd_btn,change_email;
    EditText fname,lname, uname,password,email_id;
    TextView email;
    CheckBox spl_promotion_chk, announcements_chk;
    RelativeLayout root,action_bar_layout;
    Typeface openSans;
    private Toolbar mToolbar;
    Button del_acc;
    /**
     * Set from social_type in the profile reply, where 0 gives false. It stays false until that
     * reply is handled, so an email dialog opened earlier shows the password field.
     */
    boolean isSocialUser;
    /**
     * Copied from the email dialog's inputs when change_email is tapped, then passed to
     * APICallchangeEmail.
     */
    String edited_email,pwd;
    EditText passwordEditText,newPasswordEditText,retypePassword;
    AlertDialog.Builder builder;
    LinearLayout change_pwd_layout;
    /**
     * Each network method replaces this with a new ProgressDialog before its request; the loader
     * listeners and response handlers show and dismiss whatever pb then refers to.
     */
    ProgressDialog pb;
    MaterialProgressBar image_loading_progress, profile_loading_progress;
    /**
     * Holds the email dialog from the most recent tap, so a successful APICallchangeEmail can
     * dismiss it; each tap on emailTextView builds a new one.
     */
    Dialog change_email_dialog;
    ScrollView signup_layout;
    RequestQueue queue;
    Dialog del_acc_dialog;
    public boolean isInternetPresent;
    int rotate = 0;
    TextView emailTextView;
    BitmapFactory.Options btmapOptions;
    Bitmap photo;
    /**
     * Filled in onCreate with the camera and gallery labels. Order matters: the chooser treats
     * position 0 as camera and any other position as gallery.
     */
    String[] items = {};
    ArrayAdapter<String> adapter;
    private static final int SELECT_PICTURE = 0;
    /**
     * Activity request code that onActivityResult matches to send the camera photo to the cropper.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    /**
     * Request code for the gallery picker. It has the same value as REQUEST_CODE_READ_PERMISSION,
     * but the two are checked in different callbacks, onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int PICK_FROM_FILE = 3;
    private static final int REQUEST_CAMERA = 1;
    private Uri mImageCaptureUri;
    /**
     * Permission request code for READ_EXTERNAL_STORAGE, matched in onRequestPermissionsResult to
     * open the gallery picker.
     */
    int REQUEST_CODE_READ_PERMISSION = 3;
    /**
     * Permission request code for the camera prompt; a grant under this code opens the camera from
     * onRequestPermissionsResult.
     */
    int MY_REQUEST_CODE_CAM = 23;


    /**
     * Setup runs in a fixed order: layout and toolbar, theme colors and fonts, then the profile
     * request, then the click handlers. The request's reply is applied later in its callback, not
     * within this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_profile);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar and status bar colors come from Constants at run time rather than from the
        // layout.
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        mToolbar.setNavigationIcon(R.drawable.btn_back);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition right after finish applies the enter/exit pair to this
                // close, the same pair onBackPressed uses.
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // An empty VM policy lets the camera intent receive a file:// output Uri
        StrictMode.VmPolicy.Builder builderMode = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builderMode.build());

        // Labels for the picture chooser, index 0 camera and index 1 gallery. They must be
        // assigned before the adapter below is built.
        items = new String[]{getResources().getString(R.string.msg_from_cam), getResources().getString(R.string.msg_from_gallery)};

        openSans = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // The preferences are taken once here; every later read and write in this class goes
        // through this object.
        prefs = App.preference().getPreferences();
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }


        // ArrayAdapter keeps the array it was built with. Building it before items is replaced
        // would leave the chooser holding the empty initial array.
        adapter = new ArrayAdapter<String>(ViewProfileActivity.this, android.R.layout.select_dialog_item, items);
        builder = new AlertDialog.Builder(ViewProfileActivity.this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        del_acc = (Button) findViewById(R.id.del_acc_btn);
        // The cast requires the button's background to be a GradientDrawable, otherwise a
        // ClassCastException is thrown. setColor recolors that shape, and every rounded button on
        // this screen uses the same pattern.
        GradientDrawable del_accGradient = (GradientDrawable) del_acc.getBackground();
        del_accGradient.setColor(Constants.ALTERNATE_COLOR);
        update_img_btn = (TextView) findViewById(R.id.update_img);
        GradientDrawable gradientDrawable = (GradientDrawable) update_img_btn.getBackground();
        gradientDrawable.setColor(Constants.ALTERNATE_COLOR);
        profile_img = (ImageView) findViewById(R.id.profile_img);
        head0 = (TextView) findViewById(R.id.head0);
        head3 = (TextView) findViewById(R.id.head3);
        head2 = (TextView) findViewById(R.id.head2);
        head5 = (TextView) findViewById(R.id.head5);


        head7 = (TextView) findViewById(R.id.head7);
        head6 = (TextView) findViewById(R.id.head6);

        // Password-change button, themed like the others; the profile reply hides it for social
        // accounts.
        change_pwd_btn = (TextView) findViewById(R.id.change_pwd_btn);
        GradientDrawable change_pwd_btnGradient = (GradientDrawable) change_pwd_btn.getBackground();
        change_pwd_btnGradient.setColor(Constants.ALTERNATE_COLOR);

        save_btn = (TextView) findViewById(R.id.save_btn);
        GradientDrawable saveGradient = (GradientDrawable) save_btn.getBackground();
        saveGradient.setColor(Constants.ALTERNATE_COLOR);
        fname = (EditText) findViewById(R.id.fname);
        lname = (EditText) findViewById(R.id.lname);
        uname = (EditText) findViewById(R.id.uname);
        emailTextView = (TextView) findViewById(R.id.emailTextView);
        head4 = (TextView) findViewById(R.id.head4);

        // The two flags are set by the profile reply and sent as "1"/"0" by the save button.
        announcements_chk = (CheckBox) findViewById(R.id.announcement_chk);
        spl_promotion_chk = (CheckBox) findViewById(R.id.spl_promotion_chk);

        passwordEditText = (EditText) findViewById(R.id.password);
        newPasswordEditText = (EditText) findViewById(R.id.new_password);
        retypePassword = (EditText) findViewById(R.id.re_type_password);

        root = (RelativeLayout) findViewById(R.id.root_layout);
        change_pwd_layout = (LinearLayout) findViewById(R.id.acc_layout);

        // head7 shows the current app language, read once when the screen is created; head6 opens
        // LanguageActivity to change it.
        head7.setText(App.getPreferences().getAppLang().getFormatted());

        image_loading_progress = (MaterialProgressBar) findViewById(R.id.image_loading_progress);

        // Lollipop and later tint the spinner through a tint list. Older versions color its
        // drawable with a filter, and skip that when there is no drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            image_loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (image_loading_progress.getIndeterminateDrawable() != null)
                image_loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        profile_loading_progress = (MaterialProgressBar) findViewById(R.id.profile_loading_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            profile_loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (profile_loading_progress.getIndeterminateDrawable() != null)
                profile_loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        head0.setTypeface(openSans);
        head3.setTypeface(openSans);
        head2.setTypeface(openSans);
        head5.setTypeface(openSans);
        head4.setTypeface(openSans);
        update_img_btn.setTypeface(openSans);
        change_pwd_btn.setTypeface(openSans);
        save_btn.setTypeface(openSans);
        del_acc.setTypeface(openSans);
        fname.setTypeface(openSans);
        lname.setTypeface(openSans);
        uname.setTypeface(openSans);
        emailTextView.setTypeface(openSans);
        announcements_chk.setTypeface(openSans);
        spl_promotion_chk.setTypeface(openSans);
        passwordEditText.setTypeface(openSans);
        newPasswordEditText.setTypeface(openSans);
        retypePassword.setTypeface(openSans);

        // Tints the placeholder with the light theme color; the Picasso success callbacks clear
        // this filter so the loaded photo shows untinted.
        profile_img.setColorFilter(Constants.THEME_VALUE_LIGHT);
        // Starts the profile load; its reply fills the text fields, picture, checkboxes and
        // isSocialUser.
        APICallgetProfileInformation();

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is read as typed, without trimming, so a field holding only spaces counts
                // as filled.
                String first_name = fname.getText().toString();
                String last_name = lname.getText().toString();
                String user_name = uname.getText().toString();
                String announcements;
                // Checkbox states are sent as the strings "1" and "0", the same encoding the
                // profile reply uses for these flags.
                if (announcements_chk.isChecked()) {
                    announcements = "1";
                } else announcements = "0";

                String spl_promotion;
                if (spl_promotion_chk.isChecked()) {
                    spl_promotion = "1";
                } else spl_promotion = "0";


                // Checks run in order and stop at the first empty field, so one error shows per
                // tap. The request is made only when all three fields are non-empty.
                if(first_name.isEmpty()) {
                    fname.setError(getResources().getString(R.string.err_msg_first_name));
                }  else if (last_name.isEmpty()) {
                    lname.setError(getResources().getString(R.string.err_msg_last_name));

                }  else if (user_name.isEmpty()) {
                    uname.setError(getResources().getString(R.string.err_msg_usre_name));

                }

                else  {
                    APICallupdateProfileInformation(first_name, last_name, user_name, announcements, spl_promotion);
                }

            }
        });

        head6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ViewProfileActivity.this, LanguageActivity.class));
            }
        });

        change_pwd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are passed to the request exactly as typed, untrimmed.
                String pwd = passwordEditText.getText().toString();
                String new_pwd = newPasswordEditText.getText().toString();
                String re_pwd = retypePassword.getText().toString();

                // Any blank field shows one shared message on root rather than an error on the
                // field itself.
                if (passwordEditText.getText().toString().isEmpty()) {
                    Util.showMessage(root, getResources().getString(R.string.err_no_blank));
                } else if (newPasswordEditText.getText().toString().isEmpty()) {
                    Util.showMessage(root, getResources().getString(R.string.err_no_blank));
                } else if (retypePassword.getText().toString().isEmpty()) {
                    Util.showMessage(root, getResources().getString(R.string.err_no_blank));
                } else if (!new_pwd.equals(re_pwd)) {
                    // The mismatch check runs before the length check, so the length rule only
                    // sees two equal strings.
                    Util.showMessage(root, getResources().getString(R.string.err_msg_confrom_password_mismatch));
                }
               else if (newPasswordEditText.getText().length() > 0 && newPasswordEditText.getText().length() < 6 || newPasswordEditText.getText().length() > 12) {
                    newPasswordEditText.setError(getResources().getString(R.string.err_pwd_length));
                } else if (retypePassword.getText().length() > 0 && retypePassword.getText().length() < 6 || retypePassword.getText().length() > 12) {
                    retypePassword.setError(getResources().getString(R.string.err_pwd_length));
                } else {
                    // Sends the current password, the new one and its retype together; the server
                    // reply decides success, and its error list is shown on a server error.
                    APICallchangePassword(pwd, new_pwd, re_pwd);
                }
            }
        });

        del_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new full-screen translucent dialog and points del_acc_dialog
                // at it, so the inner handlers dismiss this instance.
                del_acc_dialog = new Dialog(ViewProfileActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                del_acc_dialog.setContentView(R.layout.del_acc_dialog);

                Window window = del_acc_dialog.getWindow();
                // The animation style, full-screen size and centered gravity are set on the dialog
                // window before it is shown.
                window.getAttributes().windowAnimations = R.style. PauseDialogAnimation;
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);



                // dimAmount only takes effect with FLAG_DIM_BEHIND, which the next line adds; 0.7
                // darkens the screen behind the dialog strongly.
                del_acc_dialog.getWindow().getAttributes().dimAmount = 0.7f;
                del_acc_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                remove_btn = (TextView) del_acc_dialog.findViewById(R.id.remove_btn);
                GradientDrawable remove_btnGradient = (GradientDrawable) remove_btn.getBackground();
                remove_btnGradient.setColor(Constants.ALTERNATE_COLOR);
                no_btn = (TextView) del_acc_dialog.findViewById(R.id.no_btn);
                GradientDrawable no_btnGradient = (GradientDrawable) no_btn.getBackground();
                no_btnGradient.setColor(Constants.ALTERNATE_COLOR);



                TextView action_bar_txt = (TextView) del_acc_dialog.findViewById(R.id.action_bar_txt);
                TextView txt1 = (TextView) del_acc_dialog.findViewById(R.id.txt1);
                TextView txt2 = (TextView) del_acc_dialog.findViewById(R.id.txt2);
                ImageView close_btn = (ImageView) del_acc_dialog.findViewById(R.id.close_btn);
                RelativeLayout upper_layout = (RelativeLayout) del_acc_dialog.findViewById(R.id.upper_layout);
                upper_layout.setBackgroundColor(Constants.THEME_VALUE);
                // The confirm dialog closes before the request starts, so only the progress dialog
                // is visible while deletion runs.
                remove_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        del_acc_dialog.dismiss();
                        APICalldeleteAccount();
                    }
                });
                // The close icon and the no button both only dismiss; no request is made.
                close_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        del_acc_dialog.dismiss();
                    }
                });
                no_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        del_acc_dialog.dismiss();
                    }
                });
                remove_btn.setTypeface(openSans);
                action_bar_txt.setTypeface(openSans);
                txt1.setTypeface(openSans);
                txt2.setTypeface(openSans);

                del_acc_dialog.show();
            }
        });

        emailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Like the delete dialog, this one is rebuilt on every tap and its fields rebound,
                // so email_id, password and change_email refer to the latest dialog's views.
                change_email_dialog =  new Dialog(ViewProfileActivity.this,android.R.style.Theme_Translucent_NoTitleBar);

                change_email_dialog.setContentView(R.layout.email_change_dialog);
                Window window = change_email_dialog.getWindow();
                window.getAttributes().windowAnimations = R.style. PauseDialogAnimation;
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                change_email_dialog.getWindow().getAttributes().dimAmount = 0.7f;
                change_email_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                email_id = (EditText) change_email_dialog.findViewById(R.id.email_id);
                password = (EditText) change_email_dialog.findViewById(R.id.password);
                change_email = (TextView) change_email_dialog.findViewById(R.id.change_email);
                GradientDrawable change_emailGradient = (GradientDrawable) change_email.getBackground();
                change_emailGradient.setColor(Constants.ALTERNATE_COLOR);

                ImageView close_btn = (ImageView) change_email_dialog.findViewById(R.id.close_btn);
                signup_layout = (ScrollView) change_email_dialog.findViewById(R.id.signup_layout);
                // Installed on the activity's own scroll view, not on the dialog's, each time the
                // dialog opens. A touch hides the keyboard using email_id's window token, and
                // returning false lets the scroll view still handle the touch.
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        InputMethodManager imm;
                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(email_id.getWindowToken(), 0);
                        return false;
                    }
                });
                action_bar_layout = (RelativeLayout) change_email_dialog.findViewById(R.id.upper_layout);

                action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
                // "Email" is the placeholder the profile load shows for a social account without
                // an email. It is treated as empty (case ignored), so the input starts blank.
                String original_email =  emailTextView.getText().toString();
                if(!original_email.equalsIgnoreCase("Email")) {
                    email_id.setText(original_email);
                } else {
                    email_id.setText("");
                }

                // Social accounts are not asked for a password; the field is hidden and skipped in
                // the checks below.
                if(isSocialUser) {
                    password.setVisibility(View.GONE);
                }

                else {
                    password.setVisibility(View.VISIBLE);
                }

                // Validation happens on tap; the dialog stays open until the request succeeds.
                change_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values are captured at tap time into fields before validation and the
                        // request.
                        edited_email = email_id.getText().toString();
                        pwd = password.getText().toString();

                        // Social accounts need only a non-empty email and send an empty password
                        // string. Other accounts must fill both fields, with the email checked
                        // first.
                        if (isSocialUser) {

                            if (email_id.getText().toString().length() == 0) {
                                email_id.setError(getResources().getString(R.string.err_msg_email_value));
                            }
                            else {
                                APICallchangeEmail(edited_email,"");
                            }
                        } else {
                            if (email_id.getText().toString().length() == 0) {
                                email_id.setError(getResources().getString(R.string.err_msg_email_value));
                            }

                            else if (password.getText().toString().length() == 0) {
                                password.setError(getResources().getString(R.string.err_msg_password));
                            }
                            else {
                                APICallchangeEmail(edited_email,pwd);
                            }
                        }
                    }
                });
                // The close icon only dismisses; a successful change also dismisses this dialog
                // through change_email_dialog.
                change_email_dialog.show();

                        close_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                change_email_dialog.dismiss();
                            }
                        });
            }
        });

        // Shows the two-item chooser from the shared builder and adapter. setAdapter replaces the
        // previous listener, and create() returns a new dialog for each tap.
        update_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Position 0 is the camera; any other position goes to the gallery.
                        if (item == 0) {
                            // From Lollipop on, the CAMERA permission is checked first; before
                            // that, the camera opens directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (ContextCompat.checkSelfPermission(ViewProfileActivity.this,
                                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    // Asks for CAMERA and WRITE_EXTERNAL_STORAGE together. The
                                    // answer arrives in onRequestPermissionsResult under
                                    // MY_REQUEST_CODE_CAM, which opens the camera there, so this
                                    // tap ends here.
                                    ActivityCompat.requestPermissions(ViewProfileActivity.this,
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            MY_REQUEST_CODE_CAM);
                                } else {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Each shot gets a new file, tmp_avatar_ plus the current
                                    // milliseconds plus .jpg, at the root of external storage. The
                                    // camera writes there, and onActivityResult passes this same
                                    // Uri to the cropper.
                                    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                            "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                    try {
                                        // The photo is later read from mImageCaptureUri, not from
                                        // the result intent, so onActivityResult depends only on
                                        // the output file.
                                        intent.putExtra("return-data", true);
                                        startActivityForResult(intent, PICK_FROM_CAMERA);

                                    } catch (ActivityNotFoundException e) {
                                        // If no app handles ACTION_IMAGE_CAPTURE, the exception is
                                        // logged and nothing else happens.
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Before Lollipop the same capture intent starts at once with a
                                // new timestamped file; this path catches any Exception.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                        "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                try {
                                    intent.putExtra("return-data", true);
                                    startActivityForResult(intent, PICK_FROM_CAMERA);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Gallery selection checks its own read permission before opening the
                            // picker.
                            startGalleryIntent();
                        }
                    }


                });

                // A new dialog is created from the shared builder for this tap only.
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


    }

    /**
     * Sends each returned result to its next step. A camera photo or picked image goes to the
     * cropper, and the cropped result is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, so a cancelled crop uploads nothing and
        // mImageCaptureUri keeps its last value.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                // The crop is square (1:1) with guidelines, and the result is held between 500x500
                // and 1000x1000 pixels. The cropper returns under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(mImageCaptureUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .setMinCropResultSize(500,500)
                        .setMaxCropResultSize(1000,1000)
                        .start(ViewProfileActivity.this);

                break;

            case PICK_FROM_FILE:
                // A gallery result without a data Uri is skipped. Otherwise that Uri replaces
                // mImageCaptureUri and goes through the same crop setup as the camera.
                if(data.getData()!=null) {
                    mImageCaptureUri = data.getData();
                    CropImage.activity(mImageCaptureUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(1, 1)
                            .setMinCropResultSize(500,500)
                            .setMaxCropResultSize(1000,1000)
                            .start(ViewProfileActivity.this);
                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The cropped image's Uri is handed to apicallToUpload, which prepares and sends
                // the file.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                apicallToUpload(resultUri);
        }
    }

    /**
     * Loads the profile through Common_API and applies it to the views; onCreate calls it once.
     */
    public void APICallgetProfileInformation() {
        // The request is named by the action "GET_PROFILE" plus the stored user id, which defaults
        // to an empty string when none is saved.
        Common_API api = new Common_API("GET_PROFILE", prefs.getString("user_id", ""));
        // The loader callbacks show the profile spinner while the request runs and hide it when it
        // stops.
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                profile_loading_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                profile_loading_progress.setVisibility(View.GONE);
            }
        });
        // root is given to Common_API as the view for its own messages.
        api.setSnackBarRoot(root);
        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("get profile response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a status of "true" (any case) updates the screen; any other status
                    // leaves the views unchanged and shows no message.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        String result = jsonObject.getString("result");
                        // result arrives as a string holding JSON, so it is parsed a second time
                        // into obj.
                        JSONObject obj = new JSONObject(result);

                        // getString throws JSONException for a missing key, and the catch below
                        // only logs it. A reply missing any of these keys therefore updates none
                        // of the views.
                        String first_name = obj.getString("first_name");
                        String last_name = obj.getString("last_name");
                        String user_name = obj.getString("username");
                        String email = obj.getString("email");
                        String user_image = obj.getString("user_image");

                        // social_type 0 marks a password account: the password section is shown
                        // and the email can be tapped. Any other value marks a social account: the
                        // password section is hidden, and the email can be tapped only when empty,
                        // where it shows "Email".
                        if (obj.getInt("social_type") == 0) {
                            isSocialUser = false;
                            head2.setVisibility(View.VISIBLE);
                            change_pwd_layout.setVisibility(View.VISIBLE);
                            change_pwd_btn.setVisibility(View.VISIBLE);
                            emailTextView.setClickable(true);
                            emailTextView.setText(email);

                        } else {
                            isSocialUser = true;
                            head2.setVisibility(View.GONE);
                            change_pwd_layout.setVisibility(View.GONE);
                            change_pwd_btn.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(email)) {
                                emailTextView.setText("Email");
                                emailTextView.setClickable(true);
                            } else {
                                emailTextView.setClickable(false);
                                emailTextView.setText(email);
                            }
                        }
                        fname.setText(first_name);
                        lname.setText(last_name);
                        uname.setText(user_name);
                        // Picasso fits and center-crops the image into profile_img, then applies
                        // CircleTransform; both callbacks hide the image spinner.
                        App.getPicasso().load(user_image).fit().centerCrop().transform(new CircleTransform()).into(profile_img, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Removing the placeholder tint lets the real photo show in its
                                // own colors.
                                profile_img.setColorFilter(null);
                                image_loading_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                image_loading_progress.setVisibility(View.GONE);
                            }
                        });

                        // notification_settings is another nested JSON string; each flag checks
                        // its box only when it equals "1" (any case).
                        String noti_settings = obj.getString("notification_settings");
                        JSONObject settings = new JSONObject(noti_settings);
                        String announcement = settings.getString("announcement");
                        String spl_promotion = settings.getString("spl_promotion");
                        // Because for_all is read with getString, a reply without that key throws
                        // here and leaves both checkboxes as they were.
                        settings.getString("for_all");

                        if (announcement.equalsIgnoreCase("1")) {
                            announcements_chk.setChecked(true);
                        } else {
                            announcements_chk.setChecked(false);
                        }

                        if (spl_promotion.equalsIgnoreCase("1")) {
                            spl_promotion_chk.setChecked(true);
                        } else {
                            spl_promotion_chk.setChecked(false);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            // Any request error shows the generic retry message on root.
            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Loads the profile through AsyncHttpClient from Constants.GET_PROFILE_INFO, toggling the
     * spinner itself rather than through a loader listener. Unlike APICallgetProfileInformation,
     * it sets neither isSocialUser nor the email view's clickability.
     */
    public void getProfileInformationAPI() {
        profile_loading_progress.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // 5 * 60 * 1000 = 300000 ms, a five-minute timeout.
        client.setTimeout(5 * 60 * 1000);
        RequestParams params = new RequestParams();
        params.put("user_id", prefs.getString("user_id", ""));
        client.get(Constants.GET_PROFILE_INFO, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response bytes are decoded with the platform default charset.
                String response = new String(responseBody);
                profile_loading_progress.setVisibility(View.GONE);
                AppLog.d("get profile response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        String result = jsonObject.getString("result");
                        JSONObject obj = new JSONObject(result);

                        String first_name = obj.getString("first_name");
                        String last_name = obj.getString("last_name");
                        String user_name = obj.getString("username");
                        String email = obj.getString("email");
                        String user_image = obj.getString("user_image");

                        // This branch toggles only head2 and the password layout, and the email
                        // text is set the same way for every account type.
                        if (obj.getInt("social_type") == 0) {
                            head2.setVisibility(View.VISIBLE);
                            change_pwd_layout.setVisibility(View.VISIBLE);
                        } else {

                            head2.setVisibility(View.GONE);
                            change_pwd_layout.setVisibility(View.GONE);
                        }
                        fname.setText(first_name);
                        lname.setText(last_name);
                        uname.setText(user_name);
                        emailTextView.setText(email);
                        App.getPicasso().load(user_image).fit().centerCrop().transform(new CircleTransform()).into(profile_img, new Callback() {
                            @Override
                            public void onSuccess() {
                                profile_img.setColorFilter(null);
                                image_loading_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                image_loading_progress.setVisibility(View.GONE);
                            }
                        });

                        String noti_settings = obj.getString("notification_settings");
                        JSONObject settings = new JSONObject(noti_settings);
                        String announcement = settings.getString("announcement");
                        String spl_promotion = settings.getString("spl_promotion");
                        settings.getString("for_all");

                        if (announcement.equalsIgnoreCase("1")) {
                            announcements_chk.setChecked(true);
                        } else {
                            announcements_chk.setChecked(false);
                        }

                        if (spl_promotion.equalsIgnoreCase("1")) {
                            spl_promotion_chk.setChecked(true);
                        } else {
                            spl_promotion_chk.setChecked(false);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the body is logged, then the generic message is shown and the spinner
                // hidden.
                String response = new String(responseBody);
                AppLog.d("get profile", "onFailure" + response);
                Util.showMessage(root, getResources().getString(R.string.pls_try));
                profile_loading_progress.setVisibility(View.GONE);

            }


        });
    }

    /**
     * Saves the names, username and two flags with a POST through Common_API. On success, the
     * stored display name and the drawer label are updated.
     */
    public void APICallupdateProfileInformation(final String first_name, final String last_name, final String user_name, String announcements, String spl_promotion) {
        pb = new ProgressDialog(this);
        pb.setMessage(getResources().getString(R.string.msg_updating));
        // Arguments after the action name are in this order: user id, first name, last name,
        // username, announcement flag, promotion flag.
        Common_API api = new Common_API("UPDATE_PROFILE", prefs.getString("user_id", ""), first_name, last_name, user_name, announcements, spl_promotion);
        api.setSnackBarRoot(root);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                pb.show();
            }

            @Override
            public void onStopTransmission() {
                pb.dismiss();
            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("up profile response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "true" status changes the stored name; any other status is ignored
                    // without a message.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        jsonObject.getString("result");
                        Util.showMessage(root, getResources().getString(R.string.msg_updated));
                        // userName is removed and committed, then written as first + " " + last
                        // and committed again. For example, "A" and "B" store "A B".
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.remove("userName");
                        edit.commit();
                        edit.putString("userName", first_name + " " + last_name);
                        edit.commit();
                        // login_signup is reached through the FragmentDrawer class, so the
                        // drawer's name label changes at once from this screen.
                        FragmentDrawer.login_signup.setText(prefs.getString("userName", ""));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * AsyncHttpClient version of the profile save. It posts named form fields to
     * Constants.UPDATE_PROFILE_INFO and handles success the same way.
     */
    public void updateProfileInformation(final String first_name, final String last_name, final String user_name, String announcements, String spl_promotion) {
        pb = new ProgressDialog(this);
        pb.setMessage(getResources().getString(R.string.msg_updating));
        pb.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5 * 60 * 1000);
        RequestParams params = new RequestParams();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("first_name", first_name);
        params.put("last_name", last_name);
        params.put("user_name", user_name);
        params.put("announcement", announcements);
        params.put("spl_promotion", spl_promotion);
        client.post(Constants.UPDATE_PROFILE_INFO, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pb.dismiss();
                String response = new String(responseBody);
                AppLog.d("up profile response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        jsonObject.getString("result");
                        Util.showMessage(root, getResources().getString(R.string.msg_updated));
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.remove("userName");
                        edit.commit();
                        edit.putString("userName", first_name + " " + last_name);
                        edit.commit();
                        FragmentDrawer.login_signup.setText(prefs.getString("userName", ""));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);
                pb.dismiss();
                AppLog.d("up profile", "onFailure" + response);
                Util.showMessage(root, getResources().getString(R.string.pls_try));

            }


        });
    }

    /**
     * Posts the password change through Common_API. On success the three inputs are cleared; on a
     * server error the reply's error list is shown.
     */
    public void APICallchangePassword(String password, String new_password, String re_type_password) {
        pb = new ProgressDialog(this);
        pb.setMessage(getResources().getString(R.string.msg_updating));
        Common_API api = new Common_API("CHANGE_PWD", prefs.getString("user_id", ""), password, new_password, re_type_password);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                pb.show();
            }

            @Override
            public void onStopTransmission() {
                pb.dismiss();
            }
        });
        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("change pwd response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A "true" status means the change was accepted; other statuses reach no
                    // branch here.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        jsonObject.getString("result");
                        Util.showMessage(root, getResources().getString(R.string.msg_pwd_changed));
                        // With all three inputs cleared, a repeated tap stops at the blank-field
                        // check instead of resending.
                        passwordEditText.setText("");
                        newPasswordEditText.setText("");
                        retypePassword.setText("");


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Only a ServerError that carries a response is parsed; other errors, such as a
            // missing connection, show nothing from this callback.
            @Override
            public void onError(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        // The body is decoded with the charset named in the response headers,
                        // falling back to utf-8.
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);

                        if (obj.getString("status").equalsIgnoreCase("false")) {

                            // errors is a JSON array of arrays, and the first string of each inner
                            // array is kept. For example, [["a"],["b"]] becomes a and b on two
                            // lines.
                            JSONArray array = new JSONArray(obj.getString("errors"));
                            String err = "";
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray another_arr = array.getJSONArray(i);
                                err += (i == 0 ? "" : "\n") + another_arr.getString(0);

                            }
                            Util.showMessage(root, err);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }


        });
    }

    /**
     * Deletes the account with a POST. On success the local session is cleared and the app
     * restarts at StartupActivity.
     */
    public void APICalldeleteAccount() {
        pb = new ProgressDialog(this);
        pb.setMessage(getResources().getString(R.string.msg_removing));
        Common_API api = new Common_API("DELETE_ACCOUNT", prefs.getString("user_id", ""));
        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                pb.show();
            }

            @Override
            public void onStopTransmission() {
                pb.dismiss();
            }
        });
        api.setSnackBarRoot(root);
        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("del acc response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The session is cleared only on a "true" status; otherwise the user stays on
                    // this screen.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        jsonObject.getString("result");
                        Util.showMessage(root, getResources().getString(R.string.account_deleted));
                        // Removes the session keys and commits, then blanks both access-token
                        // entries and commits again, so the next screen finds no user_id.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("notes");
                        editor.remove("user_id");
                        editor.remove("email");
                        editor.remove("userName");
                        editor.remove("IMAGE_URL");
                        editor.commit();

                        editor.putString("ACCESS_TOKEN", "");
                        editor.putString("ACCESS_TOKEN_SECRET", "");
                        editor.commit();

                        Intent in = new Intent(ViewProfileActivity.this, StartupActivity.class);
                        in.putExtra("page", "logout");
                        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
                        // cannot return to screens of the deleted account; page=logout is passed
                        // to StartupActivity.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * AsyncHttpClient version of the deletion. It posts user_id to Constants.DELETE_ACCOUNT and
     * clears the same keys on success.
     */
    public void deleteAccountAPI() {
        pb = new ProgressDialog(this);
        pb.setMessage(getResources().getString(R.string.msg_removing));
        pb.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5 * 60 * 1000);
        RequestParams params = new RequestParams();
        params.put("user_id", prefs.getString("user_id", ""));
        client.post(Constants.DELETE_ACCOUNT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pb.dismiss();
                String response = new String(responseBody);
                AppLog.d("del acc response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        jsonObject.getString("result");
                        Util.showMessage(root, getResources().getString(R.string.account_deleted));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("notes");
                        editor.remove("user_id");
                        editor.remove("email");
                        editor.remove("userName");
                        editor.remove("IMAGE_URL");
                        editor.commit();

                        editor.putString("ACCESS_TOKEN", "");
                        editor.putString("ACCESS_TOKEN_SECRET", "");
                        editor.commit();

                        Intent in = new Intent(ViewProfileActivity.this, StartupActivity.class);
                        in.putExtra("page", "logout");
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = new String(responseBody);
                pb.dismiss();
                AppLog.d("del acc", "onFailure" + response);
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }


        });
    }

    /**
     * Sends the new email and the password (empty for social accounts) with a POST. Success
     * updates emailTextView and closes the email dialog.
     */
    public void APICallchangeEmail(final String email_id, final String pwd) {
        pb = new ProgressDialog(this);
        pb.setMessage(getResources().getString(R.string.msg_updating));
        Common_API api = new Common_API("CHANGE_EMAIL", prefs.getString("user_id", ""), email_id, pwd);
        api.setRequestMethod(Request.Method.POST);
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                pb.show();
            }

            @Override
            public void onStopTransmission() {
                pb.dismiss();
            }
        });
        api.execute(this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("change email response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A "true" status is the only case that changes the shown email.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        jsonObject.getString("result");
                        Util.showMessage(root, getResources().getString(R.string.msg_updated));
                        emailTextView.setText(email_id);
                        // change_email_dialog refers to the dialog from the most recent tap, so
                        // that is the one closed here.
                        change_email_dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(VolleyError error) {
                // Same error-list parsing as the password change: each inner array's first string
                // goes on its own line.
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);

                        if (obj.getString("status").equalsIgnoreCase("false")) {

                            JSONArray array = new JSONArray(obj.getString("errors"));
                            String err = "";
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray another_arr = array.getJSONArray(i);
                                err += (i == 0 ? "" : "\n") + another_arr.getString(0);

                            }
                            Util.showMessage(root, err);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }


        });
    }

    /**
     * AsyncHttpClient version of the email change, posting user_id, email and password to
     * Constants.EDIT_EMAIL.
     */
    public void changeEmailAPI(String email_id, String pwd) {
        pb = new ProgressDialog(this);
        pb.setMessage(getResources().getString(R.string.msg_updating));
        pb.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5 * 60 * 1000);
        RequestParams params = new RequestParams();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("email", email_id);
        params.put("password", pwd);
        client.post(Constants.EDIT_EMAIL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pb.dismiss();
                String response = new String(responseBody);
                AppLog.d("change email response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        jsonObject.getString("result");
                        Util.showMessage(root, getResources().getString(R.string.msg_updated));
                        emailTextView.setText(email_id);
                        change_email_dialog.dismiss();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // This failure path parses the body directly as the error list, whatever the
                // status code.
                String response = new String(responseBody);
                pb.dismiss();
                AppLog.d("del acc", "onFailure" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equalsIgnoreCase("false")) {

                        JSONArray array = new JSONArray(obj.getString("errors"));
                        String err = "";
                        for (int i = 0; i < array.length(); i++) {
                            JSONArray another_arr = array.getJSONArray(i);
                            err += (i == 0 ? "" : "\n") + another_arr.getString(0);

                        }
                        Util.showMessage(root, err);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }


        });
    }

    /**
     * Saves the capture Uri because the activity can be destroyed and recreated while the camera
     * or picker is in front; without it the file location would be lost before onActivityResult.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("file_uri", mImageCaptureUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the Uri so that onActivityResult, which runs after recreation, can crop the
        // right file.
        mImageCaptureUri = savedInstanceState.getParcelable("file_uri");


    }

    /**
     * Uses the same exit animation as the toolbar's back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Opens the image picker when read permission is held. Otherwise it only asks, and
     * onRequestPermissionsResult opens the picker once the permission is granted.
     */
    public void startGalleryIntent() {
        if(!hasGalleryPermission()) {
            askForGalleryPermission();
        }
        else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, PICK_FROM_FILE);
        }
    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE is granted.
     */
    public boolean hasGalleryPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The answer comes back under REQUEST_CODE_READ_PERMISSION.
     */
    public void askForGalleryPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_CODE_READ_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The gallery branch expects exactly one result, matching the single permission requested.
        // A denial ends the flow without a message.
        if (requestCode == REQUEST_CODE_READ_PERMISSION && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, PICK_FROM_FILE);
        }

        else if(requestCode == MY_REQUEST_CODE_CAM && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera request asks for two permissions. Once CAMERA, the first, is granted, this
            // branch opens the camera with a fresh timestamped output file, the same way as the
            // menu path.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            try {
                intent.putExtra("return-data", true);
                startActivityForResult(intent, PICK_FROM_CAMERA);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the cropped image as a multipart request. The reply's image URL then updates this
     * screen, the stored IMAGE_URL and the drawer picture.
     */
    public void apicallToUpload(Uri uri) {
        File file;
        try {
            // Util.rotateAndSave returns the file to send; if it throws, the upload is dropped
            // before any progress is shown.
            file  = Util.rotateAndSave(uri);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        image_loading_progress.setVisibility(View.VISIBLE);
        pb = new ProgressDialog(ViewProfileActivity.this);
        pb.setMessage(getResources().getString(R.string.msg_uploading_img));
        pb.show();

        // MultipartRequest receives the upload URL, the two listeners, the file, the string
        // "cimage", the user id ("none" if unset) and the stored access_token (empty if unset).
        MultipartRequest multipartRequest = new MultipartRequest(Constants.UPLOAD_PROFILE_IMAGE, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                pb.dismiss();
                image_loading_progress.setVisibility(View.GONE);

                AppLog.e("suc", "suc" + response);

                try {
                    // The response object is turned into a string and parsed. A "true" status
                    // carries result as a nested JSON string holding profile_image_url.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        String result = jsonObject.getString("result");
                        JSONObject obj = new JSONObject(result);

                        String profile_pic = obj.getString("profile_image_url");
                        App.getPicasso().load(profile_pic).fit().centerCrop().transform(new CircleTransform()).into(profile_img, new Callback() {
                            @Override
                            public void onSuccess() {
                                image_loading_progress.setVisibility(View.GONE);
                                pb.dismiss();
                                profile_img.setColorFilter(null);
                                // The picture-updated message appears only after Picasso has
                                // loaded the new image.
                                Util.showMessage(root, getResources().getString(R.string.msg_pic_updated));
                            }

                            @Override
                            public void onError(Exception e) {
                                image_loading_progress.setVisibility(View.GONE);
                            }
                        });
                        // IMAGE_URL is replaced with the new URL through remove and put, each
                        // committed. The drawer picture is then reloaded from it, falling back to
                        // defaul_user_img if loading fails.
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.remove("IMAGE_URL");
                        edit.commit();
                        edit.putString("IMAGE_URL", profile_pic);
                        edit.commit();
                        App.getPicasso().load(prefs.getString("IMAGE_URL", "")).fit().centerCrop().error(R.drawable.defaul_user_img).transform(new CircleTransform()).fit().into(FragmentDrawer.profile_img);
                    } else {
                        try {
                            // A status other than "true" carries errors as an object with a
                            // message field, unlike the array form used by the email and password
                            // replies.
                            JSONObject err = new JSONObject(response.toString()).getJSONObject("errors");
                            Util.showMessage(root, err.getString("message"));
                            image_loading_progress.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e("err", "rr" + error);
                pb.dismiss();
                NetworkResponse response = error.networkResponse;
                // No response body, e.g. when there is no connection
                if (response == null) {
                    return;
                }
                try {
                    // When a response exists, its body is decoded by its header charset and
                    // errors.message is shown on root.
                    String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    try {
                        JSONObject err = new JSONObject(res).getJSONObject("errors");
                        Util.showMessage(root, err.getString("message"));
                        image_loading_progress.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, file, "cimage", prefs.getString("user_id", "none"), prefs.getString("access_token",""));
        // The request runs on the app-wide queue; results come back through the two listeners
        // above.
        App.instance().addToRequestQueue(multipartRequest);

    }
    /**
     * On Android N and later, the base context is wrapped with the stored app language before the
     * activity uses it. Older versions use the base context unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context ctx = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ctx = MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang().getValue());
        } else {
            ctx = newBase;
        }
        super.attachBaseContext(ctx);

    }
}
