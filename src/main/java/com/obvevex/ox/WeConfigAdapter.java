/*
 * Shows a list of WeConfigModel entries in a RecyclerView, one text row each, inflated from
 * weconfig_intro_ll with the WeConfigIntro instance as the inflater context. Rows flagged as
 * titles get large black text and the others smaller gray text.
 */
package com.obvevex.ox;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class WeConfigAdapter extends RecyclerView.Adapter<WeConfigAdapter.WeConfigAdapterViewHolder> {


    /**
     * Holds the caller's list itself, not a copy; getItemCount and onBindViewHolder read it
     * directly, so it must not be null.
     */
    ArrayList<WeConfigModel> msg;
    WeConfigIntro weConfigIntro;


    public WeConfigAdapter(WeConfigIntro weConfigIntro, ArrayList<WeConfigModel> msg) {
        this.msg = msg;
        this.weConfigIntro = weConfigIntro;

        Log.d("TAG", "WeConfigAdapter: "+msg);
    }


    @Override
    public WeConfigAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        View view = LayoutInflater.from(weConfigIntro).inflate(R.layout.weconfig_intro_ll, parent, false);
        return new WeConfigAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeConfigAdapterViewHolder holder, int position) {


        WeConfigModel model = msg.get(position);

        // Both branches set text, size and color because a recycled holder keeps the styling of
        // the row it last showed.
        if(model.isTitle()){
            Log.d("TAG", "onBindViewHolder: if "+model.getText());
            holder.titletxt.setText(model.getText());
            holder.titletxt.setTextSize(20);
            holder.titletxt.setTextColor(Color.BLACK);
        }else{
            Log.d("TAG", "onBindViewHolder: else "+model.getText());
            holder.titletxt.setText(model.getText());
            holder.titletxt.setTextSize(15);
            holder.titletxt.setTextColor(Color.GRAY);

        }


    }

    @Override
    public int getItemCount() {
        return msg.size();
    }

    public class WeConfigAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView titletxt;

        public WeConfigAdapterViewHolder(View itemView) {
            super(itemView);

            // The row layout must contain titleWe, or titletxt stays null and binding fails.
            titletxt = itemView.findViewById(R.id.titleWe);

        }


    }






   }
