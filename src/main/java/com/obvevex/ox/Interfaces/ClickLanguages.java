/*
 * Callbacks for language list actions, by item position or language name.
 */
package com.obvevex.ox.Interfaces;

public interface ClickLanguages {
    void clickDowloadLanguages(int position);
    void clickDeleteLanguages(int position);
    void clickToDeleteFav(String deleteLang);
    void clickToInsertFav(String favLang);
}
