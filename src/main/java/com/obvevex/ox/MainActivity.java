/*
 * Home screen that gathers the user's languages and contact details and launches each feature from
 * them. Spinner position i indexes three parallel resource arrays: the display names, the speech
 * codes and the translation codes. Speech-to-text and live translation refuse the placeholder at
 * position 0 and pass the codes found at the chosen positions. Multi chat first stores the trimmed
 * name and number in MySharedPref123. Both spinners draw favourites from one shared map, which
 * onResume refills from the database every time the screen comes back.
 */
package com.obvevex.ox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvevex.ox.Database.AppDatabase;
import com.obvevex.ox.MultiChat.Multichat.Activity.StartMultiChatActivity;
import com.obvevex.ox.livetranslation.LTMainActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Home screen: the user's name, number and the two languages, and a button for each feature.
 * Position 0 of both spinners is the "Select a Language" placeholder.
 */
public class MainActivity extends AppCompatActivity {
    EditText userName, userPhoneNumber;
    Spinner userLanguageSpinner, otherLanguageSpinner;
    LanguageSelectArrayAdapter userLanguageAdapter, otherLanguageAdapter;
    /**
     * The three arrays must have the same length and order, since one spinner position indexes all
     * of them; for example, position 3 reads languageNames[3], speechCodes[3] and
     * translationCodes[3].
     */
    String[] languageNames, speechCodes, translationCodes;
    /**
     * Both adapters hold this same map, so it is refilled in place and never replaced; a new map
     * would leave the adapters showing the old one.
     */
    HashMap<String, Boolean> favourites = new HashMap<>();
    AppDatabase appDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userName = findViewById(R.id.user_name);
        userPhoneNumber = findViewById(R.id.user_phone_number);
        userLanguageSpinner = findViewById(R.id.user_language_spinner);
        otherLanguageSpinner = findViewById(R.id.other_language_spinner);
        languageNames = getResources().getStringArray(R.array.language_names);
        speechCodes = getResources().getStringArray(R.array.language_speech_codes);
        translationCodes = getResources().getStringArray(R.array.language_translation_codes);
        appDatabase = AppDatabase.open(this);

        // Both adapters share the same names list, so both spinners offer the same positions and
        // one position means the same language in either.
        List<String> names = Arrays.asList(languageNames);
        userLanguageAdapter = new LanguageSelectArrayAdapter(this, R.layout.custom_spinner_layout, names, favourites, new HashMap<>());
        otherLanguageAdapter = new LanguageSelectArrayAdapter(this, R.layout.custom_spinner_layout, names, favourites, new HashMap<>());
        userLanguageSpinner.setAdapter(userLanguageAdapter);
        otherLanguageSpinner.setAdapter(otherLanguageAdapter);

        findViewById(R.id.find_my_device_button).setOnClickListener(v -> startActivity(new Intent(this, Findmydeviceactivity.class)));
        findViewById(R.id.weconfig_button).setOnClickListener(v -> startActivity(new Intent(this, WeConfigIntro.class)));
        findViewById(R.id.speech_to_text_button).setOnClickListener(v -> {
            // 0 is the placeholder; any other position picks the matching speech code.
            int mine = userLanguageSpinner.getSelectedItemPosition();
            if (mine == 0) {
                Toast.makeText(this, "Please select your language", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, speechToText.class).putExtra("Language", speechCodes[mine]));
        });
        findViewById(R.id.live_translation_button).setOnClickListener(v -> {
            int mine = userLanguageSpinner.getSelectedItemPosition();
            int other = otherLanguageSpinner.getSelectedItemPosition();
            // Either spinner still on its placeholder stops the launch.
            if (mine == 0 || other == 0) {
                Toast.makeText(this, "Please select both languages", Toast.LENGTH_SHORT).show();
                return;
            }
            // ILC and ILCT carry the user's language, OLC and OLCT the other language, and the two
            // names are passed for display.
            startActivity(new Intent(this, LTMainActivity.class)
                    .putExtra("ILC", speechCodes[mine])
                    .putExtra("ILCT", translationCodes[mine])
                    .putExtra("OLC", speechCodes[other])
                    .putExtra("OLCT", translationCodes[other])
                    .putExtra("finalFirstLanguage", languageNames[mine])
                    .putExtra("finalSecondLanguage", languageNames[other]));
        });
        findViewById(R.id.multi_chat_button).setOnClickListener(v -> {
            String name = userName.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
                return;
            }
            // The chat screens end room ids with the number's last three digits and tell their own
            // messages by it.
            String number = userPhoneNumber.getText().toString().trim();
            // A number such as "42" is rejected, while "123" is the shortest that passes.
            if (number.length() < 3) {
                Toast.makeText(this, "Please enter your phone number", Toast.LENGTH_SHORT).show();
                return;
            }
            // apply writes asynchronously; the values are already visible to this process's later
            // reads of the file.
            getSharedPreferences("MySharedPref123", MODE_PRIVATE).edit()
                    .putString("UName", name)
                    .putString("UPhoneNumber", number)
                    .apply();
            startActivity(new Intent(this, StartMultiChatActivity.class));
        });
    }

    /**
     * Favourites can change on the chat language screen, so they are read again on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first drops languages that were unmarked elsewhere; putAll alone would keep
        // them.
        favourites.clear();
        favourites.putAll(appDatabase.favourites());
        // Both spinners must redraw because they read the same map.
        userLanguageAdapter.notifyDataSetChanged();
        otherLanguageAdapter.notifyDataSetChanged();
    }
}
