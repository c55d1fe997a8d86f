/*
 * Home screen that fetches featured, latest and most-viewed courses plus banner images in one
 * request, then shows one course list at a time in a grid and the banners in an auto-scrolling
 * pager. onCreate loads the font and preferences, and onCreateView binds the views, wires the
 * three tab texts and starts APICallCourseList. The response fills the three static lists and the
 * banner list, then installs a GridviewAdapter over the latest list and a CustomPagerAdapter over
 * the banners. Tapping a tab swaps the grid's adapter to that tab's list. Tapping a course opens
 * one of two detail activities, and either activity can call back through OnRefreshListener to
 * reload everything. The static lists and adapter are replaced on each load, so any reader sees
 * only the lists from the most recent call.
 */
package com.lorritra.edu.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.VolleyError;
import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.activity.BuyPaidCourses;
import com.lorritra.edu.activity.CourseDetailActivity;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;
import com.lorritra.edu.api.OnLoaderListener;
import com.lorritra.edu.api.OnRefreshListener;
import com.lorritra.edu.model.Course_list;
import com.lorritra.edu.model.HomePage_Grid_list;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    ArrayList<Course_list> array_list;
    /**
     * Static, so every instance and any other class share them. APICallCourseList replaces all
     * three with new lists before each request, and the tab listeners build adapters over
     * whichever lists are current.
     */
    public static ArrayList<HomePage_Grid_list> featured_grid_list,latest_grid_list,most_viewed_grid_list;
    /**
     * Reassigned by each tab click and by every successful load. The grid shows whichever adapter
     * was set last.
     */
    public static GridviewAdapter adapter;
    CoordinatorLayout root_layout;
    public TextView course_title,original_price,course_author;
    RatingBar course_rating;
    ImageView course_cover_image;
    CoordinatorLayout root;
    CustomPagerAdapter mCustomPagerAdapter;
    Fragment fragment;
    RelativeLayout item_layout;
    TextView featured_course_text, latest_course_text, most_viewed_course_text;
    public TextView featured_view_all,most_viewed_view_all, latest_view_all;
    LinearLayout featured_linear, latest_linear, most_viewed_linear;
    HorizontalScrollView featured_hs_scroll, latest_hs_scroll, most_viewed_hs_scroll;
    RelativeLayout item,visible_layout;
    AutoScrollViewPager mViewPager;
    SharedPreferences prefs;
    MaterialProgressBar loading_progress;
    GridView grid_view;
    Dialog dialog;
    Animation anim;
    /**
     * Banner image URLs, kept parallel to banner_link_array so both always have the same length.
     * The pager adapter holds these same list instances, and each reload clears and refills them
     * in place.
     */
    ArrayList<String> img_array = new ArrayList<String>();
    ArrayList<String> banner_link_array = new ArrayList<String>();
    Typeface openSans;
    TextView no_courses_txt;
    LinearLayout tab_linear;
    View tabs_shadow;

    public HomeFragment() {}

    /**
     * Stores the index under the Integer class name as key. Nothing in this class reads that
     * argument back.
     */
    public static HomeFragment newInstance(int index) {
        HomeFragment contentFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Integer.class.getName(), index);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font must exist before onCreateView and GridviewAdapter.getView run, because both
        // apply it to the tab texts and grid cells.
        openSans = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        // Preferences supply the user_id that APICallCourseList sends with the request.
        prefs = App.preference().getPreferences();
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);


    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        root_layout = (CoordinatorLayout) rootView.findViewById(R.id.root_layout);
        root = root_layout;
        visible_layout = (RelativeLayout) rootView.findViewById(R.id.layout);
        // Hidden until the first response arrives. onResponse makes it visible before it checks
        // the status, so a reply with a false status still reveals the empty layout.
        visible_layout.setVisibility(View.GONE);
        no_courses_txt = (TextView) rootView.findViewById(R.id.no_courses_txt);
        tab_linear = (LinearLayout) rootView.findViewById(R.id.relative);
        tabs_shadow = rootView.findViewById(R.id.tabs_shadow);
        grid_view = (GridView) rootView.findViewById(R.id.grid_view);
        featured_course_text = (TextView) rootView.findViewById(R.id.featured_course_text);
        latest_course_text = (TextView) rootView.findViewById(R.id.latest_course_text);
        // The latest tab starts selected, with the theme colour and the underline drawable, to
        // match the adapter that a successful load installs.
        latest_course_text.setBackgroundColor(Constants.THEME_VALUE);
        most_viewed_course_text = (TextView) rootView.findViewById(R.id.most_viewed_course_text);
        mViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.pager);

        // The banners advance every 4000 ms. Border animation is turned off, so the pager does not
        // play the edge effect when it wraps.
        mViewPager.setInterval(4000);
        mViewPager.startAutoScroll();
        mViewPager.setBorderAnimation(false);

        featured_course_text.setTypeface(openSans,Typeface.BOLD);
        latest_course_text.setTypeface(openSans,Typeface.BOLD);
        most_viewed_course_text.setTypeface(openSans,Typeface.BOLD);

        featured_course_text.setBackgroundResource(R.color.transparent);
        most_viewed_course_text.setBackgroundResource(R.color.transparent);
        latest_course_text.setBackground(getResources().getDrawable(R.drawable.line));
        latest_course_text.setTextColor(Constants.THEME_VALUE);


        // The dialog must exist before APICallCourseList, which sets its content and shows it. Any
        // exception thrown while building the dialog or starting the request is caught here,
        // leaving the content layout hidden.
        try {
            dialog = new Dialog(getActivity(), R.style.NewDialog);
            APICallCourseList();

        } catch (Exception ignored) {

        }


        // Each tab listener marks its own tab with the theme colour and the underline, resets the
        // other two to black and transparent, and points the grid at a new adapter over its list.
        // The string passed to the adapter is later sent to the detail screen as page_course.
        latest_course_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                latest_course_text.setTextColor(Constants.THEME_VALUE);
                featured_course_text.setTextColor(Color.parseColor("#000000"));
                most_viewed_course_text.setTextColor(Color.parseColor("#000000"));

                latest_course_text.setBackgroundResource(R.drawable.line);
                most_viewed_course_text.setBackgroundResource(R.color.transparent);
                featured_course_text.setBackgroundResource(R.color.transparent);

                // Without an activity no new adapter is built, and the grid is given the previous
                // static adapter again.
                if (getActivity()!=null){
                    adapter = new GridviewAdapter(getActivity(), latest_grid_list,"latest");
                }
                grid_view.setAdapter(adapter);

            }
        });

        // Same pattern as the latest tab, using the most-viewed list and the "most_viewed" key.
        most_viewed_course_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                latest_course_text.setTextColor(Color.parseColor("#000000"));
                featured_course_text.setTextColor(Color.parseColor("#000000"));
                most_viewed_course_text.setTextColor(Constants.THEME_VALUE);

                most_viewed_course_text.setBackgroundResource(R.drawable.line);
                featured_course_text.setBackgroundResource(R.color.transparent);
                latest_course_text.setBackgroundResource(R.color.transparent);

                if (getActivity()!=null){
                    adapter = new GridviewAdapter(getActivity(), most_viewed_grid_list,"most_viewed");
                }
                grid_view.setAdapter(adapter);

            }
        });


        // Same pattern, using the featured list and the "featured" key.
        featured_course_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                latest_course_text.setTextColor(Color.parseColor("#000000"));
                featured_course_text.setTextColor(Constants.THEME_VALUE);
                most_viewed_course_text.setTextColor(Color.parseColor("#000000"));

                featured_course_text.setBackgroundResource(R.drawable.line);
                most_viewed_course_text.setBackgroundResource(R.color.transparent);
                latest_course_text.setBackgroundResource(R.color.transparent);


                if (getActivity()!=null){
                    adapter = new GridviewAdapter(getActivity(), featured_grid_list,"featured");
                }
                grid_view.setAdapter(adapter);

            }
        });



        // Either detail screen can trigger a full reload of all three lists and the banners
        // through this listener. Each onCreateView registers a new listener; one left from a
        // fragment that is no longer added does nothing.
        CourseDetailActivity.setCustomObjectListener(new OnRefreshListener() {
            @Override
            public void updateData() {
                // isAdded guards against a listener from a detached fragment touching views or
                // starting a request.
                if (isAdded())
                    APICallCourseList();
            }
        });

        BuyPaidCourses.setCustomObjectListener(new OnRefreshListener() {
            @Override
            public void updateData() {
                if (isAdded())
                    APICallCourseList();
            }
        });

        return rootView;
    }


    /**
     * Pages the banner images: one page per URL in img_array. The page view itself is returned as
     * the page key.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        ArrayList<String> img_array;
        ArrayList<String> banner_link;


        public CustomPagerAdapter(Context context, ArrayList<String> img, ArrayList<String> banner_links) {
            mContext = context;
            img_array = img;
            banner_link = banner_links;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // The count follows the shared img_array, which onResponse refills before it creates
            // this adapter.
            return img_array.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself, so a plain identity check matches
            // a page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            final RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.imageView);


            ImageView slider_bg= (ImageView) itemView.findViewById(R.id.slider_bg);

            // Picasso fetches the image in the background and sets it into the ImageView once it
            // loads.
            App.getPicasso().load(img_array.get(position)).into(slider_bg);


            // The page must be added to the container here, because the pager does not add the
            // view returned by instantiateItem.
            container.addView(itemView);

            slider_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the grid cells for one course list. The string it is given tells the regular detail
     * screen which tab the course came from.
     */
    public class GridviewAdapter extends BaseAdapter {

        ArrayList<HomePage_Grid_list> grid_list;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Held as a field rather than a local, so each getView call overwrites it with the holder
         * of the cell being bound.
         */
        ViewallViewHolder holder;
        String date_of_workout;
        String page_course;

        public GridviewAdapter(Context c, ArrayList<HomePage_Grid_list> array_list, String page_courseget) {
            inflater = LayoutInflater.from(c);
            context = c;
            grid_list = array_list;
            page_course = page_courseget;

        }

        public int getCount() {
            return grid_list.size();
        }

        public Object getItem(int position) {
            return grid_list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // View holder pattern: a recycled convertView already has its holder in the tag, so
            // the lookups and the one-time styling run only for newly inflated cells.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_sample_new, parent, false);
                holder = new ViewallViewHolder();
                holder.original_price = (TextView) convertView.findViewById(R.id.original_price);
                holder.course_cover_image = (ImageView) convertView.findViewById(R.id.course_cover_image);
                holder.course_title = (TextView) convertView.findViewById(R.id.course_title);
                holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);

                holder.course_title.setTypeface(openSans,Typeface.BOLD);
                holder.original_price.setTypeface(openSans);


                // The price label's background in the layout must be a GradientDrawable, otherwise
                // this cast throws. The cell is tinted with the theme colour.
                GradientDrawable myGrad = (GradientDrawable)holder.original_price.getBackground();
                myGrad.setColor(Constants.THEME_VALUE);

                convertView.setTag(holder);

            } else {
                holder = (ViewallViewHolder) convertView.getTag();
            }

            holder.course_title.setText(grid_list.get(position).getCourse_name());

            // Only the exact strings "0" and "0.00", in any case, count as free. For example, a
            // price of "0.00" shows the free text, while "49.00" shows the currency value, a space
            // and "49.00".
            if (grid_list.get(position).getPrice().equalsIgnoreCase("0") || grid_list.get(position).getPrice().equalsIgnoreCase("0.00")) {
                holder.original_price.setText(R.string.free_txt);
            } else {
                holder.original_price.setText(Constants.CURRENCY_VALUE + " " + grid_list.get(position).getPrice());
            }
            // centerCrop with fit scales the image to fill the view bounds. fit waits until the
            // view has been measured before it loads.
            App.getPicasso().load(grid_list.get(position).getCourse_image()).centerCrop().fit().into(holder.course_cover_image, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });

            // The listener is set again on every bind, so a recycled cell opens the course at its
            // current position and not the one it first showed.
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Courses whose is_subscribed is "1", in any case, open the enrolled detail
                    // screen. Any other value opens the regular detail screen.
                    if (grid_list.get(position).getIs_subscribed().equalsIgnoreCase("1")) {
                        Intent i = new Intent(getActivity(), EnrolledCourseDetailActivity.class);
                        i.putExtra("course_id", grid_list.get(position).getCourse_id());
                        i.putExtra("course_name", grid_list.get(position).getCourse_name());
                        i.putExtra("course_image", grid_list.get(position).getCourse_image());
                        i.putExtra("course_author", grid_list.get(position).getAuthor());
                        i.putExtra("is_wishlisted", grid_list.get(position).getIs_wishlist());
                        i.putExtra("share_url", grid_list.get(position).getShare_url());
                        i.putExtra("price", grid_list.get(position).getPrice());

                        startActivity(i);
                        // The slide transition must be set right after startActivity to apply to
                        // this launch.
                        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    } else {

                        Intent i = new Intent(getActivity(), CourseDetailActivity.class);
                        i.putExtra("course_id", grid_list.get(position).getCourse_id());
                        i.putExtra("course_name", grid_list.get(position).getCourse_name());
                        i.putExtra("course_image", grid_list.get(position).getCourse_image());
                        i.putExtra("course_author", grid_list.get(position).getAuthor());
                        i.putExtra("is_wishlisted", grid_list.get(position).getIs_wishlist());
                        i.putExtra("share_url", grid_list.get(position).getShare_url());
                        i.putExtra("price", grid_list.get(position).getPrice());
                        // Only the regular detail screen also receives the position and tab key,
                        // which identify the item within this fragment's static lists.
                        i.putExtra("pos", position);
                        i.putExtra("page_course", page_course);

                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }

                }
            });


            return convertView;
        }

        public class ViewallViewHolder {
            public TextView course_title, original_price;
            ImageView course_cover_image;
            RelativeLayout item_layout;

        }

    }

    /**
     * Loads all three course lists and the banners in one request and rebuilds both adapters from
     * the result. root_layout, dialog and the tab views must already be bound, so it can only run
     * after onCreateView.
     */
    public void APICallCourseList() {

         // New lists are created before the request. A tab tapped while loading builds its adapter
         // over these empty lists, and the response fills the same instances.
         featured_grid_list = new ArrayList<>();
         latest_grid_list = new ArrayList<>();
         most_viewed_grid_list = new ArrayList<>();

        // The loader layout is set again on every call, so the progress bar is looked up again
        // each time.
        dialog.setContentView(R.layout.loader_layout);
        loading_progress = (MaterialProgressBar) dialog.findViewById(R.id.loading_progress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the progress bar is tinted with a tint list in the theme colour.
            loading_progress.setIndeterminateTintList(ColorStateList.valueOf(Constants.THEME_VALUE));
        } else {
            // Tint lists are unavailable before API 21, so tint the drawable directly
            Drawable originalDrawable = loading_progress.getIndeterminateDrawable();
            if (originalDrawable != null) {
                originalDrawable.setColorFilter(Constants.THEME_VALUE, PorterDuff.Mode.SRC_IN);

            }

        }

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the user cannot dismiss the loader while the request is running.
        dialog.setCancelable(false);

        // A single API action returns featured, latest and most-viewed courses together, scoped to
        // the stored user_id.
        Common_API api = new Common_API("FEAT_MOST_LATEST", prefs.getString("user_id", ""));
        api.setSnackBarRoot(root_layout);

        // The dialog is shown when transmission starts and dismissed when it stops, so it tracks
        // the request itself and not the parsing.
        api.setOnLoaderListener(new OnLoaderListener() {
            @Override
            public void onStartTransmission() {
                loading_progress.setVisibility(View.VISIBLE);
                dialog.show();
            }

            @Override
            public void onStopTransmission() {
                loading_progress.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        // Volley hands the response back on the main thread, so this callback can touch views
        // directly.
        api.execute(getActivity(), App.instance().getRequestQueue(), new OnApiCallback() {
            @Override
            public void onResponse(String response) {

                // All three tab texts are made visible first, then each one whose array comes back
                // empty is hidden again. This lets a reload restore a tab that an earlier empty
                // result had hidden.
                visible_layout.setVisibility(View.VISIBLE);
                featured_course_text.setVisibility(View.VISIBLE);
                latest_course_text.setVisibility(View.VISIBLE);
                most_viewed_course_text.setVisibility(View.VISIBLE);
                AppLog.e("flm response", "is" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared as text. Any value other than "true" leaves the new
                    // lists empty and keeps the previous adapters.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        featured_grid_list.clear();
                        latest_grid_list.clear();
                        most_viewed_grid_list.clear();

                        array_list = new ArrayList<>();
                        // result is read as a string and parsed again. org.json returns a nested
                        // object's JSON text from getString, so this works for an embedded object
                        // or a JSON-encoded string.
                        String result = jsonObject.getString("result");

                        JSONObject resultObj=new JSONObject(result);
                        String featured_array_name = resultObj.getString("featured");
                        JSONArray obj = new JSONArray(featured_array_name);
                        array_list.clear();
                        // An empty featured array hides only its tab text. The grid's starting
                        // content is unaffected, because it always opens on the latest list.
                        if (obj.length()==0){
                            featured_course_text.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject jsonObject2 = obj.getJSONObject(i);
                            // getString throws on any missing key. That aborts the whole parse in
                            // the catch below, so later sections stay empty and the adapters are
                            // not replaced.
                            String course_id = jsonObject2.getString("course_id");
                            String course_name = jsonObject2.getString("course_name");
                            String course_image = jsonObject2.getString("course_image");
                            String rating = jsonObject2.getString("rating");
                            String price = jsonObject2.getString("price");
                            String author = jsonObject2.getString("author");
                            String is_subscribed = jsonObject2.getString("is_subscribed");
                            String is_wishlisted = jsonObject2.getString("is_wishlist");
                            String share_url = jsonObject2.getString("share_url");



                            featured_grid_list.add(new HomePage_Grid_list(course_id, course_name, course_image,rating,price,author,is_subscribed, is_wishlisted, share_url));


                        }


                        // Same parsing as featured, applied to the latest array.
                        String latest_array_name = resultObj.getString("latest");
                        JSONArray Lobj = new JSONArray(latest_array_name);
                        array_list.clear();
                        if (Lobj.length()==0){
                            latest_course_text.setVisibility(View.GONE);

                        }
                        for (int i = 0; i < Lobj.length(); i++) {
                            JSONObject jsonObject2 = Lobj.getJSONObject(i);
                            String course_id = jsonObject2.getString("course_id");
                            String course_name = jsonObject2.getString("course_name");
                            String course_image = jsonObject2.getString("course_image");
                            String rating = jsonObject2.getString("rating");
                            String price = jsonObject2.getString("price");
                            String author = jsonObject2.getString("author");
                            String is_subscribed = jsonObject2.getString("is_subscribed");
                            String is_wishlisted = jsonObject2.getString("is_wishlist");
                            String share_url = jsonObject2.getString("share_url");


                            latest_grid_list.add(new HomePage_Grid_list(course_id, course_name, course_image,rating,price,author,is_subscribed, is_wishlisted, share_url));


                        }

                        // Same parsing again for the mostviewed key. The field names inside each
                        // course object are the same as in the other two arrays.
                        String most_viewed_array_name = resultObj.getString("mostviewed");
                        JSONArray mvobj = new JSONArray(most_viewed_array_name);
                        array_list.clear();
                        if (mvobj.length()==0){
                            most_viewed_course_text.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < mvobj.length(); i++) {
                            JSONObject jsonObject2 = mvobj.getJSONObject(i);
                            String course_id = jsonObject2.getString("course_id");
                            String course_name = jsonObject2.getString("course_name");
                            String course_image = jsonObject2.getString("course_image");
                            String rating = jsonObject2.getString("rating");
                            String price = jsonObject2.getString("price");
                            String author = jsonObject2.getString("author");
                            String is_subscribed = jsonObject2.getString("is_subscribed");
                            String is_wishlisted = jsonObject2.getString("is_wishlist");
                            String share_url = jsonObject2.getString("share_url");


                            most_viewed_grid_list.add(new HomePage_Grid_list(course_id, course_name, course_image,rating,price,author,is_subscribed, is_wishlisted, share_url));


                        }




                        // Only the image URL is taken from each banner. An empty link is added for
                        // each image so the two banner lists stay the same length.
                        String banner_array_name = resultObj.getString("banner_image_url");
                        JSONArray bobj = new JSONArray(banner_array_name);
                        img_array.clear();
                        banner_link_array.clear();
                        for (int i = 0; i < bobj.length(); i++) {
                            JSONObject bjsonObject2 = bobj.getJSONObject(i);

                            String banner_image = bjsonObject2.getString("banner_image");
                            img_array.add(banner_image);
                            banner_link_array.add("");

                        }


                        // Adapters are built only while the fragment has an activity. After every
                        // successful load the grid shows the latest list, whichever tab was
                        // selected before.
                        if (getActivity()!=null){
                            adapter = new GridviewAdapter(getActivity(), latest_grid_list,"latest");
                            mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), img_array, banner_link_array);
                            mViewPager.setAdapter(mCustomPagerAdapter);
                        }
                        grid_view.setAdapter(adapter);

                        // When all three arrays are empty, the tab bar and its shadow are hidden
                        // and the no-courses text appears. For example, 0 featured, 2 latest and 0
                        // most viewed keeps the bar, hides two tab texts and hides the message.
                        if (obj.length()==0 && Lobj.length()==0 && mvobj.length()==0){
                            tabs_shadow.setVisibility(View.GONE);
                            tab_linear.setVisibility(View.GONE);
                            no_courses_txt.setVisibility(View.VISIBLE);
                        }else
                        {
                            no_courses_txt.setVisibility(View.GONE);
                        }


                    }

                } catch (JSONException e) {
                    // Parse failures are only printed. The user sees no message, and the lists
                    // keep whatever was added before the failure.
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(VolleyError error) {
                // Network or server errors show a retry message on the root layout. The lists stay
                // as the new empty instances.
                Util.showMessage(root, App.instance().getResources().getString(R.string.pls_try));
            }
        });

    }


}
