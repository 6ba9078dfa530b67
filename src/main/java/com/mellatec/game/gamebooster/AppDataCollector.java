package com.mellatec.game.gamebooster;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.mellatec.game.gamebooster.data.AppData;
import com.mellatec.game.gamebooster.data.AppDataSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects apps data from installed apps on the android device;
 * it is possible to get list of Games and all non-system apps.
 *
 * @see #getGames(Context, AppDataSet)
 * @see #getAllApps(Context, AppDataSet)
 */
public class AppDataCollector {

    /**
     * Set by the gathering thread before any package is added. addAppToDataSet reads this static
     * field, so it must be assigned first.
     */
    static PackageManager packageManager;

    final static boolean assertionsDisabled;                                                        //true when assertions are disabled for this class

    static {
        assertionsDisabled = !AppDataCollector.class.desiredAssertionStatus();
    }

    /**
     *
     * Stores names of SP files under which data are being stored.
     */
    final static String SP_KEY = "SP_KEY";

    /**
     * True while no gathering runs. Setting it to true asks a running all-apps loop to return, and
     * the games lookup loop to stop, at its next package.
     */
    static volatile boolean isGatheringThreadFinished = true;

    /**
     * The latest gathering thread; the next one waits for it to end before it starts its work.
     */
    static Thread gatheringThread;

    /**
     * Limits the no-internet callback to one call per gathering. It is reset when a gathering ends
     * normally.
     */
    static boolean wasNoInternetCallbackCalled = false;

    public interface NoInternetConnectionCallback {
        void noInternetConnection();
    }

    public interface CollectingFromInternetCallback {
        void internetCollectingStarted();
        void collectingFinished();
    }

    static NoInternetConnectionCallback noInternetConnectionCallback;
    static CollectingFromInternetCallback collectingFromInternetCallback;

    /**
     *
     * Help method for getting data of games only
     *
     * @param context any context of Activity/Application
     * @param appDataSet any set of app data, which allows to add data;
     *                   object, which is being changed, needs net have real
     *                   time update against variable List<AppData> in itself.
     *                   "AppDataCollector" is responsible for clearing List<AppData>
     *                   and adding new data, so "clear" method must do nothing
     *                   and be called only in "AppDataCollector"
     *
     * @see #getAllApps(Context, AppDataSet)
     */
    public static void getGames(Context context, AppDataSet appDataSet) {
        gatherAppsData(context, appDataSet, true);
    }

    /**
     * Help method for getting data of all apps
     *
     * @param context any context of Activity/Application
     * @param appDataSet any set of app data, which allows to add data;
     *                   object, which is being changed, needs net have real
     *                   time update against variable List<AppData> in itself.
     *                   "AppDataCollector" is responsible for clearing List<AppData>
     *                   and adding new data, so "clear" method must do nothing
     *                   and be called only in "AppDataCollector"
     *
     * @see #getGames(Context, AppDataSet)
     */
    public static void getAllApps(Context context, AppDataSet appDataSet) {
        gatherAppsData(context, appDataSet, false);
    }

    /**
     *Main method of gathering data
     *
     * @param context any context of Activity/Application
     * @param appDataSet Object, which implements AppDataSet and allows put data;
     *                   to provide callbacks use Callback methods
     * @param onlyGames true - games only; false - all apps, which is not preset;
     *                  use methods 'getGames' and 'getAllApps' and do not change it manually
     *
     * @see #getGames(Context, AppDataSet)
     * @see #getAllApps(Context, AppDataSet)
     * @see #setNoInternetConnectionCallback(NoInternetConnectionCallback)
     * @see #setCollectingFromInternetCallback(CollectingFromInternetCallback)
     *
     */
    public static void gatherAppsData(final Context context, final AppDataSet appDataSet, final boolean onlyGames) {
        // A new gathering marks the old one finished. The new thread waits for the old one to
        // stop, then sets the flag back to false.
        if(!isGatheringThreadFinished) {
            isGatheringThreadFinished = true;
            // Signals a running gathering thread to stop
        }
        final Thread previousThread = gatheringThread;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previousThread != null) {
                    try {
                        previousThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isGatheringThreadFinished = false;

                // Clearing and notifying first shows an empty view before any new item arrives,
                // since this is the list the adapter draws from. Posted to the UI thread, where
                // the adapter reads the list and where addData changes it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        appDataSet.getList().clear();                               //clear the list owned by appDataSet
                        appDataSet.notifyDataSetChanged();
                    }
                });
                // Assigned here so that addAppToDataSet, which uses the static field, sees a
                // manager for this context.
                packageManager = context.getPackageManager();

                // Flags 0 are enough because only the version, package name and applicationInfo
                // are read.
                List<PackageInfo> packs = packageManager.getInstalledPackages(0);

                if (!onlyGames) {
                    for (int i = 0; i < packs.size(); i++) {

                        if (isGatheringThreadFinished) { // 'true' - means that new Thread of gathering
                            //was created, so current should be finished
                            return;
                        }

                        PackageInfo packageInfo = packs.get(i);

                        if (packageInfo.versionName == null) {//no version name
                            continue;
                        }

                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {//System app
                            continue;
                        }

                        AppData appData = new AppData();
                        appData.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString(); //appName
                        appData.packageName = packageInfo.packageName;              //packageName
                        appData.versionName = packageInfo.versionName;              //versionName (version of app)
                        appData.versionCode = packageInfo.versionCode;              //versionCode
                        appData.icon = packageInfo.applicationInfo.loadIcon(packageManager);

                        appDataSet.addData(appData);
                    }

                } else {                                                            //'onlyGames' == true
                    // An iterator is used so entries can be removed while walking. Afterwards
                    // packs holds only packages with no cached verdict.
                    for (Iterator<PackageInfo> iterator = packs.iterator(); iterator.hasNext();) {
                        PackageInfo packageInfo = iterator.next();

                        // Packages without a version name are dropped just like system apps.
                        if (packageInfo.versionName == null ||
                                (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                            iterator.remove();                                      //System app
                            continue;
                        }

                        //Check shared prefs, which contain the 'is game' flag saved on previous
                        //checks, and add the app if it was marked as a game
                        if (AppDataCollector.isItSavedInSharedPrefs(context, packageInfo.packageName)) {
                            // Cached packages leave the list whether or not they are games, so the
                            // network pass never looks them up again.
                            iterator.remove();
                            if (AppDataCollector.isItGameFromSharedPrefs(context, packageInfo.packageName)) {
                                addAppToDataSet(packageInfo, appDataSet);
                            }
                        }

                    }

                    //Apps left in 'packs' are not known yet and are checked from the Internet;
                    //known apps were added above, so they are shown to the user first.

                    if (packs.size() > 0) {         //There ara apps, which we do not know if they are games
                        // Both callbacks fire only when a connection exists at that moment. They
                        // run on this gathering thread, not the UI thread.
                        if (collectingFromInternetCallback != null) {
                            if (isOnline(context)) {
                                collectingFromInternetCallback.internetCollectingStarted();
                            }
                        }

                        // Each unknown package is looked up in turn. While offline, every lookup
                        // returns false without caching, so those packages stay unknown for the
                        // next gathering.
                        for (Iterator<PackageInfo> iterator = packs.iterator(); iterator.hasNext(); ) {
                            if (isGatheringThreadFinished) {                        // a new gathering waits for this one
                                break;
                            }
                            PackageInfo packageInfo = iterator.next();

                            //Checking if it is Game (only if there is an internet connection)

                            if (isItGameFromInternet(context, packageInfo.packageName)) {
                                addAppToDataSet(packageInfo, appDataSet);
                            }

                            iterator.remove();                                      //It is impossible to remove  usual way by using pure ArrayList and for
                        }                                                           //loop with increment and getting by index

                        if (collectingFromInternetCallback != null) {
                            if (isOnline(context)) {
                                collectingFromInternetCallback.collectingFinished();
                            }
                        }
                    }
                }
                // Reached when a gathering completes, or when its lookups were stopped. An all-apps
                // loop stopped early returns before this and leaves wasNoInternetCallbackCalled as
                // it was.
                isGatheringThreadFinished = true;
                wasNoInternetCallbackCalled = false;
            }
        });
        gatheringThread = thread;
        thread.start();
    }

    /**
     * Fills the same fields as the all-apps loop, and relies on packageManager having been set by
     * the gathering thread.
     */
    private static void addAppToDataSet(PackageInfo packageInfo, AppDataSet appDataSet) {
        AppData appData = new AppData();
        appData.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString(); //appName
        appData.packageName = packageInfo.packageName;                  //packageName
        appData.versionName = packageInfo.versionName;                  //versionName (version of app)
        appData.versionCode = packageInfo.versionCode;                  //versionCode
        appData.icon = packageInfo.applicationInfo.loadIcon(packageManager);
        appDataSet.addData(appData);
    }

    /**
     * A stored key means the package has already been classified, whatever its value.
     */
    private static boolean isItSavedInSharedPrefs(Context context, String packageName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.contains(packageName);
    }

    /**
     * Returns false both for packages stored as non-games and for packages not stored at all.
     */
    private static boolean isItGameFromSharedPrefs(Context context, String packageName) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(packageName)) {
            return sharedPreferences.getBoolean(packageName, false);
        }
        return false;
    }

    /**
     * Main method doing game filtering out.
     * It is being executed if method 'isItSavedInSharedPrefs()' returns false;
     * the result is saved to SharedPreferences.
     *
     * @param context used for adding data map to SharedPreferences.Editor.
     * @param packageName used for checking url, that contains field 'category' with all needed
     *                    info about the app
     * @return true or false based on what in Category row of Google Play Store
     *
     * @see #isItSavedInSharedPrefs(Context, String)
     * @see #getCategory(String)
     */
    public static boolean isItGameFromInternet(Context context, String packageName) {
        String category = null;
        boolean game = false;

        // Offline, nothing is stored, so the package is looked up again on a later gathering.
        if(isOnline(context)) {
            try {
                category = getCategory(getUrlSource(getCorrectUrl(packageName)));       //Getting category from source code of web page and comparing to 'GAME...'
                // This check runs only with assertions enabled. Otherwise a null category reaches
                // contains(), the exception is caught below, and the result is false.
                if (!assertionsDisabled && category == null) {
                    throw new AssertionError();
                }
                // Matches any captured category containing the text; e.g. a captured "GAME_PUZZLE"
                // gives true.
                if (category.contains("GAME")) {
                    game = true;
                }
            } catch (Exception e) {
                // The finally block still runs, but with no category it stores nothing, so the
                // package is looked up again on a later gathering.
                return false;                                                           // If fails -> return false without test
            } finally {
                // Stores the verdict under the package name in the SP_KEY file, once the page gave
                // a category. From then on the package comes from the cache.
                if (category != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(packageName, game);
                    editor.apply();
                }
            }

        } else if(noInternetConnectionCallback != null) {
            if(!wasNoInternetCallbackCalled) {
                noInternetConnectionCallback.noInternetConnection();
                wasNoInternetCallbackCalled = true;

                // the callback is called only once per gathering of information
                // from the Internet, even when multiple apps are checked at one calling
                // of method 'gatherAppsData()'

            }

            return game;
        }
        return game;
    }

    /**
     * Online only when an active network exists and reports itself both available and connected.
     */
    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();
    }

    public static void setNoInternetConnectionCallback(NoInternetConnectionCallback noInternetCallback) {
        noInternetConnectionCallback = noInternetCallback;
    }

    public static void setCollectingFromInternetCallback(CollectingFromInternetCallback collectingCallback) {
        collectingFromInternetCallback = collectingCallback;
    }

    private static String getCategory(String siteSource) {
        String category;

        // Captures the text after the category path up to the first closing quote and bracket. For
        // example, href="/store/apps/category/GAME_ACTION"> yields GAME_ACTION.
        Pattern pattern = Pattern.compile("<a class=\"document-subtitle category\" href=\"/store/apps/category/" +
                "(.+?)\">");
        Matcher matcher = pattern.matcher(siteSource);
        // No match, including an empty page source, gives null.
        if (matcher.find()) {
            category = matcher.group(1);
        } else {
            category = null;
        }
        return category;
    }

    private static String getCorrectUrl(String packageName) {
        // Builds the store details page address for the package, with the page language set to
        // English. The system property gamebooster.store.url can point it at another store.
        return System.getProperty("gamebooster.store.url", "https://play.google.com")
                + "/store/apps/details?id=" + packageName + "&hl=en";
    }

    /**
     * Returns the page text, or an empty string when reading fails.
     */
    private static String getUrlSource(String url) {
        String s = "";

        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream(), "UTF-8"))) {

            String inputLine;
            StringBuilder str = new StringBuilder();

            // Lines are joined without separators, so the pattern sees the page as a single line.
            while ((inputLine = in.readLine()) != null)
                str.append(inputLine);

            s = str.toString();

        } catch (IOException e) {
            // If any errors occur: return ""
        }

        return s;
    }
}
