/*
 * Shows an introduction screen with audiogram background and numbered steps for setting up a
 * device in a separate app, next to an embedded video. onCreate builds the step list in a fixed
 * order, gives it to the adapter, starts the video and wires three listeners. A scroll listener
 * shows the launch button only near the end of the list. The button opens the other app by its
 * package name when the package lookup succeeds, and otherwise opens that package's store page.
 */
package com.obvevex.ox;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;

public class WeConfigIntro extends AppCompatActivity {
    RecyclerView introSteps;
    /**
     * Filled once in onCreate; the order of entries is the order they are shown.
     */
    ArrayList<WeConfigModel> data;
    WeConfigAdapter weConfigAdapter;
    ImageView btn_back6;
    AppCompatButton weConfigButton;
    private static final String TAG = "WeConfig";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_config_intro);
        introSteps = findViewById(R.id.intro_steps);
        weConfigButton = findViewById(R.id.weConfigButton);
        btn_back6 = findViewById(R.id.btn_back6);
        // A LinearLayoutManager is needed here because the scroll listener casts the manager to
        // that class to find the last visible row.
        introSteps.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout; the list is filled only here.
        introSteps.setHasFixedSize(true);
        data = new ArrayList<>();
        // Headings such as "Step 1" are passed true and the lines under them false; there are 24
        // entries in all.
        data.add(new WeConfigModel("What is Audiogram?", true));
        data.add(new WeConfigModel("An audiogram is a graph that shows the softest sound a person can hear at different pitches or frequencies.", false));
        data.add(new WeConfigModel("Take audiogram report for configure according to report.", false));
        data.add(new WeConfigModel("Step 1", true));
        data.add(new WeConfigModel("To configure the device, open WeConfig application", false));
        data.add(new WeConfigModel("Step 2", true));
        data.add(new WeConfigModel("Select your device to configure", false));
        data.add(new WeConfigModel("Step 3", true));
        data.add(new WeConfigModel("To view device detail click on profile button", false));
        data.add(new WeConfigModel("Step 4", true));
        data.add(new WeConfigModel("Click on Equalizer to config", false));
        data.add(new WeConfigModel("Step 5", true));
        data.add(new WeConfigModel("Set master gain according to maximum\ndecibel(dB) seen at any frequency as per the image ", false));
        data.add(new WeConfigModel("Step 6", true));
        data.add(new WeConfigModel("Now set different decibel at available frequencies\nand click on \u201cshow graph\u201d button", false));
        data.add(new WeConfigModel("Step 7", true));
        data.add(new WeConfigModel("If graph is accurate as per the audiogram\nthen click on \u201cRIGHT EAR CONFIGURATION\u201d", false));
        data.add(new WeConfigModel("Step 8", true));
        // Steps 8 to 10 repeat the wording of steps 5 to 7, except for the button named at the
        // end.
        data.add(new WeConfigModel("Set master gain according to maximum\ndecibel(dB) seen at any frequency as per the image ", false));
        data.add(new WeConfigModel("Step 9", true));
        data.add(new WeConfigModel("Now set different decibel at available frequencies\nand click on \u201cshow graph\u201d button", false));
        data.add(new WeConfigModel("Step 10", true));
        data.add(new WeConfigModel("If graph is accurate as per the audiogram\nthen click on \u201cCONFIGURE DEVICE\u201d", false));
        data.add(new WeConfigModel("So now your device is configure according to audiogram", false));

        weConfigAdapter = new WeConfigAdapter(WeConfigIntro.this, data);
        introSteps.setAdapter(weConfigAdapter);
        // The player loads its clip later, once its onReady callback fires.
        loadYoutubeVideo();

        introSteps.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d(TAG, "onScrollStateChanged: "+ newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG, "onScrolled:dx  "+ dx);
                Log.d(TAG, "onScrolled:dy  "+ dy);

                // Show the button once the list is scrolled close to its end
                LinearLayoutManager manager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                int totalItemCount = manager.getItemCount();
                // With 24 entries the positions run from 0 to 23. A last visible position of 19
                // gives 19+5=24 >= 24, so the button shows, while 18 gives 23 and hides it; the
                // button appears once any of the last five rows is on screen.
                boolean lastItemReach = manager.findLastVisibleItemPosition()+5 >= totalItemCount;
                // The totalItemCount > 0 check keeps the button hidden for an empty list, where
                // findLastVisibleItemPosition returns NO_POSITION (-1) and -1+5 >= 0 would
                // otherwise hold.
                if(totalItemCount > 0 && lastItemReach){
                    weConfigButton.setVisibility(View.VISIBLE);
                }
                else{
                    // GONE, not INVISIBLE, so the hidden button takes no layout space; scrolling
                    // away from the end hides it again.
                    weConfigButton.setVisibility(View.GONE);
                }
            }
        });

        weConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installation check comes first because getLaunchIntentForPackage can return
                // null; the store page is the fallback.
                if(appInstalledOrNot("com.obvevex.weheargaia")){
                    Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.obvevex.weheargaia");
                    startActivity(launchIntent);
                }
                else{
                    // Hands the store listing address to whichever app handles ACTION_VIEW for it.
                    startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obvevex.weheargaia")));
                }
            }
        });

        btn_back6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the system back path, so the arrow and the device back key behave
                // the same.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException means it is
     * not installed or not visible.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            // GET_ACTIVITIES only adds activity details to the returned info; the info is
            // discarded, and all that matters is whether the call throws.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }

    public void loadYoutubeVideo() {
        // Needs the layout set in onCreate, so this must run after setContentView.
        YouTubePlayerView youTubePlayerView = findViewById(R.id.ytPlay);
        youTubePlayerView.addYouTubePlayerListener(new YouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                String videoId = "q0D7AghB7Lo";
                // Loads the fixed video id from second 0 as soon as the player reports ready.
                youTubePlayer.loadVideo(videoId, 0);
            }

            // This and the other empty callbacks are required by the listener interface; only
            // onReady and onError do anything.
            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState playerState) {

            }

            @Override
            public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playbackQuality) {

            }

            @Override
            public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {

            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {
                // Logs the error's enum name; nothing retries and the user is not told.
                Log.d(TAG, "onInitializationSuccess: Failed 123  "+playerError.name());

            }

            @Override
            public void onApiChange(YouTubePlayer youTubePlayer) {

            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoId(YouTubePlayer youTubePlayer, String s) {

            }
        });
    }
}
