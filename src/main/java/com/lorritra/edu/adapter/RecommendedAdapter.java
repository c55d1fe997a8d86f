/*
 * Binds recommended courses into horizontal course cards for a RecyclerView. The adapter holds the
 * course list and an optional click listener. onCreateViewHolder inflates a card through
 * Views.newHolder, and onBindViewHolder passes the course, its position and the listener to
 * Views.bind, which fills in the text, price, rating and cover image. setData either replaces the
 * list contents or appends to them, then sends the matching change notification.
 */
package com.lorritra.edu.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.RoundedTransformation;
import com.lorritra.edu.model.ItemClickListener;
import com.lorritra.edu.model.RecommendedCourse;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class RecommendedAdapter extends RecyclerView.Adapter<RecommendedAdapter.Views> {

    /**
     * This is the same list object the constructor received, so setData adds to and clears the
     * caller's list as well. If the constructor got null, setData creates a fresh list on first
     * use.
     */
    List<RecommendedCourse> data;
    private ItemClickListener<RecommendedCourse> clickListener;

    public RecommendedAdapter(List<RecommendedCourse> data) {
        this.data = data;
    }

    /**
     * Returns this so the call can be chained after the constructor. A null listener makes card
     * clicks do nothing.
     */
    public RecommendedAdapter setClickListener(ItemClickListener<RecommendedCourse> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * With notify true the list is cleared, refilled and fully redrawn. With notify false the new
     * items are appended and only their range is announced. Example: 4 existing items plus 3 new
     * gives size 7, so the call is notifyItemRangeInserted(4, 3).
     */
    public void setData(List<RecommendedCourse> data, boolean notify){
        if(this.data==null) this.data = new ArrayList<>();
        if(notify) this.data.clear();
        this.data.addAll(data);
        if(notify)notifyDataSetChanged();
        else notifyItemRangeInserted(this.data.size() - data.size(), data.size());
    }

    public void setData(List<RecommendedCourse> data){
        setData(data, false);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero cards instead of failing.
        return data!=null?data.size():0;
    }

    @NonNull
    @Override
    public Views onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return Views.newHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull Views holder, int position) {
        holder.bind(data.get(position), position, clickListener);
    }

    public static class Views extends RecyclerView.ViewHolder {

        public Views(View view) {
            super(view);
            root = view;
            txtOriginalPrice = view.findViewById(R.id.original_price);
            img = view.findViewById(R.id.course_cover_image);
            txtTitle = view.findViewById(R.id.course_title);
            txtAuthor = view.findViewById(R.id.course_author);
            rating=view.findViewById(R.id.course_rating);
            txtCategory=view.findViewById(R.id.txtCategory);
            // The font is static, so the first holder created loads it from assets once and every
            // later holder shares it.
            if(openSans==null)openSans =Typeface.createFromAsset(view.getResources().getAssets(), "OpenSans-Regular.ttf");
        }

        public static Views newHolder(ViewGroup parent){
            return new Views(LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_course_item, parent, false));
        }

        final View root;
        private final TextView txtOriginalPrice, txtTitle, txtAuthor, txtCategory;
        final ImageView img;
        private final SimpleRatingBar rating;
        private static Typeface openSans;

        /**
         * Called again each time a recycled card is rebound, so every view is set on each call
         * rather than only in the constructor.
         */
        public void bind(final RecommendedCourse item, final int position, final ItemClickListener<RecommendedCourse> clickListener){
            txtTitle.setTypeface(openSans, Typeface.BOLD);
            txtAuthor.setTypeface(openSans);
            txtOriginalPrice.setTypeface(openSans);
            txtCategory.setTypeface(openSans);


            txtTitle.setText(item.getName());
            txtAuthor.setText(item.getAuthor());
            // Free courses show the free label. Others show the configured currency, a space, then
            // the raw price, so a price of 20 shows the currency followed by " 20".
            if(item.isFree()){
                txtOriginalPrice.setText(R.string.free_txt);
            }else{
                txtOriginalPrice.setText(Constants.CURRENCY_VALUE + " " + item.getPrice());

            }

            // Exceptions while setting the category or the rating are caught, so the rest of the
            // card still binds.
            try {
                txtCategory.setText(item.getCategory());
            } catch (Exception c) {
                c.printStackTrace();
            }

            try {
                rating.setRating(item.getRating());
            } catch (Exception e) {
            }

            // fit() scales the image to the ImageView's measured size before the rounding
            // transformation is applied. The callback ignores both success and failure.
            App.getPicasso()
                    .load(item.getImage())
                    .transform(new RoundedTransformation(12,0))
                    .fit()
                    .into(img, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the course and the position captured when this card
                    // was bound.
                    if(clickListener!=null)clickListener.onItemClicked(item, position);
                }
            });
        }
    }
}
