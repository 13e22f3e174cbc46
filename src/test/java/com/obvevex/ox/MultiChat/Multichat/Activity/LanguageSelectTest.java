/*
 * Robolectric tests for picking the chat language. The tests open the picker from the room list,
 * toggle a favourite, save the choice to preferences, and return to the list. A favourite is
 * stored in the app database and colours its spinner row pink, both here and on the home screen.
 * LanguageSelectArrayAdapter is also tested on its own, with placeholder, favourite, downloaded
 * and plain rows and the icon-free variant. The tests finish with insert, list and delete on the
 * language DAO.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvevex.ox.Database.AppDatabase;
import com.obvevex.ox.Database.DatabaseLanguageModel;
import com.obvevex.ox.Database.LangaugeDao;
import com.obvevex.ox.LanguageSelectArrayAdapter;
import com.obvevex.ox.MainActivity;
import com.obvevex.ox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectTest {
    /**
     * The pink colour is resolved once from resources and is what the adapter uses for favourite
     * and downloaded languages.
     */
    private final int pink = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.pink);

    private static View row(Spinner spinner, int position) {
        // Passing null as the reuse view makes the adapter inflate a fresh row, so each call shows
        // the current favourite state.
        return spinner.getAdapter().getView(position, null, new FrameLayout(spinner.getContext()));
    }

    private static int colourOf(View row) {
        return ((TextView) row.findViewById(R.id.txt_language_name)).getCurrentTextColor();
    }

    private static List<String> favourites() {
        // A separate database handle is opened and closed for each read, so the result reflects
        // what the screen has written so far.
        AppDatabase database = AppDatabase.open(RuntimeEnvironment.getApplication());
        List<String> names = Arrays.asList(database.favourites().keySet().toArray(new String[0]));
        database.close();
        return names;
    }

    @Test
    public void choosesTheChatLanguageAndKeepsFavourites() {
        StartMultiChatActivity rooms = RoomsTest.rooms("Asha", RoomsTest.user());
        rooms.findViewById(R.id.change_language_button).performClick();
        Intent select = shadowOf(rooms).getNextStartedActivity();
        assertEquals(MSelectLanguageActivity.class.getName(), select.getComponent().getClassName());
        MSelectLanguageActivity activity = Robolectric.buildActivity(MSelectLanguageActivity.class, select).setup().get();
        Spinner spinner = activity.findViewById(R.id.chat_language_spinner);
        TextView favourite = activity.findViewById(R.id.favourite_language_button);
        // The picker opens on Hindi, the language already chosen for chat.
        assertEquals("Hindi", spinner.getSelectedItem());

        spinner.setSelection(0);
        // Idling lets the selection listener run, so the favourite button's label and state follow
        // the new language.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.save_language_button).performClick();
        // Position 0 is the placeholder, so saving shows a toast and starts nothing.
        assertEquals("Please select a language", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        spinner.setSelection(4);  // French
        ShadowLooper.idleMainLooper();
        favourite.performClick();
        assertEquals("Remove from Favourites", favourite.getText().toString());
        // One tap stores French as the only favourite and turns its row pink. The next tap removes
        // it and turns the row black.
        assertEquals(Collections.singletonList("French"), favourites());
        assertEquals(pink, colourOf(row(spinner, 4)));
        favourite.performClick();
        assertEquals("Add to Favourites", favourite.getText().toString());
        assertEquals(Collections.emptyList(), favourites());
        assertEquals(Color.BLACK, colourOf(row(spinner, 4)));
        // A third tap adds French back as a favourite, which the home screen's pink row checks at
        // the end.
        favourite.performClick();

        activity.findViewById(R.id.save_language_button).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("MySharedPref123", 0);
        // Saving stores the language name, its locale "fr-FR" and bare code "fr", which the chat
        // screens read.
        assertEquals("French", prefs.getString("ULanguage", null));
        assertEquals("fr-FR", prefs.getString("ILC", null));
        assertEquals("fr", prefs.getString("ILCT", null));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartMultiChatActivity.class.getName(), back.getComponent().getClassName());
        StartMultiChatActivity shown = Robolectric.buildActivity(StartMultiChatActivity.class, back).setup().get();
        assertEquals("French", ((TextView) shown.findViewById(R.id.selected_language_text)).getText().toString());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen reads the same favourites, so French at position 4 is pink there too.
        assertEquals(pink, colourOf(row(home.findViewById(R.id.user_language_spinner), 4)));
    }

    @Test
    public void rowsAreColouredAndMarkedByTheirLanguage() {
        List<String> names = Arrays.asList("Select a Language", "English", "Hindi", "Croatian", "Tamil");
        // Hindi is a favourite and English is downloaded. Both rows end up pink, while Tamil,
        // which is neither, stays black.
        HashMap<String, Boolean> favourite = new HashMap<>(Collections.singletonMap("Hindi", true));
        HashMap<String, Boolean> downloaded = new HashMap<>(Collections.singletonMap("English", true));
        Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
        spinner.setAdapter(new LanguageSelectArrayAdapter(spinner.getContext(), R.layout.custom_spinner_layout, names, favourite, downloaded));

        // The placeholder row is red and shows no audio icon.
        assertEquals(ContextCompat.getColor(spinner.getContext(), R.color.red), colourOf(row(spinner, 0)));
        assertEquals(View.GONE, row(spinner, 0).findViewById(R.id.audio_available).getVisibility());
        assertEquals(pink, colourOf(row(spinner, 1)));
        assertEquals(pink, colourOf(row(spinner, 2)));
        assertEquals(Color.BLACK, colourOf(row(spinner, 4)));
        // Tamil shows the audio icon and Croatian the audio-not-available icon, so the icon
        // depends on the language and not on its colour.
        assertEquals(R.drawable.ic_volume_up_black_24dp, icon(row(spinner, 4)));
        assertEquals(R.drawable.audio_not_available, icon(row(spinner, 3)));

        // With the extra true argument, the audio icon is hidden on every row.
        spinner.setAdapter(new LanguageSelectArrayAdapter(spinner.getContext(), R.layout.custom_spinner_layout, names, favourite, downloaded, true));
        assertEquals(View.GONE, row(spinner, 4).findViewById(R.id.audio_available).getVisibility());
        assertEquals(View.GONE, row(spinner, 3).findViewById(R.id.audio_available).getVisibility());
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.audio_available)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void languageDaoInsertsListsAndDeletesById() {
        LangaugeDao dao = AppDatabase.open(RuntimeEnvironment.getApplication()).langaugeDao();
        for (String name : new String[]{"Hindi", "Tamil"}) {
            DatabaseLanguageModel language = new DatabaseLanguageModel();
            language.languageName = name;
            dao.insert(language);
        }
        List<DatabaseLanguageModel> all = dao.getAll();
        assertEquals(2, all.size());
        assertEquals("Hindi", all.get(0).languageName);
        // Ids are generated from 1 in insertion order, so the second row, Tamil, gets 2.
        assertEquals(2, all.get(1).id);

        DatabaseLanguageModel stranger = new DatabaseLanguageModel();
        stranger.id = 99;
        // Deletion matches on the primary key alone, so id 99, which no row has, removes nothing.
        dao.delete(stranger);
        DatabaseLanguageModel hindi = new DatabaseLanguageModel();
        hindi.id = all.get(0).id;
        // A model carrying only Hindi's id is enough to delete the Hindi row.
        dao.delete(hindi);
        assertEquals(1, dao.getAll().size());
        assertEquals("Tamil", dao.getAll().get(0).languageName);
    }
}
