package com.mellatec.game.gamebooster;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mellatec.game.gamebooster.data.AppAdapter;
import com.mellatec.game.gamebooster.data.AppData;
import com.mellatec.game.gamebooster.data.AppDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the AppDataSet for AppDataCollector. The collector's background thread has appDataList
 * cleared and filled on the UI thread, and this activity forwards the changes to the adapter.
 */
public class MainActivity extends AppCompatActivity implements AppDataSet, CompoundButton.OnCheckedChangeListener, AppAdapter.ClickListener, View.OnClickListener {

    List<AppData> appDataList;
    AppAdapter appDataAdapter;

    RecyclerView recyclerView;

    SwitchCompat switchCompat;

    boolean isPremium;

    Button btRemoveAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recyclerView);
        btRemoveAds = findViewById(R.id.btRemoveAds);
        btRemoveAds.setOnClickListener(this);



        /*
         *  No need in 'appDataSet.setList(List<AppData>)' because of AppAdapter will be updated by real time
         */
        appDataList = new ArrayList<>();
        // The adapter holds this same list, so items added by addData show up after a notify
        // without replacing the adapter.
        appDataAdapter = new AppAdapter(this, appDataList);
        appDataAdapter.setClickListener(this);

        // Gathering starts before the adapter is attached. Its items reach the shared list on the
        // UI thread, so after the adapter is set.
        AppDataCollector.gatherAppsData(this, this, false);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(appDataAdapter);

        // Obtain the SwitchCompat instance.
        switchCompat = findViewById(R.id.switch_compat);
        switchCompat.setOnCheckedChangeListener(this);

          mInterstitialAd = new InterstitialAd(this);

          mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        mInterstitialAd.loadAd(new AdRequest.Builder().build());



    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter must be notified on the UI thread; the collector's changes already arrive
        // there, and a call from another thread is posted to it.
        runOnUiThread(new Runnable() { //we update RecyclerView items from UI thread
            @Override
            public void run() {
                appDataAdapter.notifyDataSetChanged();
            }
        });
    }

    //Method, that works with listener in appDataCollector and will be called if changes add to List<Object> in Object, implemented appDataSet,
    //at once with using method 'gatherAppsData()' from AppDataCollector
    @Override
    public void addData(final AppData appData) {
        // Called on the gathering thread; the list is changed on the UI thread, where the adapter
        // reads it and the menu sorts it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appDataList.add(appData);
                notifyDataSetChanged();
            }
        });
    }

    /*
    *
    * Use of this method may cause problems!
    * Built for saving ref on itemList, which has been used in last AppAdapter
    * Better to use only for save and retrieve, which could be later
    *
    * */
    @Override
    public List<AppData> getList() {
        // Returns the live list, not a copy. The collector clears it directly through this
        // reference.
        return this.appDataList;
    }
    @Override
    public void setList(List<AppData> appDataList) {
        this.appDataList = appDataList;
        // A new adapter is needed because the old one still refers to the previous list.
        appDataAdapter = new AppAdapter(this, appDataList);
        appDataAdapter.setClickListener(this);
        recyclerView.setAdapter(appDataAdapter);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_compat:

                if (isChecked) {

                    // Callbacks are registered only when switching to games mode and stay
                    // registered afterwards; only the games gathering calls them.
                    AppDataCollector.setNoInternetConnectionCallback(new AppDataCollector.NoInternetConnectionCallback() {
                        @Override
                        public void noInternetConnection() {
                            // Called on the gathering thread, so the snackbar is made on the UI
                            // thread. When the view cannot be found, nothing is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View view = findViewById(R.id.recyclerView);

                                    if (view != null) {
                                        Snackbar snackbar =
                                                Snackbar.make(view, "Internet connection needed!", Snackbar.LENGTH_LONG);

                                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                        textView.setTextColor(Color.YELLOW);

                                        snackbar.show();
                                    }
                                }
                            });
                        }
                    });

                    AppDataCollector.setCollectingFromInternetCallback(new AppDataCollector.CollectingFromInternetCallback() {

                        @Override
                        public void internetCollectingStarted() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View view = findViewById(R.id.recyclerView);

                                    if (view != null) {
                                        // Stays on screen until another snackbar replaces it, such as the
                                        // finished message.
                                        Snackbar.make(view, "Collecting data from the Internet...", Snackbar.LENGTH_INDEFINITE)
                                                .show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void collectingFinished() {
                            //called from separate Thread of gatherAppsData(), so the snackbar is made on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View view = findViewById(R.id.recyclerView);

                                    if (view != null) {
                                        Snackbar snackbar =
                                                Snackbar.make(view, "Collecting data finished!", Snackbar.LENGTH_LONG);

                                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                        textView.setTextColor(Color.GREEN);
                                        snackbar.show();
                                    }
                                }
                            });
                        }
                    });

                    AppDataCollector.getGames(this, this);

                } else {
                    // Switching off needs no callbacks, since the all-apps gathering never calls
                    // them.
                    AppDataCollector.getAllApps(this, this);
                }
                break;
            default:
        }
    }



    // Click listener is implemented

    @Override
    public void itemClick(View view, int position) {

        try {

            if (isPremium != true) {

            }

            // position indexes appDataList, the same list the adapter draws from, so the clicked
            // item and the dialog data match.
            showDialog(appDataList.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(AppData appdata) {
        // Uses the framework fragment manager because RunAppDialog extends the framework
        // DialogFragment.
        RunAppDialog.newInstance(appdata).show(getFragmentManager(), "MyDialog");
    }


    // options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_refresh:
                // refresh
                if (!switchCompat.isChecked()) {
                    // Refresh repeats whichever gathering matches the current switch state.
                    AppDataCollector.getAllApps(this, this);
                } else {
                    AppDataCollector.getGames(this, this);
                }

                break;

            case R.id.menu_sort_az:
                sortAZ();
                break;

            case R.id.menu_share:
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Game Booster");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "Let me recommend you this application\n\n" +  "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(i,"choose one"));

                break;

            case R.id.menu_rate:
                String url = "market://details?id=" + this.getPackageName();
                Intent i2 = new Intent(Intent.ACTION_VIEW);
                i2.setData(Uri.parse(url));
                startActivity(i2);
                break;


        }

        return super.onOptionsItemSelected(item);
    }

    /*
     *
     * option menu sort
     */
    private void sortAZ() {

        // Sorts the shared list in place; AppData's natural ordering decides the order.
        Collections.sort(this.getList());

        notifyDataSetChanged();
    }







    /**************************** Click back button ***********************************/

    private InterstitialAd mInterstitialAd;

    @Override
    public void onBackPressed() {


        // Back never finishes directly. It shows the ad if one is loaded, otherwise the rate
        // dialog; after the ad closes, the listener opens the dialog.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            showRateDialog();
        }
            // Set again on every back press, replacing the previous listener.
            mInterstitialAd.setAdListener(new AdListener() {
               @Override
               public void onAdClosed() {
                   showRateDialog();

               }
       });

    }




    /**
     * Only the No button finishes the activity. Yes opens the store listing and leaves the dialog
     * open.
     */
    private void showRateDialog()

    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialoge);
        dialog.setTitle("Rate This Appliation");



        Button yes = dialog.findViewById(R.id.btn_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }
        });

        Button no = dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btRemoveAds:

                break;
        }
    }
}
