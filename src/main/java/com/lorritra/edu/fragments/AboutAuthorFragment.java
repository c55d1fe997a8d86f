/*
 * Shows a course author's name, photo and HTML biography in a pager page, fetched with an
 * ABOUT_AUTHOR request for the course id given to newInstance. The fetch is lazy: onCreateView
 * starts it only when the page is already visible, and setUserVisibleHint starts it the first time
 * the page becomes visible after its view exists. _areLecturesLoaded keeps the two paths from both
 * firing for one view. Common_API sends a POST, the loader listener shows and hides the progress
 * bar, and the callback fills the views only while the fragment is still added.
 */
package com.lorritra.edu.fragments;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutAuthorFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    ImageView author_img;
    TextView author_name, about_author;
    ScrollView root;
    RelativeLayout roots;
    Typeface openSans;
    String course_id;
    MaterialProgressBar laoding_progress;
    /**
     * True once a request has been started for the current view, or when the view was created
     * while visible.
     */
    boolean _areLecturesLoaded = false;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static AboutAuthorFragment newInstance(int sectionNumber, String course_id) {
        // Arguments go in a Bundle so they survive the system recreating the fragment; onCreate
        // reads course_id back from it.
        AboutAuthorFragment fragment = new AboutAuthorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, sectionNumber);
        args.putString("course_id", course_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment was built through newInstance, so direct
        // construction fails here.
        course_id = getArguments().getString("course_id");

        // onCreate runs after attach, so getActivity() is set here for the asset lookup.
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_author_fragment, container, false);

        author_img = (ImageView) rootView.findViewById(R.id.author_img);

        author_name = (TextView) rootView.findViewById(R.id.author_name);
        about_author = (TextView) rootView.findViewById(R.id.author_designation);

        laoding_progress = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        // Tint lists on the indeterminate drawable exist from Lollipop on. Older versions color
        // the drawable directly with an SRC_IN filter, and skip this when the bar has no
        // indeterminate drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            laoding_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            if (laoding_progress.getIndeterminateDrawable() != null)
                laoding_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        root = (ScrollView) rootView.findViewById(R.id.root_layout);

        roots = (RelativeLayout) rootView.findViewById(R.id.root);

        about_author.setTypeface(openSans);
        author_name.setTypeface(openSans, Typeface.BOLD);

        // A new view has no data yet: a page already visible loads now, any other page on its
        // next visible hint.
        _areLecturesLoaded = getUserVisibleHint();
        if (_areLecturesLoaded) {
            APICallAboutauthor(course_id);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void APICallAboutauthor(String course_id) {
        // Each call builds a new Common_API, so two calls send two separate requests.
        Common_API api = new Common_API("ABOUT_AUTHOR", course_id);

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

        api.setSnackBarRoot(roots);

        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {

            @Override
            public void onResponse(String response) {

                // The response can arrive after the fragment is detached; skipping it then avoids
                // updating the views of a page that is no longer attached.
                if (isAdded()) {
                    AppLog.d("About author response", "is" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Any status other than "true", in any letter case, leaves the views as
                        // they are.
                        if (status.equalsIgnoreCase("true")) {
                            // getString returns a nested object as its JSON text, so re-parsing
                            // works whether "result" is sent as an object or as a string holding
                            // one.
                            String result = jsonObject.getString("result");
                            JSONObject obj = new JSONObject(result);
                            // All three keys are read before any view changes, so a missing key
                            // throws JSONException and leaves every view untouched.
                            String user_name = obj.getString("user_name");
                            String user_image = obj.getString("user_image");
                            String about = obj.getString("about");

                            author_name.setText(user_name);
                            // about holds HTML markup, rendered as styled text rather than shown
                            // raw.
                            about_author.setText(Html.fromHtml(about));

                            // Picasso loads asynchronously and sets the image on author_img when
                            // it arrives.
                            App.getPicasso()
                                    .load(user_image)
                                    .transform(new CircleTransform())
                                    .into(author_img);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // No isAdded check here; the string is read through App.instance() rather than the
                // fragment.
                Util.showMessage(roots, App.instance().getResources().getString(R.string.pls_try));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on the first visible hint once the view exists. The flag is set even if the
        // request later fails, so this view does not request again.
        if (isVisibleToUser && !_areLecturesLoaded && getView() != null) {
            APICallAboutauthor(course_id);
            _areLecturesLoaded = true;
        }
    }
}
