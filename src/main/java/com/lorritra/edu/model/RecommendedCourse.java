/*
 * Holds one recommended course and builds it from the server's JSON. fromJsonObject reads each
 * field by key with optString, optInt and optBoolean, and the two fromJsonArray methods map a JSON
 * array through it; one of them drops the entry whose id matches a given course. The getters
 * replace null with fallbacks, so toCourseList and getCourseIntent can pass their values on
 * without null checks. getCourseIntent uses the subscribed flag to pick between two detail
 * screens, and fills the extras for the one it picks.
 */
package com.lorritra.edu.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorritra.edu.activity.CourseDetailActivity;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedCourse {

    private String ownerId;
    private String id;
    private String image;
    private String name;
    private String description;
    private String goal;
    private String requirement;
    private String intro;
    /**
     * Filled by fromJsonObject from the rating_count key. getRatingStr gives its decimal text, so
     * a rating of 4 becomes "4".
     */
    private int rating;
    private String shareUrl;
    /**
     * Kept as the server's text. getPriceFloat and isFree read it as a number, and count empty or
     * unparsable text as zero.
     */
    private String price;
    private String author;
    /**
     * Decides which detail screen getCourseIntent opens.
     */
    private boolean subscribed;
    private boolean wishListed;
    private String category;

    public RecommendedCourse() {

    }

    public String getOwnerId() {
        return ownerId == null ? "" : ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Unlike the other text getters, a missing image gives a non-empty placeholder instead of an
     * empty string.
     */
    public String getImage() {
        return image == null ? "url-not-found" : image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGoal() {
        return goal == null ? "" : goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getRequirement() {
        return requirement == null ? "" : requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getIntro() {
        return intro == null ? "" : intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getRating() {
        return rating;
    }

    public String getRatingStr() {
        return String.valueOf(this.rating);
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getShareUrl() {
        return shareUrl == null ? "" : shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Null gives "0.0", which matches the zero that getPriceFloat reports when no price is set. An
     * empty string is returned as it is.
     */
    public String getPrice() {
        return price == null ? "0.0" : price;
    }

    /**
     * Empty or null text is parsed as "0.0", and text that Float cannot read, such as "free", is
     * caught and also gives 0. For example, "12.50" gives 12.5f and "" gives 0.0f.
     */
    public float getPriceFloat() {
        try {
            return Float.parseFloat(TextUtils.isEmpty(price) ? "0.0" : price);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Trims surrounding blanks, so " Design " comes back as "Design", and null gives an empty
     * string.
     */
    public String getCategory() {
        return this.category != null ? this.category.trim() : "";
    }

    /**
     * Compares exactly with zero. Prices of "0", "0.00", empty text or unparsable text all count
     * as free, while "0.01" does not.
     */
    public boolean isFree() {
        return getPriceFloat() == 0.0f;
    }

    /**
     * Passes the getters' fallback values rather than the raw fields. The two flags are sent as
     * "1" or "0" text, in the order the Course_list constructor takes them.
     */
    public Course_list toCourseList() {
        return new Course_list(getName(), getAuthor(), getPrice(), getImage(), getId(),
                getRatingStr(), isSubscribed() ? "1" : "0", isWishListed()? "1" : "0",
                getShareUrl(), getDescription());
    }

    /**
     * Both branches put the same six extras. Only the unsubscribed branch, which opens
     * CourseDetailActivity, adds the price text and a page_course value of "trending". The flags
     * travel as "1" or "0" strings, not as booleans.
     */
    public Intent getCourseIntent(Context context) {
        Intent intent;
        if (isSubscribed()) {
            intent = new Intent(context, EnrolledCourseDetailActivity.class);
            intent.putExtra("course_id", getId());
            intent.putExtra("is_wishlisted", isWishListed() ? "1" : "0");
            intent.putExtra("course_name", getName());
            intent.putExtra("course_author", getAuthor());
            intent.putExtra("course_image", getImage());
            intent.putExtra("share_url", getShareUrl());
        } else {
            intent = new Intent(context, CourseDetailActivity.class);
            intent.putExtra("course_id", getId());
            intent.putExtra("is_wishlisted", isWishListed() ? "1" : "0");
            intent.putExtra("course_name", getName());
            intent.putExtra("course_author", getAuthor());
            intent.putExtra("course_image", getImage());
            intent.putExtra("share_url", getShareUrl());
            intent.putExtra("price", getPrice());
            intent.putExtra("page_course", "trending");
        }
        return intent;
    }

    public String getAuthor() {
        return author == null ? "" : author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isWishListed() {
        return wishListed;
    }

    public void setWishListed(boolean wishListed) {
        this.wishListed = wishListed;
    }

    /**
     * Missing keys take the defaults given here, so where the JSON has no value a parsed item has
     * empty strings, a rating of 0 and both flags false. A null obj throws inside the try; that is
     * caught and logged, and the returned item then has every field unset.
     */
    public static final RecommendedCourse fromJsonObject(JSONObject obj) {
        RecommendedCourse item = new RecommendedCourse();
        try {

            item.setOwnerId(obj.optString("c_user_id", ""));
            item.setId(obj.optString("course_id", ""));
            item.setImage(obj.optString("course_image", ""));
            item.setName(obj.optString("course_name", ""));
            item.setDescription(obj.optString("description",""));
            item.setGoal(obj.optString("course_goal",""));
            item.setIntro(obj.optString("int_audience",""));
            item.setRating(obj.optInt("rating_count", 0));
            item.setShareUrl(obj.optString("share_url", ""));
            item.setPrice(obj.optString("price", ""));
            item.setAuthor(obj.optString("author", ""));
            item.setSubscribed(obj.optBoolean("is_subscribed", false));
            item.setWishListed(obj.optBoolean("is_wishlist", false));
            item.setCategory(obj.optString("category", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Parses entries in order. If an element is not a JSON object, getJSONObject throws and the
     * loop ends, so the list holds only the entries before it. A null array gives an empty list.
     */
    public static final ArrayList<RecommendedCourse> fromJsonArray(JSONArray arr) {
        ArrayList<RecommendedCourse> list = new ArrayList<>();
        try {

            for (int i = 0; i < arr.length(); i++) {
                list.add(RecommendedCourse.fromJsonObject(arr.getJSONObject(i)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Works like the one-argument form, except that it leaves out any entry whose id equals
     * courseId, ignoring case. For example, with courseId "42" and ids "42", "7" and "a1", the
     * result holds "7" and "a1". An empty or null courseId keeps every entry.
     */
    public static final ArrayList<RecommendedCourse> fromJsonArray(JSONArray arr, String courseId) {
        ArrayList<RecommendedCourse> list = new ArrayList<>();
        try {

            for (int i = 0; i < arr.length(); i++) {
                RecommendedCourse item = RecommendedCourse.fromJsonObject(arr.getJSONObject(i));
                // The second emptiness test is always true when it is reached, so the condition
                // comes down to: no courseId was given, or the ids differ.
                if (TextUtils.isEmpty(courseId)
                        || (!TextUtils.isEmpty(courseId)
                        && !item.getId().equalsIgnoreCase(courseId))) {
                    list.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset ones show as null, unlike the getters, which return
        // fallbacks.
        return "RecommendedCourse{" +
                "ownerId='" + ownerId + '\'' +
                ", id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", goal='" + goal + '\'' +
                ", requirement='" + requirement + '\'' +
                ", intro='" + intro + '\'' +
                ", rating=" + rating +
                ", shareUrl='" + shareUrl + '\'' +
                ", price='" + price + '\'' +
                ", author='" + author + '\'' +
                ", subscribed=" + subscribed +
                ", wishListed=" + wishListed +
                '}';
    }
}
