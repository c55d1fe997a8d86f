/*
 * Shows one lecture chosen from the lecture list, keeps its completion status in step on the
 * server and in that list's row, and manages notes and discussions through dialogs. onCreate reads
 * the intent extras into fields and themes the views; showLecture then picks a viewer by type, and
 * showResources lists attachments. Status changes go through updateStatus, which edits
 * LecturesFragment's static list, calls APICallStatusUpdate and rebuilds the menu. Notes move
 * through SAVE_NOTES, DLD_NOTES with NotesAdapter and DELETE_NOTES, and DownloadManager;
 * discussions go to ADD_DISCUSSION and into a static list.
 */
package com.lorritra.edu.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.FontManager;
import com.lorritra.edu.Utils.MyContextWrapper;
import com.lorritra.edu.Utils.Preferences;
import com.lorritra.edu.Utils.SharedPreferencesData;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.fragments.DiscussionsFragment;
import com.lorritra.edu.fragments.LecturesFragment;
import com.lorritra.edu.model.Course_list;
import com.lorritra.edu.model.Discussion_list;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one lecture by its type: video and audio in the platform's player, YouTube in the YouTube
 * player, text as formatted content, anything else (a PDF) as a page; below it the lecture's
 * resources. The menu marks the lecture completed or not completed and opens the notes editor and
 * an add-discussion form, as on the quiz screen.
 */
public class LectureDetailActivity extends AppCompatActivity {

    Toolbar mToolbar;
    /**
     * root is the main layout's container_toolbar and anchors this screen's messages.
     * container_toolbar and container_toolbar_notes are re-bound each time the notes editor or the
     * notes list dialog is built, and they anchor messages inside those dialogs.
     */
    RelativeLayout root, action_bar_layout, container_toolbar, container_toolbar_notes;
    VideoView videoView;
    ScrollView content_scroll;
    TextView lecture_content, resources_txt;
    WebView mWebView;
    ListView resources_list;
    /**
     * notes_loading belongs to the most recently built notes editor. The save, download and delete
     * callbacks all toggle it, so they affect that editor's spinner.
     */
    MaterialProgressBar loading_progress, notes_loading;
    Typeface openSans;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * status holds the lecture's status word. "Restart", compared ignoring case, means completed;
     * it decides which menu item appears and whether leaving sends "Resume".
     */
    String type, url, content, course_id, section_id, lecture_id, status, youtube_id;
    /**
     * Lists read from the intent, meant to line up by index: links holds the addresses and
     * links_name the shown names. links_type is read but not used further in this class.
     */
    ArrayList<String> links, links_name, links_type;
    /**
     * Row index of this lecture in LecturesFragment.course_list, section headers included.
     */
    int lecture_pos;
    Dialog notes_dialog;
    /**
     * Address of the downloadable notes file from the latest DLD_NOTES answer; the download button
     * in the list dialog passes it to DownloadManager.
     */
    String notes_link;
    NotesAdapter notesAdapter;
    private DownloadManager dm;
    /**
     * Id returned by DownloadManager.enqueue for the latest notes download, also written to
     * preferences under DL_ID.
     */
    private long enqueue;
    /**
     * Preferences key holding the id of the last enqueued notes download.
     */
    private static final String DL_ID = "downloadId";

    /**
     * Reads the twelve extras LecturesFragment puts: type, url, adap_pos, content, course_id,
     * section_id, lecture_id, status, youtube_id and the three resource lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lecture_detail);
        prefs = App.preference().getPreferences();
        // One editor is kept for the activity's lifetime; it is used only to store the download
        // id.
        editor = prefs.edit();
        openSans = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Constants.THEME_VALUE_DARK);
        }

        // A missing string or list extra reads as null. getInt gives 0 for a missing adap_pos, so
        // updateStatus would then target the first row of the lecture list.
        Bundle extras = getIntent().getExtras();
        type = extras.getString("type");
        url = extras.getString("url");
        content = extras.getString("content");
        course_id = extras.getString("course_id");
        section_id = extras.getString("section_id");
        lecture_id = extras.getString("lecture_id");
        status = extras.getString("status");
        youtube_id = extras.getString("youtube_id");
        links = extras.getStringArrayList("links");
        links_name = extras.getStringArrayList("links_name");
        links_type = extras.getStringArrayList("links_type");
        lecture_pos = extras.getInt("adap_pos");

        root = (RelativeLayout) findViewById(R.id.container_toolbar);
        action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);
        videoView = (VideoView) findViewById(R.id.video_view);
        content_scroll = (ScrollView) findViewById(R.id.content_scroll);
        lecture_content = (TextView) findViewById(R.id.lecture_content);
        lecture_content.setTypeface(openSans);
        mWebView = (WebView) findViewById(R.id.lecture_webview);
        resources_txt = (TextView) findViewById(R.id.resources_txt);
        resources_txt.setTypeface(openSans, Typeface.BOLD);
        resources_list = (ListView) findViewById(R.id.resources_list);
        loading_progress = (MaterialProgressBar) findViewById(R.id.loading_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else if (loading_progress.getIndeterminateDrawable() != null) {
            loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constants.THEME_VALUE);
        mToolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.btn_back);
        // The toolbar arrow runs the same steps as onBackPressed: status first, then finish with
        // the custom transition.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveLecture();
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // The viewer is chosen first, then the resources list is filled; both only read fields set
        // above.
        showLecture();
        showResources();
    }

    /**
     * Video and audio types play from url; youtube plays youtube_id; txt and text show content;
     * every other type (a PDF) loads url as a page.
     */
    private void showLecture() {
        // A missing type becomes empty, so the comparisons below cannot throw and the lecture
        // falls through to the page branch.
        if (type == null) {
            type = "";
        }
        if (type.equalsIgnoreCase("youtube")) {
            findViewById(R.id.fragment_youtube_player).setVisibility(View.VISIBLE);
            YouTubePlayerSupportFragment youTubeView = new YouTubePlayerSupportFragment();
            // The player fragment is placed in its container before initialize. The listener below
            // runs once the player is ready, or on failure.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_youtube_player, youTubeView).commit();
            youTubeView.initialize(Constants.DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    // loadVideo starts playing youtube_id at once. Hiding the fullscreen button
                    // keeps the player inside this layout.
                    player.loadVideo(youtube_id);
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    player.setShowFullscreenButton(false);
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                    // The failure reason's text is appended to a fixed prefix and shown on root.
                    Util.showMessage(root, "YouTubePlayer.onInitializationFailure(): " + errorReason.toString());
                }
            });
        } else if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("mp4")
                || type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("wav")) {
            videoView.setVisibility(View.VISIBLE);
            // The spinner stays until the media is prepared or reports an error. Audio types use
            // the same VideoView and get sound without a picture.
            loading_progress.setVisibility(View.VISIBLE);
            videoView.setMediaController(new MediaController(this));
            // Playback starts automatically as soon as preparation completes; the media controller
            // gives the user pause and seek.
            videoView.setOnPreparedListener(mediaPlayer -> {
                loading_progress.setVisibility(View.GONE);
                videoView.start();
            });
            videoView.setOnErrorListener((mp, what, extra) -> {
                AppLog.e("media", "playback error " + what + " " + extra);
                loading_progress.setVisibility(View.GONE);
                Util.showMessage(root, getResources().getString(R.string.pls_try));
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and does not call a completion listener.
                return true;
            });
            // The URI is set only after both listeners are attached, so preparation and error
            // events reach them.
            videoView.setVideoURI(Uri.parse(url));
            videoView.requestFocus();
        } else if (type.equalsIgnoreCase("txt") || type.equalsIgnoreCase("text")) {
            content_scroll.setVisibility(View.VISIBLE);
            // content is treated as HTML; a null value becomes an empty text instead of reaching
            // fromHtml.
            lecture_content.setText(Html.fromHtml(content == null ? "" : content));
        } else {
            mWebView.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            // JavaScript is enabled for the loaded page, and the spinner hides when the client
            // reports the page finished.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loading_progress.setVisibility(View.GONE);
                }
            });
            mWebView.loadUrl(url);
        }
    }

    /**
     * Lists the lecture's resources by name. A tap opens the resource's address in the app that
     * handles it.
     */
    private void showResources() {
        // With no list or an empty list, the heading and the list stay hidden.
        if (links == null || links.isEmpty()) {
            return;
        }
        resources_txt.setVisibility(View.VISIBLE);
        resources_list.setVisibility(View.VISIBLE);
        // Rows show links_name, while a tap reads links at the same position, so the two lists
        // must share their order, and links must be at least as long as links_name.
        resources_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, links_name));
        resources_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the address to whatever app resolves an ACTION_VIEW for it; the resource
                // type is not consulted.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
            }
        });
    }

    /**
     * A lecture left before it was completed is marked begun ("Resume"), locally and on the server.
     */
    private void leaveLecture() {
        // The constant is compared first, so a null status also counts as not completed. For
        // example, status "Resume" or null sends "Resume" again, while "Restart" sends nothing.
        if (!"Restart".equalsIgnoreCase(status)) {
            updateStatus("Resume");
        }
    }

    /**
     * Sets the lecture's status word on its row in the lectures list and sends it to the server.
     * Exceptions from the static list are ignored, as on the quiz screen.
     */
    private void updateStatus(String word) {
        // The field changes first so that onCreateOptionsMenu, rerun through
        // invalidateOptionsMenu, sees the new word and shows the opposite item.
        status = word;
        try {
            // lecture_pos indexes the fragment's static list. If that list or its adapter is null,
            // or the index is out of range, the exception is swallowed and only the server is
            // updated.
            LecturesFragment.course_list.get(lecture_pos).setStatus(word);
            LecturesFragment.simpleAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        // The request is sent whether or not the local row could be updated.
        APICallStatusUpdate(course_id, word, lecture_id);
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Status is handled before super finishes the activity, so the request is queued while the
        // activity is still alive.
        leaveLecture();
        super.onBackPressed();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * "Restart" (done) is sent as "1", any other word as "0".
     */
    public void APICallStatusUpdate(String course_id, String status, String lecture_id) {
        // The word is kept for the callback, because the parameter is then overwritten with its
        // numeric code.
        final String word = status;
        // For example, "restart" in any case gives "1", and "Resume" or any other word gives "0".
        if (status.equalsIgnoreCase("Restart")) {
            status = "1";
        } else {
            status = "0";
        }
        // Sends course_id, the stored user_id (empty when missing), the code and lecture_id, as
        // POST.
        Common_API api = new Common_API("STATUS_UPDATE", course_id, prefs.getString("user_id", ""), status, lecture_id);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(LectureDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("statusupdate response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a confirmed completion shows a message; a successful "Resume" stays
                    // silent.
                    if (jsonObject.getString("status").equalsIgnoreCase("true") && word.equalsIgnoreCase("Restart")) {
                        Util.showMessage(root, getResources().getString(R.string.msg_updated));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Every failure shows the same retry text; the local row keeps the new status
                // either way.
                Util.showMessage(root, getResources().getString(R.string.pls_try));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource holds both status items, and exactly one is removed, so a completed
        // lecture offers "not completed" and any other offers "completed".
        getMenuInflater().inflate(R.menu.lecture_detail_menu_completed, menu);
        // A completed lecture offers "not completed"; any other offers "completed".
        if ("Restart".equalsIgnoreCase(status)) {
            menu.removeItem(R.id.completed);
        } else {
            menu.removeItem(R.id.uncompleted);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.notes) {
            getNotes();
            return true;
        }
        if (id == R.id.comments) {
            getComments();
            return true;
        }
        // Both status items go through updateStatus, which also refreshes the menu, so the items
        // swap after each tap.
        if (id == R.id.completed) {
            updateStatus("Restart");
            return true;
        }
        if (id == R.id.uncompleted) {
            updateStatus("Resume");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the full-screen notes editor, with the local draft from SharedPreferencesData. The back
     * button writes the draft back when closing the dialog.
     */
    public void getNotes() {
        // A new dialog is built on each call. Its views are stored in container_toolbar and
        // notes_loading, which the notes API callbacks use, so those callbacks always touch the
        // latest editor.
        final Dialog add_notes_dialog = new Dialog(this, R.style.DialogSlideAnim);
        add_notes_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_notes_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        add_notes_dialog.setContentView(R.layout.notes);

        final EditText notes_txt = (EditText) add_notes_dialog.findViewById(R.id.dis_title);
        ImageButton back_btn = (ImageButton) add_notes_dialog.findViewById(R.id.back_btn);
        ImageView download_notes = (ImageView) add_notes_dialog.findViewById(R.id.download_notes);
        ImageView save_notes = (ImageView) add_notes_dialog.findViewById(R.id.save_notes);
        container_toolbar = (RelativeLayout) add_notes_dialog.findViewById(R.id.container_toolbar);
        notes_loading = (MaterialProgressBar) add_notes_dialog.findViewById(R.id.loading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notes_loading.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else if (notes_loading.getIndeterminateDrawable() != null) {
            notes_loading.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }
        RelativeLayout notes_action_bar = (RelativeLayout) add_notes_dialog.findViewById(R.id.action_bar_layout);
        notes_action_bar.setBackgroundColor(Constants.THEME_VALUE);
        // Prefills the editor with the stored local draft.
        notes_txt.setText(SharedPreferencesData.getNotes(this));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button stores the draft. Closing the dialog with the system back key,
                // which setCancelable(true) allows, keeps the previous draft.
                SharedPreferencesData.setNotes(LectureDetailActivity.this, notes_txt.getText().toString());
                add_notes_dialog.dismiss();
            }
        });

        save_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notes_txt.getWindowToken(), 0);
                // Empty text is refused with a message; whitespace-only text is still sent.
                if (notes_txt.getText().toString().length() == 0) {
                    Util.showMessage(container_toolbar, getResources().getString(R.string.err_nothing));
                } else {
                    // The spinner stays until APICallSaveNotes hides it in either callback.
                    notes_loading.setVisibility(View.VISIBLE);
                    APICallSaveNotes(course_id, notes_txt.getText().toString(), lecture_id, section_id);
                }
            }
        });

        download_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notes_txt.getWindowToken(), 0);
                notes_loading.setVisibility(View.VISIBLE);
                // No text is needed here; the list dialog opens from the response.
                APICallDownloadNotes(course_id, lecture_id);
            }
        });

        // The keyboard stays hidden when the editor opens, until the user taps the text field.
        add_notes_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        add_notes_dialog.show();
        add_notes_dialog.setCancelable(true);
    }

    public void APICallSaveNotes(String course_id, String notes, String lecture_id, String section_id) {
        // Sends course_id, the stored user_id, the note text, lecture_id and section_id as POST,
        // with messages anchored in the editor.
        Common_API api = new Common_API("SAVE_NOTES", course_id, prefs.getString("user_id", ""), notes, lecture_id, section_id);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(container_toolbar);
        api.execute(LectureDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("savenotes response", "is" + response);
                // The spinner is hidden before parsing, so it clears even for a malformed answer.
                // A status other than true hides it without a message.
                notes_loading.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        Util.showMessage(container_toolbar, getResources().getString(R.string.saved_successfully));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                notes_loading.setVisibility(View.GONE);
                Util.showMessage(container_toolbar, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Fetches the saved notes of this lecture and the address of their file, then shows them in a
     * list dialog with a delete icon per note and a download button.
     */
    public void APICallDownloadNotes(String course_id, String lecture_id) {
        // Unlike the other calls here, no request method is set. Messages go to the editor
        // dialog's anchor.
        Common_API api = new Common_API("DLD_NOTES", course_id, prefs.getString("user_id", ""), lecture_id);
        api.setSnackBarRoot(container_toolbar);
        // Filled in the callback and handed to the adapter as the same object, so deletions made
        // through the adapter also change what the download button's check sees.
        final ArrayList<Course_list> notes_list = new ArrayList<>();
        api.execute(LectureDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("downloadnotes response", "is" + response);
                notes_loading.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // Each note_hint element must have note_id and notes. A missing key aborts
                        // the loop through JSONException, and then no dialog is shown.
                        final JSONArray notes_array = jsonObject.getJSONArray("note_hint");
                        for (int i = 0; i < notes_array.length(); i++) {
                            notes_list.add(new Course_list(notes_array.getJSONObject(i).getString("note_id"), notes_array.getJSONObject(i).getString("notes")));
                        }
                        // downloadable_notes must be present even when the list is empty;
                        // otherwise the JSONException stops the dialog from opening.
                        notes_link = jsonObject.getString("downloadable_notes");

                        // Every successful answer builds a new dialog into notes_dialog, replacing
                        // the reference to any earlier one.
                        notes_dialog = new Dialog(LectureDetailActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        notes_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        notes_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        notes_dialog.setContentView(R.layout.download_resources_dialog);

                        ListView listView = (ListView) notes_dialog.findViewById(R.id.listview);
                        TextView no_txt = (TextView) notes_dialog.findViewById(R.id.no_txt);
                        RelativeLayout upper_layout = (RelativeLayout) notes_dialog.findViewById(R.id.upper_layout);
                        upper_layout.setBackgroundColor(Constants.THEME_VALUE);
                        no_txt.setTypeface(openSans);
                        // The empty-state text is shown only when the server returned no notes.
                        no_txt.setVisibility(notes_array.length() == 0 ? View.VISIBLE : View.GONE);

                        TextView action_bar_txt = (TextView) notes_dialog.findViewById(R.id.action_bar_txt);
                        TextView download = (TextView) notes_dialog.findViewById(R.id.download);
                        container_toolbar_notes = (RelativeLayout) notes_dialog.findViewById(R.id.container_toolbar);
                        action_bar_txt.setTypeface(openSans);
                        action_bar_txt.setText(getResources().getString(R.string.download_header_txt));
                        ImageView close_btn = (ImageView) notes_dialog.findViewById(R.id.close_btn);
                        close_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notes_dialog.dismiss();
                            }
                        });

                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Checks the current list size, so after every note has been
                                // deleted in this dialog, the download is refused.
                                if (notes_list.size() == 0) {
                                    Util.showMessage(container_toolbar_notes, getResources().getString(R.string.err_no_notes));
                                } else {
                                    Util.showMessage(container_toolbar_notes, getResources().getString(R.string.msg_donloading));
                                    // When storage permission is missing, this tap only raises the
                                    // permission request after the message; a later tap performs
                                    // the enqueue.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isStoragePermissionGranted()) {
                                        DownloadNotesActionBar(notes_link);
                                    }
                                }
                            }
                        });

                        notesAdapter = new NotesAdapter(LectureDetailActivity.this, notes_list);
                        listView.setAdapter(notesAdapter);

                        notes_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // dimAmount 0.7 darkens the screen behind to 70 percent, which takes
                        // effect together with FLAG_DIM_BEHIND.
                        notes_dialog.getWindow().getAttributes().dimAmount = 0.7f;
                        notes_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        notes_dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                notes_loading.setVisibility(View.GONE);
                Util.showMessage(container_toolbar, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Lists saved notes with a delete icon on each row.
     */
    public class NotesAdapter extends BaseAdapter {
        /**
         * The list the caller passed in, not a copy; removals here change it for the caller too.
         */
        ArrayList<Course_list> notes_list;
        private LayoutInflater inflater;

        public NotesAdapter(Context context, ArrayList<Course_list> notes_list) {
            inflater = LayoutInflater.from(context);
            this.notes_list = notes_list;
        }

        @Override
        public int getCount() {
            return notes_list.size();
        }

        @Override
        public Object getItem(int position) {
            return notes_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused through the ViewHolder tag. The delete icon's
            // setup is the same for every row, so it runs only on inflation.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lecture_repeat_item, parent, false);
                holder = new ViewHolder();
                holder.lecture_name = (TextView) convertView.findViewById(R.id.lecture_name);
                holder.delete = (TextView) convertView.findViewById(R.id.download);
                holder.delete.setVisibility(View.VISIBLE);
                // The trash glyph is a string rendered in the icon font loaded from assets.
                holder.delete.setText(R.string.fa_trash);
                holder.delete.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));
                holder.lecture_name.setTypeface(openSans);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.lecture_name.setText(notes_list.get(position).getNotes());
            // A new listener is attached on every bind and captures the current position, so a
            // recycled row deletes the note it now shows.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removed locally at once; the server's answer only shows a message.
                    APICallDelete_Notes(notes_list.get(position).getNotes_id());
                    // remove shifts later notes down one index, and notifyDataSetChanged rebinds
                    // the rows so their captured positions match again. For example, deleting row
                    // 1 of three moves the third note to index 1.
                    notes_list.remove(position);
                    notesAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView lecture_name;
            public TextView delete;
        }
    }

    public void APICallDelete_Notes(String notes_id) {
        Common_API api = new Common_API("DELETE_NOTES", notes_id, prefs.getString("user_id", ""));
        // The loader listener shows the latest notes editor's spinner while the request is in
        // flight.
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                notes_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                notes_loading.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        // Messages appear inside the notes list dialog, through the anchor stored when it was
        // built.
        api.setSnackBarRoot(container_toolbar_notes);
        api.execute(LectureDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("deletenotes response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than true shows nothing, and the note stays removed from the
                    // local list.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        Util.showMessage(container_toolbar_notes, getResources().getString(R.string.deleted_successfully));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Util.showMessage(container_toolbar_notes, getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Asks for storage permission when it is missing; the user taps download again once granted.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 1 asks for the write permission and returns false at once, without
                // waiting for the user's answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            // Below M, permissions are granted at install time, so no request is needed.
            return true;
        }
    }

    /**
     * Enqueues the notes file in DownloadManager, saved as Notes.csv in the public Downloads folder.
     */
    private void DownloadNotesActionBar(String file_link) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_link));
        request.setDescription(getResources().getString(R.string.msg_donloading));
        request.setTitle("2131624007");
        // Lets the media scanner index the finished file.
        request.allowScanningByMediaScanner();
        // The notification is visible during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Every download targets the same name, Notes.csv, in the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Notes.csv");
        enqueue = dm.enqueue(request);
        // commit writes synchronously and returns whether it succeeded; that result is ignored.
        editor.putLong(DL_ID, enqueue);
        editor.commit();
    }

    /**
     * Opens the add-discussion dialog for this lecture; the lecture spinner is hidden.
     */
    public void getComments() {
        final Dialog add_discussion_dialog = new Dialog(this, R.style.DialogSlideAnim);
        add_discussion_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_discussion_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        add_discussion_dialog.setContentView(R.layout.add_discussion);

        final EditText disc_title = (EditText) add_discussion_dialog.findViewById(R.id.dis_title);
        final EditText dis_content = (EditText) add_discussion_dialog.findViewById(R.id.dis_content);
        ImageButton back_btn = (ImageButton) add_discussion_dialog.findViewById(R.id.back_btn);
        RelativeLayout discussion_action_bar = (RelativeLayout) add_discussion_dialog.findViewById(R.id.action_bar_layout);
        discussion_action_bar.setBackgroundColor(Constants.THEME_VALUE);
        Button post_btn = (Button) add_discussion_dialog.findViewById(R.id.post_btn);
        // The lecture picker is hidden because the discussion is always tied to this lecture's
        // lecture_id.
        RelativeLayout selectLectureLL = (RelativeLayout) add_discussion_dialog.findViewById(R.id.spinner_layout);
        selectLectureLL.setVisibility(View.GONE);
        RelativeLayout discussion_toolbar = (RelativeLayout) add_discussion_dialog.findViewById(R.id.container_toolbar);

        // Touching the dialog's toolbar area hides the keyboard. Returning false lets the touch
        // continue to other handlers.
        discussion_toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_discussion_dialog.dismiss();
            }
        });

        post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are required; text made only of spaces counts as filled.
                if (disc_title.getText().toString().length() == 0 || dis_content.getText().toString().length() == 0) {
                    Util.showMessage(root, getResources().getString(R.string.err_pls_enter_all));
                } else {
                    APICallAddDiscussion(course_id, disc_title.getText().toString(), dis_content.getText().toString(), lecture_id);
                    // The dialog closes right after the request is queued, so any result message
                    // appears on the activity's root.
                    add_discussion_dialog.dismiss();
                }
            }
        });

        add_discussion_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        add_discussion_dialog.show();
    }

    /**
     * Posts a new discussion about this lecture and adds it to the discussions tab.
     */
    public void APICallAddDiscussion(String course_id, final String discussion_txt, final String discussion_cnt, String selected_lecture_id) {
        // Sends course_id, the stored user_id, the title, the text and this lecture's id as POST.
        Common_API api = new Common_API("ADD_DISCUSSION", course_id, prefs.getString("user_id", ""), discussion_txt, discussion_cnt, selected_lecture_id);
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        api.execute(LectureDetailActivity.this, App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                AppLog.d("adddiscussion response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // The new discussion id is read from the first element of the result
                        // array.
                        String disc_id = jsonObject.getJSONArray("result").getJSONObject(0).getString("discussion_id");
                        // A row built from the typed title and text, plus fixed author and time
                        // labels, is added to the discussions fragment's static list, so it
                        // appears without a reload.
                        DiscussionsFragment.discussion_list.add(new Discussion_list("1", "Myself", "", disc_id, discussion_txt, discussion_cnt, "Just now", "0"));
                        // Setting the adapter again on the enrolled course screen's static pager
                        // rebuilds its pages, so the discussions tab shows the new row. This needs
                        // that screen's pager and adapter to be set.
                        EnrolledCourseDetailActivity.pager.setAdapter(EnrolledCourseDetailActivity.adapter);
                        Util.showMessage(root, getResources().getString(R.string.added_successfully));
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

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player when the screen leaves the foreground, so audio or video stops playing
        // in the background.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same language wrapping as the other screens: the stored language from N on, the base
        // context before that.
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MyContextWrapper.wrap(newBase, Preferences.getInstance(newBase).getAppLang()
                .getValue()) : newBase);
    }
}
