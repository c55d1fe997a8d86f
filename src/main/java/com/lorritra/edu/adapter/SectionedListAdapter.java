/*
 * Feeds a ListView with a course's chapter outline, in which section header rows and lecture rows
 * are mixed in one list. Callers append rows in display order with addSectionHeaderItem and
 * addItem. Each header's index is recorded, so getItemViewType can tell the two row kinds apart
 * and getView can inflate and bind the matching layout through a tagged ViewHolder. Lecture rows
 * show a type icon and label chosen from the lecture type string. They can be expanded to show
 * their description; the expanded state is kept in each row's model and toggled by the arrow.
 */
package com.lorritra.edu.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.Utils.FontManager;
import com.lorritra.edu.model.Course_chapterwise_list;

import java.util.ArrayList;
import java.util.TreeSet;

public class SectionedListAdapter extends BaseAdapter {

    /**
     * Headers and lectures share this list. A header is a Course_chapterwise_list built from its
     * title alone.
     */
    private ArrayList<Course_chapterwise_list> mData = new ArrayList<>();
    /**
     * Indices in mData that hold headers. They stay valid only because rows are appended at the
     * end and never removed or reordered.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    /**
     * Set only when the constructor gets a non-null context; the same holds for the font and the
     * context below.
     */
    private LayoutInflater mInflater;
    /**
     * Reassigned by each getView call. The click handler works through a local final copy instead.
     */
    ViewHolder holder;
    Typeface openSans;
    Context context ;


    /**
     * Row kinds returned by getItemViewType. They must stay between 0 and getViewTypeCount() - 1
     * for ListView's recycling to work.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;

    public SectionedListAdapter(Context context) {
        if (context != null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            openSans = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
            this.context= context;
        }
    }

    /**
     * Appends a lecture row and refreshes the list. An is_clicked of "1" shows the row expanded;
     * any other value shows it collapsed.
     */
    public void addItem(int chap_pos, final String no, final String item, final String lecture_des, final String type, final String is_clicked) {
        mData.add(new Course_chapterwise_list(chap_pos,no, item,lecture_des, type, is_clicked));
        notifyDataSetChanged();
    }

    /**
     * The header's index is taken after adding, so a header added to a list of 5 rows gets index
     * 5.
     */
    public void addSectionHeaderItem(final String item) {
        mData.add(new Course_chapterwise_list(item));
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // With two layouts, ListView keeps a separate recycle pool per row kind, so a convertView
        // always carries holder fields for its own type.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, which matches a list that only grows at the end.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        int type = getItemViewType(position);


        // A new row inflates the layout for its kind, looks up its views once and stores them in
        // the tag. A recycled row gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.section_listview_item, null);
                    holder.chap_title = (TextView) convertView.findViewById(R.id.chap_title);
                    holder.chap_no =(TextView)convertView.findViewById(R.id.chap_number);
                    holder.type =(TextView)convertView.findViewById(R.id.duration);
                    holder.img_type =(TextView)convertView.findViewById(R.id.type_img);
                    holder.description=(TextView)convertView.findViewById(R.id.desc);
                    holder.exp_arrow=(TextView)convertView.findViewById(R.id.exp_arrow);
                    holder.img=(ImageView) convertView.findViewById(R.id.img);

                    // The theme color and fonts are applied only when the view is inflated, since
                    // they are the same for every row.
                    holder.chap_no.setBackgroundColor(Constants.THEME_VALUE);

                    holder.chap_no.setTypeface(openSans);
                    holder.type.setTypeface(openSans);
                    holder.chap_title.setTypeface(openSans);
                    holder.description.setTypeface(openSans);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.section_listview_header, null);
                    holder.section = (TextView) convertView.findViewById(R.id.textSeparator);
                    holder.section.setTypeface(openSans, Typeface.BOLD);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder hold=holder;

        switch (type) {
            case TYPE_ITEM:

                // The number shown is chap_pos, not the list position, so header rows do not shift
                // the chapter numbering.
                holder.chap_no.setText(String.valueOf(mData.get(position).getChap_pos()));
                holder.chap_title.setText(mData.get(position).getChap_title());
                holder.description.setText(mData.get(position).getLecture_des());

                hold.exp_arrow.setTextColor(Constants.THEME_VALUE);
                hold.exp_arrow.setTypeface(FontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));


                holder.exp_arrow.setTextColor(Constants.THEME_VALUE);
                holder.exp_arrow.setTypeface(FontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));

                holder.img_type.setTextColor(Constants.THEME_VALUE);
                holder.img_type.setTypeface(FontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
                // Type matching ignores case. "text" or "txt" gives the text icon, "pdf" a pages
                // label, "mp3" audio, and "mp4" or "youtube" video; any other type sets neither
                // icon nor label. Each label appends getLecture_type() to a localized word.
                if (mData.get(position).getType().equalsIgnoreCase("text") || mData.get(position).getType().equalsIgnoreCase("txt")) {
                    holder.img_type.setText(R.string.fa_file_text_o);
                    holder.type.setText(App.instance().getResources().getString(R.string.Text) + " " + mData.get(position).getLecture_type());
                }
                else if (mData.get(position).getType().equalsIgnoreCase("pdf")) {
                    holder.img_type.setText(R.string.fa_file_pdf_o);

                    holder.type.setText(App.instance().getResources().getString(R.string.Pdf) + " " + App.instance().getResources().getString(R.string.pages) + " " + mData.get(position).getLecture_type());
                }else if (mData.get(position).getType().equalsIgnoreCase("mp3")) {

                    holder.type.setText(App.instance().getResources().getString(R.string.Audio) + " " + mData.get(position).getLecture_type());
                    holder.img_type.setText(R.string.fa_music);
                }else if (mData.get(position).getType().equalsIgnoreCase("mp4") || mData.get(position).getType().equalsIgnoreCase("youtube")) {
                    holder.type.setText(App.instance().getResources().getString(R.string.Video) + " " + mData.get(position).getLecture_type());
                    holder.img_type.setText(R.string.fa_video_camera);
                }

                // An empty description hides the arrow, so such rows cannot be expanded.
                if(mData.get(position).getLecture_des().equals("")){
                    holder.exp_arrow.setVisibility(View.GONE);
                }
                else {
                    holder.exp_arrow.setVisibility(View.VISIBLE);
                }

                // Expanded rows show the description and use INVISIBLE to keep the image's space.
                // Collapsed rows use GONE to remove both the description and the image.
                if(mData.get(position).getIs_clicked().equals("1")){
                    hold.exp_arrow.setText(R.string.fa_chevron_up);
                    hold.description.setVisibility(View.VISIBLE);
                    holder.img.setVisibility(View.INVISIBLE);

                }

                else {
                    hold.exp_arrow.setText(R.string.fa_chevron_down);
                    hold.description.setVisibility(View.GONE);
                    holder.img.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind so it toggles the row at this position.
                // It reads the description's current visibility, flips the stored is_clicked flag
                // and refreshes the whole list. The next getView pass then redraws the arrow and
                // description from that flag.
                holder.exp_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(hold.description.getVisibility()==View.VISIBLE){
                            mData.get(position).setIs_clicked("0");
                                notifyDataSetChanged();
                        }
                        else {
                            mData.get(position).setIs_clicked("1");
                            notifyDataSetChanged();
                        }

                    }
                });
                break;
            case TYPE_SEPARATOR:
                // Header rows show only the section title stored for them.
                holder.section.setText(mData.get(position).getSection());
                break;
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView section;
        public TextView chap_title;
        public TextView chap_no;
        public TextView type;
        public TextView img_type;
        public TextView exp_arrow;
        public TextView description;
        public ImageView img;
    }
}
