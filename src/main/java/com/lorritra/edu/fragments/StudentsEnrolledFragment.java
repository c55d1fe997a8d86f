/*
 * Shows the students enrolled in one course as a page of a paged host, with a round avatar and a
 * name per row, or "No Students" when the list is empty. It posts a Common_API request keyed
 * "STUDENTS_ENROLLED" with the course id, parses the JSON reply into students_enrolled_list items
 * and hands them to a new StudentsAdapter. Loading waits until the page is visible. onCreateView
 * and setUserVisibleHint share the _areLecturesLoaded flag, so each view requests the data at most
 * once. Instances must come from newInstance, because onCreate reads the course id back from the
 * arguments.
 */
package com.lorritra.edu.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.CircleTransform;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.model.students_enrolled_list;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentsEnrolledFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    String course_id;
    private int position;
    Typeface openSans;
    ArrayList<students_enrolled_list> students_list;

    StudentsAdapter studentsAdapter;

    ListView enrolled_students_listview;
    MaterialProgressBar loader;
    TextView empty_txt;
    RelativeLayout root;

    boolean _areLecturesLoaded = false;

    /**
     * Keeps position and course id in the arguments bundle. onCreate reads them from there, so a
     * fragment built with the bare constructor has null arguments, and onCreate throws a
     * NullPointerException.
     */
    public static StudentsEnrolledFragment newInstance(int position, String course_id) {
        StudentsEnrolledFragment f = new StudentsEnrolledFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("course_id", course_id);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
        course_id = getArguments().getString("course_id");
        // The typeface is loaded once per fragment and reused by the empty-text label and by every
        // list row.
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.course_curriculum_fragment, container, false);

        enrolled_students_listview = (ListView) rootView.findViewById(R.id.section_listview);
        empty_txt = (TextView) rootView.findViewById(R.id.empty_text);
        loader = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);

        // On API 21 and later the spinner is tinted through a tint list. Older versions colour the
        // drawable with a filter, and skip this when there is no drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loader.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));

        } else {
            if (loader.getIndeterminateDrawable() != null) {
                loader.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, android.graphics.PorterDuff.Mode.SRC_IN);

            }
        }
        // root is the anchor that Common_API and onError use for snackbar messages.
        root = (RelativeLayout) rootView.findViewById(R.id.container_toolbar);
        empty_txt.setTypeface(openSans);

        // A new view has no data yet: a page already visible loads now, any other page on its
        // next visible hint.
        _areLecturesLoaded = getUserVisibleHint();
        if (_areLecturesLoaded) {
            APICallStudentsEnrolled(course_id);
        }

        return rootView;
    }

    /**
     * Makes one request whose loader callbacks show the spinner while it is in flight and hide it
     * afterwards. A successful reply replaces students_list and the list adapter. A failed one
     * only shows a retry message, so rows already on screen stay as they were.
     */
    public void APICallStudentsEnrolled(String course_id) {
        Common_API _api = new Common_API("STUDENTS_ENROLLED", course_id);
        _api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                loader.setVisibility(View.GONE);
            }
        });
        _api.setRequestMethod(Request.Method.POST);
        _api.setSnackBarRoot(root);
        _api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity; the guard then
                // drops it instead of touching views.
                if (isAdded())

                {
                    AppLog.d("enrolled response", "is" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status is compared as text, ignoring case. Any status other than
                        // true leaves the list and the empty label unchanged. A missing status key
                        // throws JSONException, which the catch below absorbs.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            students_list = new ArrayList<>();
                            // result is read as a string and parsed a second time, so it is
                            // expected to hold the text of a JSON array.
                            String result = jsonObject.getString("result");
                            JSONArray obj = new JSONArray(result);
                            students_list.clear();
                            // For example, a result of "[]" shows "No Students", and any non-empty
                            // array hides the label and clears its text.
                            if (obj.length() == 0) {
                                empty_txt.setVisibility(View.VISIBLE);
                                empty_txt.setText("No Students");
                            } else {
                                empty_txt.setVisibility(View.GONE);
                                empty_txt.setText("");
                            }
                            // Every element needs student_name, student_imag and student_id. One
                            // missing key throws mid-loop, and the adapter is then never set, so
                            // even rows parsed earlier are not shown.
                            for (int i = 0; i < obj.length(); i++) {

                                JSONObject review = obj.getJSONObject(i);

                                String user_name = review.getString("student_name");
                                String user_image = review.getString("student_imag");
                                String user_id = review.getString("student_id");

                                students_list.add(new students_enrolled_list(user_name, user_image, user_id));

                            }

                            // A fresh adapter is built for each successful reply rather than
                            // updating the old one.
                            if (getActivity() != null) {
                                studentsAdapter = new StudentsAdapter(getActivity(), students_list);
                                enrolled_students_listview.setAdapter(studentsAdapter);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Every Volley failure shows the same generic message. Hiding the spinner is left
                // to onStopTransmission.
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    /**
     * Loads only on the first time the page is visible once its view exists. The flag is reset
     * only by a new view, so a failed request is not retried by swiping back.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. Skipping the request then leaves the flag
        // false, so onCreateView makes the call once the page is visible.
        if (isVisibleToUser && !_areLecturesLoaded && getView() != null) {
            APICallStudentsEnrolled(course_id);
            _areLecturesLoaded = true;
        }
    }

    /**
     * Adapts the list reference it is given, without copying it; item ids are simply row
     * positions.
     */
    public class StudentsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        ArrayList<students_enrolled_list> students_list;
        StudentsAdapter.ViewHolder holder;

        public StudentsAdapter(Context context, ArrayList<students_enrolled_list> students_list) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.students_list = students_list;

        }

        @Override
        public int getCount() {
            return students_list.size();
        }

        @Override
        public Object getItem(int position) {
            return students_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are inflated only when none is recycled. Their child views are cached in a
            // ViewHolder stored as the tag, so reused rows skip findViewById and the typeface
            // setup.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.students_enrolled_repeat_item, parent, false);
                holder = new ViewHolder();

                holder.profile_img = (ImageView) convertView.findViewById(R.id.author_img);

                holder.username = (TextView) convertView.findViewById(R.id.author_name);
                holder.username.setTypeface(openSans);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            students_enrolled_list item = students_list.get(position);
            holder.username.setText(item.getUser_name());

            // Picasso shows a light grey colour while loading and on failure, and crops the avatar
            // through CircleTransform. Loading into a recycled ImageView replaces the request that
            // view had before.
            App.getPicasso().load(item.getUser_image())
                    .placeholder(R.color.bg_lite_gray)
                    .error(R.color.bg_lite_gray)
                    .transform(new CircleTransform())
                    .into(holder.profile_img);

            return convertView;
        }

        public class ViewHolder {

            ImageView profile_img;
            public TextView description;
            public TextView username;
        }
    }
}
