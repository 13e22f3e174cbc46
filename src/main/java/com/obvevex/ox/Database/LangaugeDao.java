/*
 * Room data access for favourite-language rows: Room generates the insert, the primary-key delete
 * and the full-table read from these annotations.
 */
package com.obvevex.ox.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LangaugeDao {
    @Insert
    void insert(DatabaseLanguageModel language);
    @Delete
    void delete(DatabaseLanguageModel language);

    @Query("SELECT * From DatabaseLanguageModel")
    List<DatabaseLanguageModel> getAll();
}
