/*
 * Shows each language name as a spinner row built from custom_spinner_layout, for both the closed
 * spinner and its drop-down list. The "Select a Language" placeholder is shown in red, and any
 * language flagged true in either the downloaded or the favourites map is shown in pink. An icon
 * next to the name shows whether audio output exists for that language, unless the adapter was
 * built for document translation.
 */
package com.obvevex.ox;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

public class LanguageSelectArrayAdapter extends ArrayAdapter<String> {
    private Context ctx;
    private List<String> languageName;
    /**
     * Keys are language names exactly as they appear in languageName; getOrDefault treats a
     * missing key as false.
     */
    private HashMap<String, Boolean> fav;
    private HashMap<String, Boolean> dowload;
    /**
     * Only the second constructor sets this; left false, the audio icon is decided per language
     * name.
     */
    private boolean translateDoc = false;

    public LanguageSelectArrayAdapter(Context context, int resource, List<String> langName, HashMap<String, Boolean> favourites, HashMap<String, Boolean> downloaded) {
        super(context, resource, R.id.txt_language_name, langName);
        ctx = context;
        languageName = langName;
        fav = favourites;
        dowload = downloaded;

    }
    /**
     * When translateDoc is true, the audio icon is hidden on every row, whatever the language.
     */
    public LanguageSelectArrayAdapter(Context context, int resource, List<String> langName, HashMap<String, Boolean> favourites, HashMap<String, Boolean> downloaded, boolean translateDoc) {
        super(context, resource, R.id.txt_language_name, langName);
        ctx = context;
        languageName = langName;
        fav = favourites;
        dowload = downloaded;
        this.translateDoc = translateDoc;
    }

    /**
     * Both the drop-down rows and the selected item go through getCustomView, so they look the
     * same.
     */
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no colour or icon
        // state from an earlier row carries over.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(R.layout.custom_spinner_layout, parent, false);
        TextView main_text = mySpinner.findViewById(R.id.txt_language_name);
        ImageView imgAudio  = mySpinner.findViewById(R.id.audio_available);
        main_text.setText(languageName.get(position));
        if ("Select a Language".equals(languageName.get(position))) {
            main_text.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        }
        else if(dowload.getOrDefault(languageName.get(position),false) || fav.getOrDefault(languageName.get(position), false)){
            // downloaded or favourite languages are highlighted
            main_text.setTextColor(ContextCompat.getColor(getContext(), R.color.pink));
        }

        // translateDoc is checked first, so it wins over both the no-audio names and the
        // placeholder check.
        if(translateDoc){
            imgAudio.setVisibility(View.GONE);
        }else if("Croatian".equals(languageName.get(position)) || "Sindhi".equals(languageName.get(position)) || "Persian".equals(languageName.get(position))
                || "Farsi".equals(languageName.get(position)) || "Esperanto".equals(languageName.get(position))
                || "Frisian".equals(languageName.get(position)) || "Sanskrit".equals(languageName.get(position))
                || "Hebrew".equals(languageName.get(position)) || "Odia".equals(languageName.get(position)) ){
            // languages without audio output
            Log.d("TAG","getCustomView: "+ languageName.get(position));
            // Visibility is not set here, so the icon keeps whatever visibility the freshly
            // inflated layout gives it.
            imgAudio.setImageResource(R.drawable.audio_not_available);
        }else{
            // The placeholder is not among the no-audio names, so it falls through to here and
            // gets no icon rather than a playable one.
            if("Select a Language".equals(languageName.get(position))){
                imgAudio.setVisibility(View.GONE);
            }else {
                imgAudio.setVisibility(View.VISIBLE);
                imgAudio.setImageResource(R.drawable.ic_volume_up_black_24dp);
            }
        }

        return mySpinner;
    }
}
