/*
 * Shows a course's reviews as one page of a paged host. newInstance puts the page position and
 * course id into the arguments, and onCreate reads them back and loads a font. onCreateView builds
 * the list and loads right away only if the page is already visible; otherwise setUserVisibleHint
 * starts the load later. APICallCourseReview sends a "REVIEW" request, parses the JSON into
 * Reviews_list objects and binds them through ReviewAdapter, which reuses row views through a
 * tagged ViewHolder. The load flag is reset each time the view is created, so a recreated view
 * loads again.
 */
package com.lorritra.edu.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.lorritra.edu.model.Reviews_list;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseReviewFragment extends Fragment {
	/**
	 * Arguments go into a Bundle rather than a constructor because the framework recreates
	 * fragments with the no-argument constructor and restores only the arguments.
	 */
	public static CourseReviewFragment newInstance(int position, String course_id)
	{
		CourseReviewFragment f = new CourseReviewFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putString("course_id", course_id);
		f.setArguments(args);

		return f;
	}

	private static final String ARG_POSITION = "position";
	private int position;
	ListView review_listview;
	TextView empty_txt,add_announcement;
	ReviewAdapter reviewListAdapter;
	RelativeLayout root;
	ArrayList<Reviews_list> reviews_list;
	/**
	 * True once a load has been started for the current view; onCreateView and setUserVisibleHint
	 * both read and write it.
	 */
	boolean _areLecturesLoaded = false;
	String course_id;
	MaterialProgressBar laoding_progress;
	Typeface openSans;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is only non-null when the fragment was built through newInstance, so
		// creating it any other way fails here.
		position = getArguments().getInt(ARG_POSITION);
		course_id = getArguments().getString("course_id");
		// The typeface is created once per fragment and shared by the empty-state text and every
		// adapter row.
		openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
	}



	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.course_curriculum_fragment, container, false);
		review_listview = (ListView) rootView.findViewById(R.id.section_listview);
		empty_txt = (TextView) rootView.findViewById(R.id.empty_text);
		add_announcement = (TextView) rootView.findViewById(R.id.add_announcement);
		add_announcement.setVisibility(View.GONE);
		laoding_progress = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
		// API 21 and up can tint the indeterminate drawable directly; older devices fall back to a
		// colour filter, guarded because the drawable may be absent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			laoding_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));

		} else if (laoding_progress.getIndeterminateDrawable() != null) {
			laoding_progress.getIndeterminateDrawable().setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);
		}

		root = (RelativeLayout) rootView.findViewById(R.id.container_toolbar);
		empty_txt.setTypeface(openSans);
		// A new view has no data yet: a page already visible loads now, any other page on its
		// next visible hint.
		_areLecturesLoaded = getUserVisibleHint();
		if (_areLecturesLoaded) {
			APICallCourseReview(course_id);
		}
		return rootView;
	}

	public void APICallCourseReview(String course_id) {
		Common_API api = new Common_API("REVIEW", course_id);
		// The loader listener shows the progress bar while the request is in flight and hides it
		// when it stops, whatever the outcome.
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

				// The callback can arrive after the fragment is detached, when views and resources
				// are no longer usable; such responses are dropped.
				if (isAdded()) {
					AppLog.d("course review response", "is" + response);

					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only a status of "true" (in any case) updates the list; any other status
						// leaves the current rows and empty text unchanged.
						if (jsonObject.getString("status").equalsIgnoreCase("true")) {
							laoding_progress.setVisibility(View.GONE);
							reviews_list = new ArrayList<Reviews_list>();
							String result = jsonObject.getString("result");
							// Reading "result" as a string and re-parsing it works whether the
							// server sends a JSON array or the array encoded as a string.
							JSONArray jsonArray = new JSONArray(result);
							reviews_list.clear();
							// An empty array shows the no-reviews message; any rows hide and clear
							// it.
							if(jsonArray.length()==0){
								empty_txt.setVisibility(View.VISIBLE);
								empty_txt.setText(R.string.msg_no_reviews);
							}
							else {
								empty_txt.setVisibility(View.GONE);
								empty_txt.setText("");
							}
							for (int i= 0; i< jsonArray.length(); i++){
								JSONObject review = jsonArray.getJSONObject(i);

								// Each field is required: a missing key throws JSONException,
								// which is caught below and stops parsing at that row.
								String user_name = review.getString("user_name");
								String user_image = review.getString("user_image");
								String review_desc = review.getString("review_desc");
								String rating = review.getString("rating");
								String review_date = review.getString("review_date");
								reviews_list.add(new Reviews_list(user_name,user_image,review_desc,rating,review_date));

								if(getActivity()!= null) {
									// A new adapter over the same growing list is set after each
									// row, so the view ends bound to every row parsed; if a later
									// row throws, the earlier rows stay shown.
									reviewListAdapter = new ReviewAdapter(getActivity(), reviews_list);
									review_listview.setAdapter(reviewListAdapter);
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
				// Any network or server error only shows a retry message on the root layout; the
				// list is not changed.
				Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
			}
	});
	}


	// Reviews are loaded only the first time the page becomes visible once its view exists.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView, when getView() is still null; in that case
		// onCreateView starts the load itself.
		if (isVisibleToUser && !_areLecturesLoaded && getView() != null) {
			APICallCourseReview(course_id);
			_areLecturesLoaded = true;
		}
	}
	/**
	 * Adapts the fragment's review list to rows; it holds a reference to the list it is given, not
	 * a copy.
	 */
	public class ReviewAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		String date_of_workout;
		ArrayList<Reviews_list> reviews_list;
		ViewHolder holder;

		public ReviewAdapter(Context _context, ArrayList<Reviews_list> reviews_list) {
			inflater = LayoutInflater.from(_context);
			this.context = _context;
			this.reviews_list = reviews_list;
		}

		@Override
		public int getCount() {
			return reviews_list.size();
		}

		@Override
		public Object getItem(int position) {
			return reviews_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no row to recycle, so one is inflated and its child views
			// are cached in a ViewHolder stored as the tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.course_review_list_item, parent, false);
				holder = new ViewHolder();
				holder.profile_img = (ImageView) convertView.findViewById(R.id.profile_img);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
				holder.review_content = (TextView) convertView.findViewById(R.id.review_content);
				holder.review_rating = (SimpleRatingBar) convertView.findViewById(R.id.course_rating);

				holder.username.setTypeface(openSans,Typeface.BOLD);
				holder.date_time.setTypeface(openSans);
				holder.review_content.setTypeface(openSans);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.username.setText(reviews_list.get(position).getUser_name());
			holder.date_time.setText(reviews_list.get(position).getReview_date());
			holder.review_content.setText(reviews_list.get(position).getReview_desc());
			// An empty rating shows zero stars; otherwise the text is parsed as a float, so "4.5"
			// shows four and a half stars, and a non-numeric value throws NumberFormatException.
			if (!TextUtils.isEmpty(reviews_list.get(position).getRating())){
			holder.review_rating.setRating(Float.parseFloat(reviews_list.get(position).getRating()));
			}
			else {
				holder.review_rating.setRating(0.0F);
			}


			// Picasso cancels any earlier request aimed at the same ImageView, so a recycled row
			// does not later receive the previous user's image.
			App.getPicasso().load(reviews_list.get(position).getUser_image())
					.transform(new CircleTransform()).into(holder.profile_img);
			return convertView;
		}

		/**
		 * Caches one row's child views so a recycled row skips the findViewById lookups.
		 */
		public class ViewHolder {

			ImageView profile_img;
			public TextView username, date_time,review_content;
			SimpleRatingBar review_rating;
			RelativeLayout item;
		}
	}
}
