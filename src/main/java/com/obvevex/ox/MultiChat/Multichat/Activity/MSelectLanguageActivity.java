/*
 * Chat language screen. It fills a spinner with language names, loads favourites from the Room
 * table into a map shared with the adapter, and selects the last saved ULanguage if there is one.
 * The favourite button toggles the selected language both in the table and in that map, then
 * refreshes the spinner and the button label. Saving writes the name and the two codes from the
 * parallel arrays at the same position, then reopens the room list. Back also reopens it, because
 * this screen is reached with the list already closed.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvevex.ox.Database.AppDatabase;
import com.obvevex.ox.Database.DatabaseLanguageModel;
import com.obvevex.ox.Database.LangaugeDao;
import com.obvevex.ox.LanguageSelectArrayAdapter;
import com.obvevex.ox.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses the chat language and marks favourite languages. Saving stores the name (ULanguage),
 * the speech code (ILC) and the translation code (ILCT) that the chat screens read.
 */
public class MSelectLanguageActivity extends AppCompatActivity {
    Spinner chatLanguageSpinner;
    Button favouriteButton;
    List<String> languageNames;
    String[] speechCodes, translationCodes;
    /**
     * This is the same map the adapter draws from, so changes made here show up after
     * notifyDataSetChanged.
     */
    HashMap<String, Boolean> favourites;
    LanguageSelectArrayAdapter languageAdapter;
    LangaugeDao langaugeDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mselect_language);
        chatLanguageSpinner = findViewById(R.id.chat_language_spinner);
        favouriteButton = findViewById(R.id.favourite_language_button);
        languageNames = Arrays.asList(getResources().getStringArray(R.array.language_names));
        speechCodes = getResources().getStringArray(R.array.language_speech_codes);
        translationCodes = getResources().getStringArray(R.array.language_translation_codes);
        AppDatabase appDatabase = AppDatabase.open(this);
        langaugeDao = appDatabase.langaugeDao();
        favourites = appDatabase.favourites();

        languageAdapter = new LanguageSelectArrayAdapter(this, R.layout.custom_spinner_layout, languageNames, favourites, new HashMap<>());
        chatLanguageSpinner.setAdapter(languageAdapter);
        // An unsaved or unknown name gives -1, and the placeholder gives 0, so both leave the
        // spinner on the placeholder.
        int saved = languageNames.indexOf(getSharedPreferences("MySharedPref123", MODE_PRIVATE).getString("ULanguage", null));
        if (saved > 0) {
            chatLanguageSpinner.setSelection(saved);
        }
        chatLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the button label in step with the newly selected language.
                showFavourite();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        favouriteButton.setOnClickListener(v -> {
            // The placeholder cannot become a favourite.
            if (chatLanguageSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(this, "Please select a language", Toast.LENGTH_SHORT).show();
                return;
            }
            String language = (String) chatLanguageSpinner.getSelectedItem();
            if (favourites.containsKey(language)) {
                // Every row with this name is deleted, because the table allows duplicate names.
                for (DatabaseLanguageModel model : langaugeDao.getAll()) {
                    if (language.equals(model.languageName)) {
                        langaugeDao.delete(model);
                    }
                }
                // The map is updated after the table so both agree once the click is done.
                favourites.remove(language);
            } else {
                DatabaseLanguageModel model = new DatabaseLanguageModel();
                model.languageName = language;
                langaugeDao.insert(model);
                // The value is not read here; only presence as a key marks a favourite.
                favourites.put(language, true);
            }
            // Redraws the spinner so the favourite change is shown.
            languageAdapter.notifyDataSetChanged();
            showFavourite();
        });

        findViewById(R.id.save_language_button).setOnClickListener(v -> {
            int position = chatLanguageSpinner.getSelectedItemPosition();
            if (position == 0) {
                Toast.makeText(this, "Please select a language", Toast.LENGTH_SHORT).show();
                return;
            }
            // One position indexes all three arrays, so the name and its two codes always belong
            // to the same language.
            getSharedPreferences("MySharedPref123", MODE_PRIVATE).edit()
                    .putString("ULanguage", languageNames.get(position))
                    .putString("ILC", speechCodes[position])
                    .putString("ILCT", translationCodes[position])
                    .apply();
            // The room list is opened again, and this screen finishes so back from the list does
            // not return here.
            startActivity(new Intent(this, StartMultiChatActivity.class));
            finish();
        });
        findViewById(R.id.back_select_language).setOnClickListener(v -> onBackPressed());
    }

    private void showFavourite() {
        // getSelectedItem returns the language String, which is the same key type the map uses.
        favouriteButton.setText(favourites.containsKey(chatLanguageSpinner.getSelectedItem())
                ? "Remove from Favourites" : "Add to Favourites");
    }

    /**
     * The room list finished itself when it opened this screen, so back opens it again.
     */
    @Override
    public void onBackPressed() {
        // super finishes this screen; the room list is then started so the user does not fall back
        // past it.
        super.onBackPressed();
        startActivity(new Intent(this, StartMultiChatActivity.class));
        finish();
    }
}
