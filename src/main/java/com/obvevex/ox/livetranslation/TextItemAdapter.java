/*
 * Binds a list of UserInput strings to rows inflated from item_rt_input, colouring the item at the
 * last index black and every earlier item black_overlay so the newest entry stands out. The
 * adapter keeps the caller's list itself, not a copy, so appends made by the caller appear once a
 * notify call runs.
 */
package com.obvevex.ox.livetranslation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.ox.R;

import java.util.ArrayList;

public class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.TextItemViewHolder> {

    private final ArrayList<UserInput> userInputArrayList;
    private final Context context;

    public TextItemAdapter(Context context, ArrayList<UserInput> userInputArrayList) {
        Log.d("ContentValues", "TextItemAdapter:  " + userInputArrayList);
        // The stored list is the caller's own object, so getItemCount and the colouring follow
        // later appends.
        this.userInputArrayList = userInputArrayList;
        this.context = context;
    }

    public class TextItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not call findViewById again.
         */
        private final TextView inputText;

        public TextItemViewHolder(@NonNull View itemView) {
            super(itemView);
            inputText = itemView.findViewById(R.id.input_text);

        }
    }

    @NonNull
    @Override
    public TextItemAdapter.TextItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_rt_input, parent, false);
        return new TextItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TextItemViewHolder holder, int position) {

        UserInput user = userInputArrayList.get(position);
        Log.d("ContentValues", "onBindViewHolder: flag    " + user.getInputFlag() + "             " + user.getInputString());
        holder.inputText.setText(user.getInputString());

        // With three items, position 2 is black and positions 0 and 1 use black_overlay; in
        // LTMainActivity's reversed lists that black row is at the top.
        if(position == userInputArrayList.size()-1) {
            holder.inputText.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.inputText.setTextColor(ContextCompat.getColor(context, R.color.black_overlay));
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on every call, so it grows as the activity
        // appends.
        return userInputArrayList.size();
    }
}
