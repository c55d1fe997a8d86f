/*
 * Shows one course's overview screen. onCreate reads the position and course id from the arguments
 * bundle. onCreateView binds the views, places an embedded YouTube player fragment and requests
 * the course details from the server at once. The response fills the title, author, price, rating,
 * counts and HTML overview text, and stores the promo fields that the play button later reads to
 * choose between the plain VideoView and the YouTube player. The wishlist icons are reached
 * through static ImageView fields, both this class's own and those on CourseDetailActivity.
 * pauseVideoPlayback lets the host stop whichever player is running.
 */
package com.lorritra.edu.fragments;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.FontManager;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.CourseDetailActivity;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment which shows overview details of course.
 */
public class CourseOverviewFragment extends Fragment implements MediaPlayer.OnCompletionListener {
    /**
     * Static, so every instance shares the pair passed to the most recent newInstance call. The
     * response handler uses them only when no user_id is stored, to hide both icons.
     */
    static ImageView add_to_wishlist, added_to_wishlist;
    Typeface openSans;
    private int position;
    TextView course_title, course_author, original_price, courseOverview;
    SimpleRatingBar course_rating;
    CoordinatorLayout root_layout;
    SharedPreferences prefs;
    String course_id;
    boolean _areLecturesLoaded = false;
    private MediaController mediaControls;
    private VideoView myVideoView;
    RelativeLayout root;

    MaterialProgressBar loader;
    ScrollView course_overview_scroll;
    TextView total_ratings, students_enrolled;
    FrameLayout course_cover_image;
    ImageView video_img;
    TextView play_icon;
    private MaterialProgressBar loading_progress;
    private static final String ARG_POSITION = "position";
    View div1, div2;
    /**
     * The promo fields stay null until the course response is parsed. The play button reads
     * promo_type, video_url and youtube_id from here, so playback depends on that response having
     * arrived.
     */
    String video_url, promo_type, youtube_id, youtube_url, youtube_image;
    private YouTubePlayerSupportFragment youTubeView;

    public CourseOverviewFragment() {
    }

    /**
     * Position and course id go into the arguments bundle, so they survive re-creation of the
     * fragment. The two ImageViews are not put in the bundle; they go only into the static fields.
     */
    public static CourseOverviewFragment newInstance(int position, String course_id,
                                                     ImageView add_to_wishlist_coming,
                                                     ImageView added_to_wishlist_coming) {
        CourseOverviewFragment f = new CourseOverviewFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("course_id", course_id);
        f.setArguments(b);
        add_to_wishlist = add_to_wishlist_coming;
        added_to_wishlist = added_to_wishlist_coming;
        return f;
    }

    /**
     * Playback offset in milliseconds read by onPrepared. At 0 the video starts from the
     * beginning; any other value seeks there and pauses.
     */
    private int pos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance, so
        // creating it any other way fails here.
        position = getArguments().getInt(ARG_POSITION);
        course_id = getArguments().getString("course_id");
        prefs = App.preference().getPreferences();
        // The typeface is loaded from assets once per fragment and applied to the text views in
        // onCreateView.
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.course_overview_fragment,
                container, false);
        root = (RelativeLayout) rootView.findViewById(R.id.course_over);
        root_layout = (CoordinatorLayout) rootView.findViewById(R.id.root_layout);
        course_overview_scroll = (ScrollView) rootView.findViewById(R.id.course_overview_scroll);
        loading_progress = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        // The tint-list API is used only on Lollipop and later. Older versions colour the
        // indeterminate drawable with a filter instead, after a null check because the drawable
        // may be absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loading_progress.getIndeterminateDrawable() != null)
                loading_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }
        course_title = (TextView) rootView.findViewById(R.id.course_title);
        course_author = (TextView) rootView.findViewById(R.id.course_author);
        course_rating = (SimpleRatingBar) rootView.findViewById(R.id.course_rating);
        original_price = (TextView) rootView.findViewById(R.id.original_price);
        courseOverview = (TextView) rootView.findViewById(R.id.course_overview);
        myVideoView = (VideoView) rootView.findViewById(R.id.video_view);
        total_ratings = (TextView) rootView.findViewById(R.id.total_ratings);
        students_enrolled = (TextView) rootView.findViewById(R.id.enrolled);
        course_cover_image = (FrameLayout) rootView.findViewById(R.id.course_cover_image);
        loader = (MaterialProgressBar) rootView.findViewById(R.id.loading_prog);


        // The YouTube fragment goes into the fragment_youtube_player container through
        // getFragmentManager(). commit() runs asynchronously, so youTubeView.getView() exists only
        // after the transaction has executed.
        youTubeView = new YouTubePlayerSupportFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_youtube_player, youTubeView);
        fragmentTransaction.commit();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            loader.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (loader.getIndeterminateDrawable() != null)
                loader.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }

        video_img = (ImageView) rootView.findViewById(R.id.video_image);
        play_icon = (TextView) rootView.findViewById(R.id.play_icon);

        div1 = rootView.findViewById(R.id.div1);
        div2 = rootView.findViewById(R.id.div2);

        play_icon.setTextColor(Constants.THEME_VALUE);

        play_icon.setTypeface(FontManager.getTypeface(getActivity(), "fonts/fontawesome-webfont.ttf"));
        course_title.setTypeface(openSans, Typeface.BOLD);
        course_author.setTypeface(openSans);
        original_price.setTypeface(openSans);
        courseOverview.setTypeface(openSans);
        total_ratings.setTypeface(openSans);
        students_enrolled.setTypeface(openSans);
        // The request starts before the view is returned. Its callbacks arrive later on the main
        // thread and write into the views bound above.
        APICallCourseDetail(course_id);
        // The controller is created only once, because the field outlives a recreated view. It is
        // shared by the scroll listener and the play button.
        if (mediaControls == null) {
            mediaControls = new MediaController(getActivity());
        }

        // Every scroll change of the overview hides the media controller.
        course_overview_scroll.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        mediaControls.hide();
                    }
                });


        // Acts only while the VideoView is not playing. For type "video" it sets the URI and hides
        // the thumbnail and icon, and playback then starts from the prepared listener. For type
        // "youtube" it hides the spinner, shows the player fragment and initializes it. Any
        // exception in either branch is caught and printed.
        play_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onClick working", "onClick: working ");
                if (!myVideoView.isPlaying()) {
                    loading_progress.setVisibility(View.VISIBLE);
                    try {
                        // The controller is attached before setVideoURI, so it is in place once
                        // the video prepares.
                        myVideoView.setMediaController(mediaControls);
                        if (promo_type.equalsIgnoreCase("video")) {
                            Uri video = Uri.parse(video_url);
                            video_img.setVisibility(View.GONE);
                            myVideoView.setVideoURI(video);
                            play_icon.setVisibility(View.GONE);
                        } else if (promo_type.equalsIgnoreCase("youtube")) {
                            play_icon.setVisibility(View.GONE);
                            loading_progress.setVisibility(View.GONE);
                            youTubeView.getView().setVisibility(View.VISIBLE);
                            // A new initialization runs on each tap that reaches this branch. The
                            // success callback loads youtube_id and hides the fullscreen button.
                            youTubeView.initialize(Constants.DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {

                                @Override
                                public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                                    YouTubePlayer player, boolean wasRestored) {
                                    // loadVideo() will auto play video
                                    // Use cueVideo() method, if you don't want to play it automatically
                                    player.loadVideo(youtube_id);

                                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                                    player.setShowFullscreenButton(false);
                                }

                                @Override
                                public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                                    YouTubeInitializationResult errorReason) {
                                    // A user-recoverable error shows the library's own dialog with
                                    // RECOVERY_DIALOG_REQUEST as the request code. Any other error
                                    // is shown as a long toast with the reason text.
                                    if (errorReason.isUserRecoverableError()) {
                                        errorReason.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
                                    } else {
                                        String errorMessage =
                                                "YouTubePlayer.onInitializationFailure(): " + errorReason.toString();
                                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These listeners are installed after setVideoURI, but preparation reports
                    // back through the main thread. That cannot happen before this click handler
                    // returns, so they are in place in time.
                    myVideoView.requestFocus();
                    myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            loading_progress.setVisibility(View.GONE);
                            // With pos 0 this is seekTo(0) followed by start(). With pos 15000 it
                            // seeks to 15 seconds and then pauses instead of playing.
                            myVideoView.seekTo(pos);
                            if (pos == 0) {
                                myVideoView.start();
                            } else {
                                myVideoView.pause();
                            }
                        }
                    });
                    // Logs the what and extra codes separately, then shows the generic
                    // video_processing message. Returning true marks the error as handled, so
                    // VideoView does not show its own error dialog.
                    myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                    AppLog.e("media", "server connection died");
                                    break;
                                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                    AppLog.e("media", "unknown media playback error");
                                    break;
                                default:
                                    AppLog.e("media", "generic audio playback error");
                            }

                            switch (extra) {
                                case MediaPlayer.MEDIA_ERROR_IO:
                                    AppLog.e("media", "IO media error");
                                    break;
                                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                    AppLog.e("media", "media error, malformed");
                                    break;
                                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                    AppLog.e("media", "unsupported media content");
                                    break;
                                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    AppLog.e("media", "media timeout error");
                                    break;
                                default:
                                    AppLog.e("media", "unknown playback error");
                            }
                            Toast.makeText(getActivity(), App.instance().getResources().getString(R.string.video_processing),
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }


                    });

                }

            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current playback offset under "Position" before the superclass saves its
        // state. It then pauses the video, so playback stops whenever the fragment's state is
        // saved.
        outState.putInt("Position", myVideoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
        myVideoView.pause();
    }

    /**
     * Part of the MediaPlayer.OnCompletionListener interface; it does nothing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }


    /**
     * Request code handed to the YouTube recovery error dialog.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * Builds a COURSE_OVERVIEW call with the course id and the stored user_id, which is an empty
     * string when none is saved. The call is sent as POST with snack bars anchored to root_layout.
     * The loader listener shows the spinner while the request is in transit and hides it after.
     */
    public void APICallCourseDetail(String course_id) {
        Common_API api = new Common_API("COURSE_OVERVIEW", course_id, prefs.getString("user_id", ""));
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root_layout);
        Log.e("APICallCourseDetail", "APICallCourseDetail: " + api.getFullUrl());
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loader.setVisibility(View.GONE);
            }
        });
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has been detached. Views and
                // getResources() are touched only while it is still added.
                if (isAdded()) {
                    course_rating.setVisibility(View.VISIBLE);
                    div1.setVisibility(View.VISIBLE);
                    div2.setVisibility(View.VISIBLE);
                    AppLog.e("Cat list response", "is" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // The status field is compared case-insensitively with "true". Any other
                        // value leaves every view as it was.
                        if (status.equalsIgnoreCase("true")) {
                            String result = jsonObject.getString("result");

                            // result holds a JSON array in string form. Each element writes into
                            // the same views, so the last element wins. A missing key throws
                            // JSONException, which ends the loop and is caught below.
                            JSONArray obj = new JSONArray(result);
                            for (int i = 0; i < obj.length(); ++i) {
                                JSONObject course = obj.getJSONObject(i);
                                String course_name = course.getString("course_name");
                                String course_image = course.getString("course_image");
                                String rating = course.getString("rating");
                                String price = course.getString("price");
                                String author = course.getString("author");
                                String total_rating = course.getString("all_reviews");
                                String total_student_enrolled = course.getString("total_student_enrolled");
                                String is_add_to_wishlist = course.getString("is_add_to_wishlist");
                                if (prefs.getString("user_id", "") != "") {
                                    // "1" marks the course as already in the wishlist: the filled
                                    // icon is shown and the add icon hidden. Any other value does
                                    // the reverse.
                                    if (is_add_to_wishlist.equalsIgnoreCase("1")) {
                                        CourseDetailActivity.added_to_wishlist.setVisibility(View.VISIBLE);
                                        CourseDetailActivity.add_to_wishlist.setVisibility(View.GONE);
                                    } else {
                                        CourseDetailActivity.added_to_wishlist.setVisibility(View.GONE);
                                        CourseDetailActivity.add_to_wishlist.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Without a user id neither wishlist icon is shown, through
                                    // the static fields set by newInstance.
                                    add_to_wishlist.setVisibility(View.GONE);
                                    added_to_wishlist.setVisibility(View.GONE);
                                }
                                course.getString("video_image");
                                video_url = course.getString("video_url");
                                promo_type = course.getString("type");
                                youtube_id = course.getString("youtube_id");
                                // youtube_id is used three ways: passed to loadVideo, built into a
                                // watch URL, and built into the hqdefault thumbnail URL that the
                                // youtube cover loads.
                                youtube_url = "https://www.youtube.com/watch?v=" + youtube_id;
                                youtube_image = "http://img.youtube.com/vi/" + youtube_id + "/hqdefault.jpg";
                                AppLog.d("V url", "is" + video_url);
                                String course_overview = course.getString("course_overview");

                                // The server marks line breaks as "--txt--". For example
                                // "Intro--txt--Part 2" becomes "Intro<br>Part 2", which
                                // Html.fromHtml renders on two lines.
                                course_overview = course_overview.replace("--txt--", "<br>");
                                course_title.setText(course_name);
                                // Only the exact text "0" shows the free label; "0.00" would still
                                // show a price. For example "49" is shown as CURRENCY_VALUE
                                // followed by " 49".
                                if (price.equalsIgnoreCase("0")) {
                                    original_price.setText(R.string.free_txt);
                                } else {
                                    original_price.setText(Constants.CURRENCY_VALUE + " " + price);

                                }

                                course_author.setText(author);

                                courseOverview.setText(Html.fromHtml(course_overview));
                                // rating must parse as a float, for example "4.5"; any other
                                // text, as for a course without reviews, shows no stars.
                                try {
                                    course_rating.setRating(Float.parseFloat(rating));
                                } catch (NumberFormatException e) {
                                    course_rating.setRating(0);
                                }
                                // Repeats the attachment check before getResources(). The else
                                // branch falls back to fixed English labels.
                                if (isAdded()) {
                                    students_enrolled.setText(total_student_enrolled + "  " + getResources().getString(R.string.msg_stud_enrlled));

                                    total_ratings.setText(total_rating + " " + getResources().getString(R.string.msg_ratings));

                                } else {
                                    students_enrolled.setText(total_student_enrolled + "  " + "Students enrolled");

                                    total_ratings.setText(total_rating + " " + "Ratings");

                                }
                                // The video branch needs a non-empty URL and type "video", and its
                                // thumbnail is the course image. The youtube branch ignores
                                // video_url and uses the YouTube thumbnail. Any other type leaves
                                // the cover's visibility unchanged.
                                if (!video_url.equalsIgnoreCase("") && promo_type.equalsIgnoreCase("video")) {
                                    course_cover_image.setVisibility(View.VISIBLE);

                                    Uri.parse(video_url);
                                    myVideoView.setVisibility(View.VISIBLE);
                                    video_img.setVisibility(View.VISIBLE);
                                    // The YouTube view stays hidden here; the play button makes it
                                    // visible only when a youtube promo is tapped.
                                    youTubeView.getView().setVisibility(View.GONE);
                                    App.getPicasso().load(course_image).into(video_img);
                                } else if (promo_type.equalsIgnoreCase("youtube")) {
                                    course_cover_image.setVisibility(View.VISIBLE);

                                    myVideoView.setVisibility(View.GONE);
                                    youTubeView.getView().setVisibility(View.GONE);
                                    video_img.setVisibility(View.VISIBLE);
                                    App.getPicasso().load(youtube_image).into(video_img);

                                    // The spinner is hidden because a youtube promo never goes
                                    // through the VideoView's prepared listener, which is where it
                                    // would otherwise be hidden.
                                    loading_progress.setVisibility(View.GONE);
                                }


                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }


            @Override
            public void onError(VolleyError error) {
                // On a network error a retry message is shown in root, and none of the course
                // views are filled.
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * The host may call this before the views exist, hence the null checks. The YouTube fragment's
     * onPause is invoked directly, and the VideoView is paused only when it is actually playing.
     */
    public void pauseVideoPlayback() {
        if (youTubeView != null) {
            youTubeView.onPause();
        }
        if (myVideoView != null && myVideoView.isPlaying()) {
            myVideoView.pause();

        }
    }

}
