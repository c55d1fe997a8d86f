/*
 * Lists a course's curriculum in a pager page: section headers and their lectures in one ListView,
 * fetched with a CURRICULUM request for the course id given to newInstance. onCreateView loads
 * when the page is already visible, and setUserVisibleHint loads on the first visible hint after
 * the view exists; _areLecturesLoaded guards both paths. Each successful response is turned into a
 * new SectionedListAdapter, with header rows and lecture rows in server order, and it replaces the
 * ListView's adapter once parsing finishes. An empty result shows the no_curriculum text.
 */
package com.lorritra.edu.fragments;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.adapter.SectionedListAdapter;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCurriculumFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    RelativeLayout root;
    Typeface openSans;
    TextView empty_text;
    /**
     * chap_pos numbers lectures across all sections and starts at 1; position holds the page index
     * from the arguments.
     */
    int chap_pos = 1, position;
    String course_id;
    MaterialProgressBar laoding_progress;
    public ListView section_listview;
    /**
     * Rebuilt on each response rather than updated in place.
     */
    public SectionedListAdapter listAdapter;

    boolean _areLecturesLoaded = false;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static CourseCurriculumFragment newInstance(int sectionNumber, String course_id) {
        CourseCurriculumFragment fragment = new CourseCurriculumFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, sectionNumber);
        args.putString("course_id", course_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment was made through newInstance.
        position = getArguments().getInt(ARG_POSITION);

        course_id = getArguments().getString("course_id");

        // Without an activity, openSans stays null, and setTypeface(null) on empty_text falls back
        // to the default face.
        if (getActivity() != null) {
            openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.course_curriculum_fragment, container, false);
        section_listview = (ListView) rootView.findViewById(R.id.section_listview);
        laoding_progress = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        // Lollipop and later tint through a ColorStateList. Older versions filter the
        // indeterminate drawable with SRC_IN when one exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            laoding_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (laoding_progress.getIndeterminateDrawable() != null)
                laoding_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        empty_text = (TextView) rootView.findViewById(R.id.empty_text);
        root = (RelativeLayout) rootView.findViewById(R.id.container_toolbar);
        empty_text.setTypeface(openSans);

        // A new view has no data yet: a page already visible loads now, any other page on its
        // next visible hint.
        _areLecturesLoaded = getUserVisibleHint();
        if (_areLecturesLoaded) {
            APICallCourseCurriculum(course_id);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void APICallCourseCurriculum(String course_id) {
        // A fresh Common_API per call; repeated calls send repeated requests.
        Common_API api = new Common_API("CURRICULUM", course_id);

        api.setRequestMethod(Request.Method.POST);

        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                laoding_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTransmission() {
                laoding_progress.setVisibility(View.GONE);
            }
        });

        api.setSnackBarRoot(root);

        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {

            @Override
            public void onResponse(String response) {
                // Created before the isAdded check, so a late response still builds an adapter
                // that is never attached.
                listAdapter = new SectionedListAdapter(getActivity());
                if (isAdded()) {
                    AppLog.d("curriculum response", "is" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Any status other than "true", in any letter case, leaves both the list
                        // and empty_text unchanged.
                        if (status.equalsIgnoreCase("true")) {
                            String result = jsonObject.getString("result");
                            // getString returns a nested array as its JSON text, so this parses
                            // whether "result" arrives as an array or as a string holding one.
                            JSONArray obj = new JSONArray(result);
                            // An empty array still reaches setAdapter below, so the list is
                            // replaced by an empty adapter while no_curriculum shows.
                            if (obj.length() == 0) {
                                empty_text.setVisibility(View.VISIBLE);
                                empty_text.setText(getResources().getString(R.string.no_curriculum));
                            } else {
                                empty_text.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject review = obj.getJSONObject(i);

                                String section_name = review.getString("section_name");


                                // Headers count from 1 by array index: the first element with
                                // section_name "Basics" gives "SECTION 1 : Basics".
                                listAdapter.addSectionHeaderItem("SECTION " + (i + 1) + " : " + section_name);

                                String lecture_array = review.getString("lecture");

                                JSONArray jsonArray = new JSONArray(lecture_array);

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject chapter = jsonArray.getJSONObject(j);

                                    String lecture_name = chapter.getString("lecture_name");
                                    // The slash is part of the key name, not a path.
                                    String lecture_type = chapter.getString("video_duration/no_of_pages");

                                    String type = chapter.getString("type");
                                    String lecture_des = chapter.getString("lecture_des");
                                    // Lecture numbers run on across sections: with sections of 3
                                    // and 2 lectures, the first gets 1 to 3 and the second 4 and
                                    // 5.
                                    listAdapter.addItem(chap_pos, lecture_name, lecture_type, lecture_des, type, "0");
                                    chap_pos = chap_pos + 1;
                                }
                            }
                            // The adapter is attached only after every section parses; a
                            // JSONException partway leaves the ListView with its previous adapter.
                            if (getActivity() != null) {
                                section_listview.setAdapter(listAdapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors only show the pls_try message; the list and empty_text keep whatever they
                // showed before.
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on the first visible hint once the view exists. The flag is set even if the
        // request later fails, so this view does not request again.
        if (isVisibleToUser && !_areLecturesLoaded && getView() != null) {
            APICallCourseCurriculum(course_id);
            _areLecturesLoaded = true;
        }
    }
}
