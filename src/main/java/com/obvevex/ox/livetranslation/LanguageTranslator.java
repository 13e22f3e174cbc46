/*
 * Sends a text to the Google Cloud Translation v2 endpoint through a shared Volley queue, reads
 * data.translations[0].translatedText from the JSON reply and hands the result to the
 * TranslationEvent given at construction. The three entry points build the same URL and parse the
 * same way; they differ in which callback receives the result and whether a TextView or Button is
 * carried along for the caller to label. The two label variants make no request when the source
 * and target codes are equal and return the input unchanged. Network and parse failures are only
 * logged, so in those cases no callback is made.
 */
package com.obvevex.ox.livetranslation;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obvevex.ox.MySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageTranslator {
    /**
     * The URL parts are joined in order: key, q, target, source, then format=text. format=text
     * treats the query as plain text, so the reply is not HTML-escaped. The system property
     * translation.url, when set, points the requests at another server.
     */
    public static String TRANSLATION_URL = System.getProperty("translation.url", "https://translation.googleapis.com/language/translate/v2?key=");
    public static String TRANSLATION_QUERY = "&q=";
    public static String TRANSLATION_TARGET = "&target=";
    public static String TRANSLATION_SOURCE = "&source=";
    public static String TRANSLATION_TEXT = "&format=text";
    public static String TRANSLATION_API_KEY = "YOUR_TRANSLATION_API_KEY";
    public static String PH_NUM = "phone_number";
    public static String PH_NUM_PREFERENCES = "PH_NUM_PREF";
    public static String USER_DEVICE_COLOR = "USER_DEVICE_COLOR";
    public static String USER_MAC = "USER_MAC";
    public static String USER_CAME_FIRST_TIME = "USER_CAME_FIRST_IN_THIS_FRAGMENT";
    /**
     * Receives every result; Volley delivers responses on the main thread, so the callbacks can
     * touch views.
     */
    private final TranslationEvent translationEvent;


    public LanguageTranslator(TranslationEvent translationEvent) {
        this.translationEvent = translationEvent;
    }

    /*Translation for Real time String*/
    public void translateString(Context context, String input, String firstUserLanguage, String secondUserLanguage) {

        Log.d("TRANSLATION_API", "translateString: Inputs : text : " + input + " textCode : " + firstUserLanguage + " transCode : " + secondUserLanguage);
        JsonObjectRequest request_json;
        // For input "hola mundo", source "es" and target "en", this gives the base URL, then the
        // key, then &q=hola%20mundo&target=en&source=es&format=text; only the input is
        // percent-encoded, and the codes are appended as given.
        String url = TRANSLATION_URL + TRANSLATION_API_KEY + TRANSLATION_QUERY + Uri.encode(input) + TRANSLATION_TARGET + secondUserLanguage + TRANSLATION_SOURCE + firstUserLanguage + TRANSLATION_TEXT;
        // The request is a POST with a null JSON body, so every parameter travels in the query
        // string.
        request_json = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.i("TRANSLATION_API", "onResponse::translateString  response  " + response.toString());
            String answer;
            try {
                // A reply with no data object, no translations array or an empty array throws
                // JSONException, which is logged, and no callback is made.
                JSONObject dataObject = (JSONObject) response.get("data");
                JSONArray jsonArray = dataObject.getJSONArray("translations");
                JSONObject object = (JSONObject) jsonArray.get(0);
                answer = (String) object.get("translatedText");
                translationEvent.getTranslatedString(input, answer);
            } catch (JSONException e) {
                Log.i("TRANSLATION_API", "onResponse::translateString Error  " + e.getMessage());
            }

        }, error -> Log.i("TRANSLATION_API", "onErrorResponse::translateString VolleyError  " + error.getMessage()));
        // Requests go through the queue returned by MySingleton for this context and complete
        // asynchronously, so several translations may be in flight at once.
        MySingleton.getInstance(context).addToRequestQueue(request_json);
    }

    /*Translation for Predefined String in TextView*/
    public void translatePreDefinedTextView(Context context, String input, String prefLanguageTrans, String userLanguageTrans, TextView mTextView) {

        Log.d("TRANSLATION_API", "translatePreDefinedTextView: Inputs : text : " + input + " textCode : " + prefLanguageTrans + " transCode : " + userLanguageTrans);
        if (prefLanguageTrans.equals(userLanguageTrans)) {
            // With equal codes the callback runs right away, on the calling thread, before this
            // method returns.
            translationEvent.getTextTranslation(input, input, mTextView);
        } else {
            JsonObjectRequest request_json;
            String url = TRANSLATION_URL + TRANSLATION_API_KEY + TRANSLATION_QUERY + Uri.encode(input) + TRANSLATION_TARGET + userLanguageTrans + TRANSLATION_SOURCE + prefLanguageTrans + TRANSLATION_TEXT;
            request_json = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
                Log.i("TRANSLATION_API", "onResponse::translatePreDefinedTextView  response  " + response.toString());
                String answer;
                try {
                    JSONObject dataObject = (JSONObject) response.get("data");
                    JSONArray jsonArray = dataObject.getJSONArray("translations");
                    JSONObject object = (JSONObject) jsonArray.get(0);
                    answer = (String) object.get("translatedText");
                    // The TextView passed in is handed back untouched, so the receiver decides how
                    // to show the translation.
                    translationEvent.getTextTranslation(input, answer, mTextView);
                } catch (JSONException e) {
                    Log.i("TRANSLATION_API", "onResponse::translatePreDefinedTextView  Error  " + e.getMessage());
                }

            }, error -> Log.i("TRANSLATION_API", "onErrorResponse::translatePreDefinedTextView  VolleyError  " + error.getMessage()));
            MySingleton.getInstance(context).addToRequestQueue(request_json);
        }

    }

    /*Translation for Predefined String in Button*/
    public void translatePreDefineButtonView(Context context, String input, String prefLanguageTrans, String userLanguageTrans, Button mButton) {

        Log.d("TRANSLATION_API", "translatePreDefineButtonView: Inputs : text : " + input + " textCode : " + prefLanguageTrans + " transCode : " + userLanguageTrans);
        if (prefLanguageTrans.equals(userLanguageTrans)) {
            translationEvent.getButtonTranslation(input, input, mButton);
        } else {
            JsonObjectRequest request_json;
            String url = TRANSLATION_URL + TRANSLATION_API_KEY + TRANSLATION_QUERY + Uri.encode(input) + TRANSLATION_TARGET + userLanguageTrans + TRANSLATION_SOURCE + prefLanguageTrans + TRANSLATION_TEXT;
            request_json = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
                Log.i("TRANSLATION_API", "onResponse::translatePreDefineButtonView  response  " + response.toString());
                String answer;
                try {
                    JSONObject dataObject = (JSONObject) response.get("data");
                    JSONArray jsonArray = dataObject.getJSONArray("translations");
                    JSONObject object = (JSONObject) jsonArray.get(0);
                    answer = (String) object.get("translatedText");
                    translationEvent.getButtonTranslation(input, answer, mButton);
                } catch (JSONException e) {
                    Log.i("TRANSLATION_API", "onResponse::translatePreDefineButtonView  error  " + e.getMessage());
                }

            }, error -> Log.i("TRANSLATION_API", "onResponse::translatePreDefineButtonView  VolleyError  " + error.getMessage()));
            MySingleton.getInstance(context).addToRequestQueue(request_json);
        }

    }

    /**
     * Callbacks for the three entry points: one for spoken text and two that return the view whose
     * label was translated.
     */
    public interface TranslationEvent {
        void getTranslatedString(String input, String answer);

        void getTextTranslation(String preDefinedText, String translatedText, TextView mTextView);

        void getButtonTranslation(String preDefinedText, String translatedText, Button mButton);
    }
}
