package com.obvevex.ox.Database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.HashMap;

/**
 * Changing the entity's columns requires raising this version.
 */
@Database(entities = {DatabaseLanguageModel.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract LangaugeDao langaugeDao();

    /**
     * The favourite languages; the screens ask it on the main thread.
     */
    public static AppDatabase open(Context context) {
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "favourite_languages")
                .allowMainThreadQueries().build();
    }

    /**
     * Each favourite language name mapped to true, as LanguageSelectArrayAdapter reads them.
     */
    public HashMap<String, Boolean> favourites() {
        HashMap<String, Boolean> favourites = new HashMap<>();
        for (DatabaseLanguageModel language : langaugeDao().getAll()) {
            favourites.put(language.languageName, true);
        }
        return favourites;
    }
}
