/*
 * Shows an enrolled course's curriculum as one scrolling list in which section header rows stay
 * pinned while the lecture rows under them scroll. onCreateView starts a POST request for the
 * curriculum and wires the course screen's trophy button to open the certificate screen. The
 * response handler flattens each section and its lectures into this instance's list and sets a new
 * adapter over it, while onResume sets an adapter over the same list and publishes it through the
 * static fields. Tapping a lecture row opens a quiz or lecture screen, and its download button
 * queues the file with the system DownloadManager while a background thread polls progress into
 * that row.
 */
package com.lorritra.edu.fragments;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.PinnedSectionListView;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.CertificateActivity;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.activity.LectureDetailActivity;
import com.lorritra.edu.activity.QuizActivity;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.model.Enrolled_course_chapterwise_list;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LecturesFragment extends ListFragment {
    /**
     * Replaced by a new adapter on every resume and every successful response, so it holds
     * whichever of these ran last in any instance.
     */
    public static SimpleAdapter simpleAdapter;
    /**
     * Running lecture number across all sections, reset to 1 for each response; header rows do not
     * advance it, so sections of 2 and 3 lectures number their rows 1 to 5.
     */
    int chap_pos = 1;
    boolean _areLecturesLoaded = false;
    SharedPreferences prefs;
    /**
     * The lectures list of the instance last resumed, so the lecture and quiz screens it opens
     * update its rows. Each instance fills its own list, so a course screen on the back stack keeps
     * its own lectures.
     */
    public static ArrayList<Enrolled_course_chapterwise_list> course_list = new ArrayList<Enrolled_course_chapterwise_list>();
    /**
     * Filled only by the response handler; onResume and the handler point course_list and
     * second_list at this same object, so row changes made through them show here.
     */
    ArrayList<Enrolled_course_chapterwise_list> lectures = new ArrayList<Enrolled_course_chapterwise_list>();
    /**
     * Points at the same list object as the adapter last set, not at a copy.
     */
    public static ArrayList<Enrolled_course_chapterwise_list> second_list = new ArrayList<Enrolled_course_chapterwise_list>();
    private static final String ARG_POSITION = "position";
    /**
     * Read from the arguments in onCreate; the adapter's getItem and getItemId return values based
     * on this field.
     */
    private int position;
    private int progress = 10;
    private DownloadManager dm;
    long downloadId;
    /**
     * Id of the most recent download from any row; the polling thread reads this field on every
     * pass.
     */
    private long enqueue;
    BroadcastReceiver receiver;
    Intent intent;
    PendingIntent pendingIntent;
    Typeface openSans;
    ProgressBar progressBar;
    RelativeLayout root;
    String course_id;
    float progress_percentage;
    /**
     * These three lists are parallel: the same index in each describes one resource of a lecture
     * (link, file name, is_link flag).
     */
    ArrayList<String> links_list;
    ArrayList<String> links_name;
    ArrayList<String> link_type;
    TextView no_txt;
    /**
     * The three fields below are set only by a successful response; before that certificate_url is
     * null.
     */
    String course_percentage;
    int course_completed;
    String certificate_url;
    /**
     * Creates the fragment with its arguments in a bundle so they survive recreation; onCreate
     * reads them back under the same keys.
     */
    public static LecturesFragment newInstance(int position,String course_id,float progress_percentage ) {
        LecturesFragment f = new LecturesFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("course_id", course_id);
        b.putFloat("progress_percentage",progress_percentage);
        f.setArguments(b);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs=App.preference().getPreferences();
        // Only instances built by newInstance have arguments; any other instance gets null from
        // getArguments and fails here.
        position = getArguments().getInt(ARG_POSITION);
        course_id=getArguments().getString("course_id");
        progress_percentage=getArguments().getFloat("progress_percentage");
        intent = new Intent(getActivity(), getClass());
        pendingIntent = PendingIntent.getActivity(getActivity(), 0,intent, 0);
        // Loaded once per fragment and applied to the empty-list text and every row's text views.
        openSans= Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       View rootView = inflater.inflate(R.layout.enrolled_course_sectioned_list,
               container, false);
        progressBar=(ProgressBar)rootView.findViewById(R.id.loading_progress);
        // The tint-list API exists from Lollipop on; older versions tint the indeterminate
        // drawable with a color filter, if one exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (progressBar.getIndeterminateDrawable() != null)
                progressBar.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
        }
        root=(RelativeLayout)rootView.findViewById(R.id.container_toolbar);
        no_txt=(TextView)rootView.findViewById(R.id.no_txt);
        no_txt.setTypeface(openSans);
        AppLog.e("course id", "$" + course_id);
        // Runs on every view creation, so a view rebuilt from the back stack fetches the
        // curriculum again.
        APICallCurriculum(course_id);
        int[] colors = {0,Constants.THEME_VALUE};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        float final_value=Math.round(progress_percentage);

        /* Register the event */
        getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // trophy is a static view owned by the course screen; the listener reads certificate_url
        // when it is clicked, so it passes the latest response's value, or null if no response has
        // arrived yet.
        EnrolledCourseDetailActivity.trophy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent certificate=new Intent(getActivity(), CertificateActivity.class);
                certificate.putExtra("certi_url",certificate_url);
                startActivity(certificate);
                getActivity().overridePendingTransition(R.anim.enter,R.anim.exit);
            }
        });
        return rootView;

    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView. At that point the adapter shows
        // whatever this instance's list already holds, and the network response replaces it when
        // it arrives.
        links_list = new ArrayList<String>();
        links_name = new ArrayList<String>();
        link_type = new ArrayList<String>();
        // Plain reference assignment: the static list and this instance's list become the same
        // object.
        course_list = lectures;
        if (getActivity() != null) {
            // A new adapter is set instead of relying on notification, because this adapter never
            // registers observers.
            simpleAdapter = new SimpleAdapter(getActivity(),course_list);
            second_list = course_list;
            setListAdapter(simpleAdapter);
            simpleAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Resets the link lists, sends the curriculum request for the given course and user, and
     * builds the rows in the success callback; the progress bar is shown for the duration of the
     * request.
     */
    public void APICallCurriculum(final String course_id) {
        links_list = new ArrayList<String>();
        links_name = new ArrayList<String>();
        link_type = new ArrayList<String>();
        // The user id comes from shared preferences and falls back to an empty string if it is
        // absent.
        Common_API api = new Common_API("SUBSCRIBED_CURRICULUM", course_id, prefs.getString("user_id", ""));
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                progressBar.setVisibility(View.GONE);
            }
        });
        api.setRequestMethod(Request.Method.POST);
        api.setSnackBarRoot(root);
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment is detached is dropped, since views
                // and resources are no longer usable.
                if(isAdded()) {
                AppLog.d("user curriculum ", "is" + response);
                int j;
                String section_id;
                // Any missing key or wrong value type throws here and ends up in the catch block.
                // Rows already added stay in the list, and the trophy and adapter updates below
                // are skipped.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Compared as text, ignoring case; any other status leaves the list and the
                    // trophy as they were.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        String result = jsonObject.getString("result");
                        // Cleared before refilling so a repeated response replaces the rows
                        // instead of appending to them.
                        lectures.clear();
                        chap_pos = 1;
                        links_name.clear();
                        links_list.clear();
                        link_type.clear();
                        JSONArray obj = new JSONArray(result);
                        // An empty result array shows the no-lectures text; otherwise it is
                        // hidden.
                        if (obj.length() == 0) {
                            no_txt.setVisibility(View.VISIBLE);
                        } else {
                            no_txt.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject review = obj.getJSONObject(i);
                            String section_name = review.getString("section_name");
                            int k = i + 1;
                            // For section index 1 named "Basics" the header reads the SECTION
                            // string, then "2 : Basics".
                            String s = App.instance().getResources().getString(R.string.SECTION) + k + " : " + section_name;
                            // Type 1 marks a section header row; type 0 marks a lecture row.
                            lectures.add(new Enrolled_course_chapterwise_list(1, s));
                            // The lecture array is read as text and parsed again into a JSONArray.
                            String lecture_array = review.getString("lecture");
                            JSONArray jsonArray = new JSONArray(lecture_array);
                            for (j = 0; j < jsonArray.length(); j++) {
                                JSONObject chapter = jsonArray.getJSONObject(j);
                                String lecture_name = chapter.getString("lecture_name");
                                String lecture_id = chapter.getString("lecture_id");
                                section_id = chapter.getString("section_id");
                                String lecture_des = chapter.getString("lecture_content");
                                // The key contains a slash as written; its value is shown as a
                                // video duration or a PDF page count depending on the lecture
                                // type.
                                String lecture_type = chapter.getString("video_duration/no_of_pages");
                                String type = chapter.getString("type");
                                String url = chapter.getString("url");
                                String status = chapter.getString("status");
                                String lecture_order = chapter.getString("lecture_order");
                                String youtube_id = chapter.getString("youtube_id");
                                // Fresh lists for each lecture, because each row keeps references
                                // to them; clearing shared lists would leave every row with the
                                // last lecture's resources.
                                links_name = new ArrayList<String>();
                                links_list = new ArrayList<String>();
                                link_type = new ArrayList<String>();
                                // resources_array must be present on every lecture; a missing key
                                // throws and ends parsing.
                                if (chapter.getJSONArray("resources_array").length() != 0) {
                                    for (int m = 0; m < chapter.getJSONArray("resources_array").length(); m++) {
                                        links_list.add(chapter.getJSONArray("resources_array").getJSONObject(m).getString("link"));
                                        links_name.add(chapter.getJSONArray("resources_array").getJSONObject(m).getString("file_name"));
                                        link_type.add(chapter.getJSONArray("resources_array").getJSONObject(m).getString("is_link"));
                                    }
                                }

                                // The constant "0" is passed as-is to the model for every lecture
                                // row.
                                lectures.add(new Enrolled_course_chapterwise_list(0, chap_pos, lecture_name,status,"0",lecture_id,url,type,
                                        lecture_type,lecture_des, links_list, links_name,lecture_order,section_id,link_type,youtube_id));
                                chap_pos = chap_pos + 1;
                            }
                        }
                        // Read after all rows are built, so a missing key here leaves the new rows
                        // in the list but skips the trophy and adapter updates.
                        course_percentage=jsonObject.getString("course_percentage");
                        course_completed=jsonObject.getInt("course_completed");
                        certificate_url=jsonObject.getString("certificate_url");
                        // Only a value of exactly 1 shows the trophy; INVISIBLE keeps its space in
                        // the layout.
                        if(course_completed==1){
                            EnrolledCourseDetailActivity.trophy.setVisibility(View.VISIBLE);
                        }
                        else{
                            EnrolledCourseDetailActivity.trophy.setVisibility(View.INVISIBLE);
                        }
                        if (getActivity() != null){
                            simpleAdapter = new SimpleAdapter(getActivity(),lectures);
                            second_list = lectures;
                            setListAdapter(simpleAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }}

            // A failed request shows a retry message on the snackbar root; any exception from
            // showing it is swallowed.
            @Override
            public void onError(VolleyError error) {
                AppLog.d("user curriculum", "onFailure");
                try {
                    Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Adapter over the flat list, where each item's getType selects a header or a lecture layout
     * and PinnedSectionListView pins the headers.
     */
    public class SimpleAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
        /**
         * All four entries are the same color, and only the first is used.
         */
        private final int[] COLORS = new int[] { R.color.section_color,
                R.color.section_color, R.color.section_color, R.color.section_color };
        private LayoutInflater inflater;
       /**
        * Shadows the fragment's static course_list; every method in this adapter uses this field.
        */
       ArrayList<Enrolled_course_chapterwise_list> course_list;
        Context context;
        /**
         * Overwritten on every getView call, so click listeners capture a final local copy of it
         * instead.
         */
        ViewHolder holder;
        public SimpleAdapter(Context context, ArrayList<Enrolled_course_chapterwise_list> course_list) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.course_list = course_list;}
        /**
         * With an empty register method the list view is never notified, so notifyDataSetChanged
         * has no effect and new data is shown by setting a new adapter.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {}
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {}
        @Override
        public int getCount() {
            return course_list.size();}
        @Override
        public Object getItem(int position) {
            return course_list.get(LecturesFragment.this.position);
        }
        @Override
        public long getItemId(int position) {
            return LecturesFragment.this.position;
        }
        @Override
        public boolean hasStableIds() {
            return false;}
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The item's type decides which layout is inflated and which branch fills it.
            final int type = getItemViewType(position);
            holder = new ViewHolder();
            // A fresh row is inflated on every call; convertView is not reused
            View view = null;
            if (type == 0) {
                view = inflater.inflate(R.layout.enrolled_course_chapter_item, null);
                holder.chap_title = (TextView) view.findViewById(R.id.chap_title);
                holder.chap_number = (TextView) view.findViewById(R.id.chap_number);
                holder.status=(TextView)view.findViewById(R.id.status);
                holder.status_circle=(ImageView)view.findViewById(R.id.status_circle);
                holder.duration=(TextView)view.findViewById(R.id.duration);
                holder.item=(RelativeLayout)view.findViewById(R.id.item_layout);
                holder.circularprogressBar = (ProgressBar) view.findViewById(R.id.circularprogressBar);
                holder.download=(ImageView)view.findViewById(R.id.download);
                // Assumes the circular bar's progress drawable is a GradientDrawable, as the row
                // layout defines it; the theme color is applied to it.
                GradientDrawable myGrad = (GradientDrawable) holder.circularprogressBar.getProgressDrawable();
                myGrad.setColor(Constants.THEME_VALUE);
                holder.chap_title.setTypeface(openSans);
                holder.chap_number.setTypeface(openSans);
                holder.chap_number.setBackgroundColor(Constants.THEME_VALUE);
                holder.status.setTypeface(openSans);
                holder.duration.setTypeface(openSans);
                view.setTag(holder);
            }
            if (type == 1) {
                view = inflater.inflate(R.layout.section_listview_header, null);
                holder.section = (TextView) view.findViewById(R.id.textSeparator);
                holder.section.setTypeface(openSans, Typeface.BOLD);
                view.setTag(holder);
            }
            if (type == 0) {
                // An item with lecture order "3" and title "Intro" shows as a bold "3:" followed
                // by Intro.
                String chap_title_html="<b>" + course_list.get(position).getLecture_order() + ":</b> " + course_list.get(position).getChap_title();
                holder.chap_title.setText(Html.fromHtml(chap_title_html));
                holder.chap_number.setText(String.valueOf(course_list.get(position).getChap_no()));
                // Checks in this order: youtube, video, mp3 or wav, txt or text, Quiz, and
                // otherwise treats the lecture as a PDF with a page count; for "WAV" the row reads
                // the Audio string plus the duration.
                if(course_list.get(position).getLecture_type().equalsIgnoreCase("youtube")){
                    holder.duration.setText(App.instance().getResources().getString(R.string.Youtube_video)+" "+ course_list.get(position).getDuration());
                }
                else {
                    if(course_list.get(position).getLecture_type().equalsIgnoreCase("video")){
                        holder.duration.setText(App.instance().getResources().getString(R.string.Video) + " " + course_list.get(position).getDuration());
                    }else {
                        if(course_list.get(position).getLecture_type().equalsIgnoreCase("mp3")||course_list.get(position).getLecture_type().equalsIgnoreCase("wav")){
                            holder.duration.setText(App.instance().getResources().getString(R.string.Audio) + " " + course_list.get(position).getDuration());
                        }
                        else {
                            if(course_list.get(position).getLecture_type().equalsIgnoreCase("txt")||course_list.get(position).getLecture_type().equalsIgnoreCase("text")){
                                holder.duration.setText(App.instance().getResources().getString(R.string.Text)+" "+ course_list.get(position).getDuration());
                            }
                            else{
                                // Exact, case-sensitive match here, while the click handler below
                                // matches "quiz" ignoring case.
                                if(course_list.get(position).getLecture_type().equals("Quiz")){
                                    holder.duration.setText(App.instance().getResources().getString(R.string.quiz));
                                }
                                else {
                                    holder.duration.setText(App.instance().getResources().getString(R.string.Pdf) + " " + App.instance().getResources().getString(R.string.pages)+" "+course_list.get(position).getDuration());
                                }
                            }
                        }
                    }
                }
                // The server status is compared with the app's localized Restart and Resume
                // strings; any other value shows the start label with an unfilled circle.
                if(course_list.get(position).getStatus().equalsIgnoreCase(App.instance().getResources().getString(R.string.Restart))){
                    holder.status.setText(App.instance().getResources().getString(R.string.Restart));
                    holder.status_circle.setBackgroundResource(R.drawable.icon_circle_full);
                }
                else {
                    if(course_list.get(position).getStatus().equalsIgnoreCase(App.instance().getResources().getString(R.string.Resume))){
                        holder.status_circle.setBackgroundResource(R.drawable.icon_circle_half_filled);
                        holder.status.setText(App.instance().getResources().getString(R.string.Resume));
                    }
                    else {
                        holder.status_circle.setBackgroundResource(R.drawable.icon_circle_unfilled);
                        holder.status.setText(App.instance().getResources().getString(R.string.start));
                    }

                }
                // The listener sits on the row's inner layout because the adapter reports every
                // item disabled, so list item clicks never fire.
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    if(course_list.get(position).getLecture_type().equalsIgnoreCase("quiz")){
                        Intent quiz=new Intent(getActivity(), QuizActivity.class);
                        quiz.putExtra("course_id",course_id);
                        // The flat position counts header rows too, so it indexes directly into
                        // the shared list that the opened screen updates.
                        quiz.putExtra("adap_pos",position);
                        quiz.putExtra("lecture_id", course_list.get(position).getLecture_id());
                        quiz.putExtra("section_id", course_list.get(position).getSection_id());
                        startActivity(quiz);
                        getActivity().overridePendingTransition(R.anim.enter,R.anim.exit);
                    }
                        else {
                        Intent lecture_detail = new Intent(getActivity(), LectureDetailActivity.class);
                        lecture_detail.putExtra("type", course_list.get(position).getLecture_type());
                        lecture_detail.putExtra("url", course_list.get(position).getUrl());
                        lecture_detail.putExtra("adap_pos", position);
                        lecture_detail.putExtra("content", course_list.get(position).getLecture_des());
                        lecture_detail.putExtra("course_id", course_id);
                        lecture_detail.putExtra("section_id", course_list.get(position).getSection_id());
                        lecture_detail.putExtra("lecture_id", course_list.get(position).getLecture_id());
                        lecture_detail.putExtra("status", course_list.get(position).getStatus());
                        lecture_detail.putExtra("youtube_id", course_list.get(position).getYoutube_id());
                        lecture_detail.putStringArrayListExtra("links", course_list.get(position).getLinks_list());
                        lecture_detail.putStringArrayListExtra("links_name", course_list.get(position).getLinks_name());
                        lecture_detail.putStringArrayListExtra("links_type", course_list.get(position).getLink_type());
                        startActivity(lecture_detail);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    }
                });
                // Captures this call's holder so the download listener and polling thread update
                // the row they belong to.
                final ViewHolder row = holder;
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only http or https URLs pass the check below; anything else returns
                        // before any view changes.
                        String uri=course_list.get(position).getUrl();
                        // A text, YouTube or quiz lecture has no file to download
                        if (!URLUtil.isNetworkUrl(uri)) return;
                        // The download button is swapped for the circular progress bar for the
                        // rest of the download.
                        row.download.setVisibility(View.GONE);
                        row.circularprogressBar.setVisibility(View.VISIBLE);
                        dm = (DownloadManager) App.instance().getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager
                                .Request(Uri.parse(uri));
                        request.setDescription("Downloading lectures");
                        request.setTitle("2131624007");
                    /* Make this downloaded file to be scanned by Media Scanner */
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    /* Enqueue a new download and save the reference id */
                        enqueue=dm.enqueue(request);
                        downloadId =intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        // Polls the DownloadManager row about once a second until the download
                        // ends or the thread is interrupted.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean downloading = true;
                                while (downloading) {
                                    DownloadManager.Query q = new DownloadManager.Query();
                                    q.setFilterById(enqueue);
                                    Cursor cursor = dm.query(q);
                                    // A removed download leaves no row to poll
                                    if (!cursor.moveToFirst()) {
                                        cursor.close();
                                        break;
                                    }
                                    final int bytes_downloaded = cursor.getInt(cursor
                                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                    // The loop ends after success or failure; pending, running and
                                    // paused downloads keep polling.
                                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                        downloading = false;
                                    }
                                    double dl_progress = (double) bytes_downloaded / bytes_total * 100;
                                    // The row's view, not the activity, which is null once the user has left
                                    row.circularprogressBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Max and progress are both scaled by 100, so the bar
                                            // shows the ratio of bytes downloaded to total bytes.
                                            row.circularprogressBar.setMax(bytes_total*100);
                                            row.circularprogressBar.setProgress(bytes_downloaded*100);
                                        }
                                    });
                                    cursor.close();
                                    // An interrupt during the pause ends the loop.
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        downloading = false;
                                    }
                                }
                            }
                        }).start();
                    }
                });
            }
            else if (type == 1) {
                // Header rows take the first entry of COLORS as background and the header text
                // from the item's title.
                holder.section.setBackgroundColor(parent.getResources().getColor(COLORS[0]));
                holder.section.setText(course_list.get(position).getChap_title());
            }

            return view;
        }

        /**
         * Two view types match the values 0 and 1 used by the items' getType.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Always false, so the list never switches to an empty view; the response handler shows
         * no_txt instead.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
           return course_list.get(position).getType();
        }

        /**
         * Only header rows (type 1) are pinned by the list view.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every item is disabled, so the list draws no selection; clicks are handled by listeners
         * on the row's inner views.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
        /**
         * Header rows use only section; lecture rows use the other fields.
         */
        public class ViewHolder {
            public TextView section;
            public TextView chap_title;
            public TextView chap_number;
            public TextView status;
            public TextView duration;
            ImageView download,status_circle;
            ProgressBar circularprogressBar;
            RelativeLayout item;
        }
    }
}
