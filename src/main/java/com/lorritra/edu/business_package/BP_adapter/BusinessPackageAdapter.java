/*
 * Shows a list of BusinessPackage_List items as package cards in a RecyclerView and starts the
 * purchase screen for the chosen one. Binding copies each item's currency with its price, type,
 * description and name into the card, while the view holder sets the fixed colors once per row. A
 * tap on the card's button opens BuyBusinessPackage with that item's package id as the "pkgID"
 * extra when the preferences hold a non-empty user_id. Otherwise it shows the msg_pls_login string
 * on root_layout.
 */
package com.lorritra.edu.business_package.BP_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.Util;
import com.lorritra.edu.business_package.BuyBusinessPackage;
import com.lorritra.edu.model.BusinessPackage_List;

import java.util.List;

public class BusinessPackageAdapter extends RecyclerView.Adapter<BusinessPackageAdapter.MyViewHolder> {

    /**
     * Typed as Context, yet the click handler casts it to Activity, so callers must pass an
     * Activity or a tap throws ClassCastException.
     */
    Context context;
    RelativeLayout root_layout;
    /**
     * Read on each click, so the sign-in check reflects the current stored user_id rather than the
     * one at bind time.
     */
    SharedPreferences prefs;
    /**
     * Held by reference, not copied; getItemCount and binding see the caller's list as it is now.
     */
    private List<BusinessPackage_List> packageList;

    public BusinessPackageAdapter(Context activity, List<BusinessPackage_List> packageList, RelativeLayout root_layout) {
        this.context = activity;
        this.packageList = packageList;
        this.root_layout = root_layout;
        prefs = App.preference().getPreferences();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is still
        // needed for layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.package_list_items, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BusinessPackage_List packageItem = packageList.get(position);

        // Captured as a final local so the anonymous listener can use it. Each bind installs a new
        // listener, so a recycled holder sends the id of the item it currently shows.
        final String pakcage_id = packageItem.getPakcage_id();
        // Simple concatenation: currency "$" and price "49" show as "$49".
        holder.dollar_amount_txt.setText(packageItem.getPakcage_currency() + (packageItem.getPakcage_price()));
        holder.monthly_plan_txt.setText(packageItem.getPakcage_type());
        holder.description_txt.setText(packageItem.getPakcage_description());
        holder.no_of_users_txt.setText(packageItem.getPakcage_name());

        holder.dollar_amount_txt.setTypeface(App.getOpenSansRegular());
        holder.no_of_users_txt.setTypeface(App.getOpenSansRegular());
        holder.monthly_plan_txt.setTypeface(App.getOpenSansRegular());
        holder.description_txt.setTypeface(App.getOpenSansRegular());

        // Requires content_layout's background to be a GradientDrawable, otherwise
        // ClassCastException. The stroke is 2 pixels wide in the theme color.
        GradientDrawable myGrad = (GradientDrawable) holder.content_layout.getBackground();
        myGrad.setStroke(2, Constants.THEME_VALUE);

        holder.payment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a missing user_id and an empty one fail this test, because the default is
                // "".
                if (!(prefs.getString("user_id", "").equals(""))) {
                    Intent intent = new Intent(context, BuyBusinessPackage.class);
                    // A null package id is put as a null extra rather than skipped.
                    intent.putExtra("pkgID", pakcage_id);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    Util.showMessage(root_layout, context.getResources().getString(R.string.msg_pls_login));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView dollar_amount_txt, monthly_plan_txt, description_txt, no_of_users_txt;
        public Button payment_btn;
        public View section_divider;
        RelativeLayout content_layout, action_bar_layout;

        public MyViewHolder(View view) {
            super(view);

            // Item-independent colors are applied once when the row is inflated, not on every
            // bind.
            dollar_amount_txt = (TextView) view.findViewById(R.id.dollar_amount_txt);
            dollar_amount_txt.setTextColor(Constants.ALTERNATE_COLOR);

            monthly_plan_txt = (TextView) view.findViewById(R.id.monthly_plan_txt);

            description_txt = (TextView) view.findViewById(R.id.description_txt);

            no_of_users_txt = (TextView) view.findViewById(R.id.no_of_users_txt);

            payment_btn = (Button) view.findViewById(R.id.payment_btn);
            payment_btn.setBackgroundColor(Constants.ALTERNATE_COLOR);

            section_divider = view.findViewById(R.id.section_divider);

            content_layout = (RelativeLayout) view.findViewById(R.id.content_layout);

            action_bar_layout = (RelativeLayout) view.findViewById(R.id.users_layout);
            action_bar_layout.setBackgroundColor(Constants.THEME_VALUE);

        }
    }
}
