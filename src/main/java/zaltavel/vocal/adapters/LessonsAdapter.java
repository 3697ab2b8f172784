/*
 * Fills a RecyclerView with lessons from a JSON array, placing the last array entry at the top.
 * Each row shows the name, the author and a 1-based level number. Its icon is chosen by comparing
 * the entry's array index with the level saved in Preferences, marking the lesson as current,
 * completed or locked. A row click turns the adapter position back into the array index. The click
 * goes to the registered ItemClickListener only for unlocked lessons, and locked ones show a toast
 * instead.
 */
package zaltavel.vocal.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import zaltavel.vocal.R;
import zaltavel.vocal.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonsAdapter extends RecyclerView.Adapter<LessonsAdapter.ViewHolder> {

    /**
     * Holds lesson objects with string fields "name" and "author". The adapter reads entries by
     * index and never modifies the array.
     */
    private JSONArray mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Activity activity;

    // data is passed into the constructor
    public LessonsAdapter(Activity activity, JSONArray data) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lesson_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row, listing lessons in reverse order
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reverses the order: with 5 lessons, position 0 maps to index 4 and position 4 maps to
        // index 0.
        int itemPosition = mData.length() - 1 - position;
        JSONObject song = getItem(itemPosition);
        try {
        holder.songNameTV.setText(song.getString("name"));
        holder.authorTV.setText(song.getString("author"));

            // The label is 1-based, so index 0 is shown as the level string followed by 1.
            holder.lessonNumberTV.setText(activity.getString(R.string.level2) + (itemPosition + 1));
            // Alpha is reset on every bind because a recycled row may still carry the dimmed
            // values set for a locked lesson.
            holder.songNameTV.setAlpha(1);
            holder.authorTV.setAlpha(1);
            // With a saved level of 2, index 2 is the current lesson, indexes 0 and 1 get the
            // check mark, and index 3 and above are locked and dimmed.
            if(itemPosition == Preferences.getLevel(activity)) {
                holder.stateIV.setImageResource(R.mipmap.note_green);
                ImageViewCompat.setImageTintList(holder.stateIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorAccent)));
            } else if(itemPosition < Preferences.getLevel(activity)) {
                holder.stateIV.setImageResource(R.drawable.ic_check_black_24dp);
                ImageViewCompat.setImageTintList(holder.stateIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.green)));
            } else {
                holder.songNameTV.setAlpha(0.4f);
                holder.authorTV.setAlpha(0.3f);
                holder.stateIV.setImageResource(R.drawable.ic_lock_outline_black_24dp);
                ImageViewCompat.setImageTintList(holder.stateIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
}

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songNameTV, authorTV, lessonNumberTV;
        ImageView stateIV;
        View root;

        ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            songNameTV = itemView.findViewById(R.id.songNameTV);
            authorTV = itemView.findViewById(R.id.authorTV);
            lessonNumberTV = itemView.findViewById(R.id.lessonNumberTV);
            stateIV = itemView.findViewById(R.id.stateIV);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Applies the same reversal as binding, so the listener receives the JSON array index
            // rather than the on-screen position.
            Integer clickedItemPosition = mData.length() - 1 - getAdapterPosition();
            // Uses <= so the current lesson and every completed one are clickable. If no listener
            // is set, an allowed click does nothing.
            if (clickedItemPosition <= Preferences.getLevel(activity)) {
                if (mClickListener != null)
                    mClickListener.onItemClick(view, clickedItemPosition);
            } else {
                Toast.makeText(activity, activity.getString(R.string.lessons_access_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    // convenience method for getting data at a position
    JSONObject getItem(int id) {
        try {
            // When the index is missing or the entry is not an object, an empty object is returned
            // instead. Its getString then throws in onBindViewHolder, where the exception is
            // caught.
            return  mData.getJSONObject(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Only one listener is kept, so a later call replaces the earlier one, and passing null
        // stops clicks from being forwarded.
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
