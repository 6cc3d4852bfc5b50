/*
 * Keeps the app's user settings as static fields in nested groups and copies them to and from a
 * private SharedPreferences file named "preferences". load reads each key, falling back to a
 * default when the key is missing, and passes the values through the setters, which can reject
 * some of them. save reads every getter and writes all the values back in one batch. Between the
 * two calls, code reads and changes the in-memory fields through the getters and setters, so
 * changes reach storage only when save runs. load must run before the getters return stored
 * values; until then they return Java's defaults and the folder list is null.
 */
package com.draratro.smallwearables.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.draratro.smallwearables.common.android.PhotoGallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All state lives in static fields, so there is one copy per process, shared by every caller.
 * Before load runs, the fields hold Java's defaults (false, 0, null), not the values in
 * Constants.Defaults.
 */
public class Preferences {
    /**
     * Overwrites every static field from the file. Each getter is given a fallback for a missing
     * key: mostly from Constants.Defaults, but a literal true for analytics, false for the
     * initialized flags and authorization, 0 for the help count, and null for strings.
     */
    public static void load(Context context) {
        SharedPreferences settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // App Settings
        Preferences.App.setInstalledVersion(settings.getString(Constants.AppSettings.App.InstalledVersion, null));
        Preferences.App.setAnalyticsEnabled(settings.getBoolean(Constants.AppSettings.App.AnalyticsEnabled, true));

        // Android Settings Settings
        Preferences.AndroidSettings.setNotifyOnLowBattery(settings.getBoolean(Constants.AppSettings.AndroidSettings.NotifyOnLowBattery, Constants.Defaults.AndroidSettings.NotifyOnLowBattery));

        // Pager Settings
        Preferences.Pager.setInitialized(settings.getBoolean(Constants.AppSettings.Pager.Initialized, false));
        // The ringtone is stored as a string and parsed back into a Uri. The null check means a
        // missing key keeps the ringtone null instead of passing null to Uri.parse.
        String ringtoneUri = settings.getString(Constants.AppSettings.Pager.RingtoneUri, null);
        if (ringtoneUri != null) {
            Preferences.Pager.setRingtoneUri(Uri.parse(ringtoneUri));
        } else {
            Preferences.Pager.setRingtoneUri(null);
        }
        // setRingtoneVolume ignores a stored value outside 0..1, so the field keeps what it
        // already held. For example, a stored 1.5 on the first load leaves the volume at 0.
        Preferences.Pager.setRingtoneVolume(settings.getFloat(Constants.AppSettings.Pager.RingtoneVolume, Constants.Defaults.Pager.RingtoneVolume));
        Preferences.Pager.setVibrate(settings.getBoolean(Constants.AppSettings.Pager.Vibrate, Constants.Defaults.Pager.Vibrate));
        Preferences.Pager.setStrobeLight(settings.getBoolean(Constants.AppSettings.Pager.StrobeLight, Constants.Defaults.Pager.StrobeLight));
        Preferences.Pager.setNotifyOnPhoneDisconnect(settings.getBoolean(Constants.AppSettings.Pager.NotifyOnPhoneDisconnect, Constants.Defaults.Pager.NotifyOnPhoneDisconnect));

        // Photo Settings
        Preferences.Photos.setSortType(settings.getInt(Constants.AppSettings.Photos.SortType, Constants.Defaults.Photos.SortType));
        Preferences.Photos.setFoldersInitialized(settings.getBoolean(Constants.AppSettings.Photos.FoldersInitialized, false));
        // Folders are stored as one comma-joined string, the form that getFoldersAsString writes.
        String foldersAsString = settings.getString(Constants.AppSettings.Photos.Folders, null);
        List<String> folders;
        // An empty or missing string gives an empty list. The exception is before the folders were
        // ever initialized, when the DCIM and gallery paths are seeded instead.
        if (StringUtils.isNullOrWhiteSpace(foldersAsString)) {
            folders = new ArrayList<>();
            if (!Preferences.Photos.getFoldersInitialized()) {
                folders.add(PhotoGallery.getDcimPath());
                folders.add(PhotoGallery.getGalleryPath());
            }
        } else {
            // The result is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size, and addFolder, removeFolder and clearFolders change the list in place.
            // Splitting on commas means a single saved path "a,b" reloads as two entries, "a" and
            // "b".
            folders = new ArrayList<>(Arrays.asList(foldersAsString.split(",")));
        }
        Preferences.Photos.setFolders(folders);
        // This flag is set true on every load, so the two default folders are seeded at most once.
        // After that, an empty saved string loads as an empty list.
        Preferences.Photos.setFoldersInitialized(true);

        // Tasker Settings
        Preferences.Tasker.setLaunchToVoiceInput(settings.getBoolean(Constants.AppSettings.Tasker.LaunchToVoiceInput, Constants.Defaults.Tasker.LaunchToVoiceInput));
        Preferences.Tasker.setCloseOnTaskStart(settings.getBoolean(Constants.AppSettings.Tasker.CloseOnTaskStart, Constants.Defaults.Tasker.CloseOnTaskStart));

        // Tip Calculator Settings
        Preferences.TipCalculator.setHelpShownCount(settings.getInt(Constants.AppSettings.TipCalculator.HelpShownCount, 0));

        // Twitter Settings
        Preferences.Twitter.setUserAuthorized(settings.getBoolean(Constants.AppSettings.Twitter.UserAuthorized, false));
        Preferences.Twitter.setAuthToken(settings.getString(Constants.AppSettings.Twitter.AuthToken, null));
        Preferences.Twitter.setAuthTokenSecret(settings.getString(Constants.AppSettings.Twitter.AuthTokenSecret, null));
    }

    /**
     * Writes every field back under the same keys load reads, through one editor so all values
     * land together. apply updates the in-memory SharedPreferences at once and writes to disk in
     * the background, without reporting any failure.
     */
    public static void save(Context context) {
        SharedPreferences settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // App Settings
        editor.putString(Constants.AppSettings.App.InstalledVersion, Preferences.App.getInstalledVersion());
        editor.putBoolean(Constants.AppSettings.App.AnalyticsEnabled, Preferences.App.getAnalyticsEnabled());

        // Android Settings Settings
        editor.putBoolean(Constants.AppSettings.AndroidSettings.NotifyOnLowBattery, Preferences.AndroidSettings.getNotifyOnLowBattery());

        // Pager Settings
        editor.putBoolean(Constants.AppSettings.Pager.Initialized, Preferences.Pager.getInitialized());
        // putString with null removes the key, so the next load finds it missing and restores a
        // null ringtone.
        if (Preferences.Pager.getRingtoneUri() != null) {
            editor.putString(Constants.AppSettings.Pager.RingtoneUri, Preferences.Pager.getRingtoneUri().toString());
        } else {
            editor.putString(Constants.AppSettings.Pager.RingtoneUri, null);
        }
        editor.putFloat(Constants.AppSettings.Pager.RingtoneVolume, Preferences.Pager.getRingtoneVolume());
        editor.putBoolean(Constants.AppSettings.Pager.Vibrate, Preferences.Pager.getVibrate());
        editor.putBoolean(Constants.AppSettings.Pager.StrobeLight, Preferences.Pager.getStrobeLight());
        editor.putBoolean(Constants.AppSettings.Pager.NotifyOnPhoneDisconnect, Preferences.Pager.getNotifyOnPhoneDisconnect());

        // Photo Settings
        editor.putInt(Constants.AppSettings.Photos.SortType, Preferences.Photos.getSortType());
        editor.putBoolean(Constants.AppSettings.Photos.FoldersInitialized, Preferences.Photos.getFoldersInitialized());
        // A null or empty folder list is written as "", which load reads back as an empty list
        // once the initialized flag is true.
        editor.putString(Constants.AppSettings.Photos.Folders, Preferences.Photos.getFoldersAsString());

        // Tasker Settings
        editor.putBoolean(Constants.AppSettings.Tasker.LaunchToVoiceInput, Preferences.Tasker.getLaunchToVoiceInput());
        editor.putBoolean(Constants.AppSettings.Tasker.CloseOnTaskStart, Preferences.Tasker.getCloseOnTaskStart());

        // Tip Calculator Settings
        editor.putInt(Constants.AppSettings.TipCalculator.HelpShownCount, Preferences.TipCalculator.getHelpShownCount());

        // Twitter Settings
        editor.putBoolean(Constants.AppSettings.Twitter.UserAuthorized, Preferences.Twitter.getUserAuthorized());
        editor.putString(Constants.AppSettings.Twitter.AuthToken, Preferences.Twitter.getAuthToken());
        editor.putString(Constants.AppSettings.Twitter.AuthTokenSecret, Preferences.Twitter.getAuthTokenSecret());

        editor.apply();
    }

    public static class App {
        private static String installedVersion;
        private static boolean analyticsEnabled;

        public static String getInstalledVersion() {
            return installedVersion;
        }

        public static void setInstalledVersion(String installedVersion) {
            Preferences.App.installedVersion = installedVersion;
        }

        public static boolean getAnalyticsEnabled() {
            return analyticsEnabled;
        }

        public static void setAnalyticsEnabled(boolean analyticsEnabled) {
            Preferences.App.analyticsEnabled = analyticsEnabled;
        }
    }

    public static class AndroidSettings {
        private static boolean notifyOnLowBattery;

        public static boolean getNotifyOnLowBattery() {
            return notifyOnLowBattery;
        }

        public static void setNotifyOnLowBattery(boolean notifyOnLowBattery) {
            Preferences.AndroidSettings.notifyOnLowBattery = notifyOnLowBattery;
        }
    }

    public static class Pager {
        private static boolean initialized;
        private static Uri ringtoneUri;
        private static float ringtoneVolume;
        private static boolean vibrate;
        private static boolean strobeLight;
        private static boolean notifyOnPhoneDisconnect;

        public static boolean getInitialized() {
            return initialized;
        }

        public static void setInitialized(boolean initialized) {
            Preferences.Pager.initialized = initialized;
        }

        public static Uri getRingtoneUri() {
            return ringtoneUri;
        }

        public static void setRingtoneUri(Uri ringtoneUri) {
            Preferences.Pager.ringtoneUri = ringtoneUri;
        }

        public static float getRingtoneVolume() {
            return ringtoneVolume;
        }

        /**
         * Scales the 0..1 volume to 0..100 and truncates toward zero, e.g. 0.5 gives 50 and 0.999
         * gives 99.
         */
        public static int getRingtoneVolumeInt() {
            return (int)(ringtoneVolume * 100);
        }

        /**
         * Values below 0 or above 1 are dropped without notice and the previous volume stays; 0
         * and 1 themselves are accepted.
         */
        public static void setRingtoneVolume(float ringtoneVolume) {
            if (ringtoneVolume < 0 || ringtoneVolume > 1) {
                return;
            }

            Preferences.Pager.ringtoneVolume = ringtoneVolume;
        }

        public static boolean getVibrate() {
            return vibrate;
        }

        public static void setVibrate(boolean vibrate) {
            Preferences.Pager.vibrate = vibrate;
        }

        public static boolean getStrobeLight() {
            return strobeLight;
        }

        public static void setStrobeLight(boolean strobeLight) {
            Preferences.Pager.strobeLight = strobeLight;
        }

        public static boolean getNotifyOnPhoneDisconnect() {
            return notifyOnPhoneDisconnect;
        }

        public static void setNotifyOnPhoneDisconnect(boolean notifyOnPhoneDisconnect) {
            Preferences.Pager.notifyOnPhoneDisconnect = notifyOnPhoneDisconnect;
        }
    }

    public static class Photos {
        private static int sortType;
        private static boolean foldersInitialized;
        /**
         * This is null until load or setFolders runs, and while it is null addFolder, removeFolder
         * and clearFolders do nothing.
         */
        private static List<String> folders;

        public static int getSortType() {
            return sortType;
        }

        public static void setSortType(int sortType) {
            Preferences.Photos.sortType = sortType;
        }

        public static boolean getFoldersInitialized() { return foldersInitialized; }

        public static void setFoldersInitialized(boolean initialized) { foldersInitialized = initialized; }

        /**
         * Returns the live list, not a copy, so any change a caller makes to it is what save
         * writes.
         */
        public static List<String> getFolders() {
            return folders;
        }

        /**
         * Joins the folders with commas and no spaces, e.g. ["/a", "/b"] gives "/a,/b", and a null
         * list gives "". Protected access limits it to this package and to subclasses.
         */
        protected static String getFoldersAsString() {
            String foldersAsString = "";
            if (folders == null) {
                return foldersAsString;
            }

            for (String folder : folders) {
                if (foldersAsString.length() > 0) {
                    foldersAsString += ",";
                }

                foldersAsString += folder;
            }

            return foldersAsString;
        }

        /**
         * Stores the given list object itself, and the folder methods later change that same
         * object in place.
         */
        public static void setFolders(List<String> folders) {
            Preferences.Photos.folders = folders;
        }

        /**
         * Compares by lowercasing both sides, so "/DCIM" matches "/dcim". While the list has
         * entries, pathToCheckFor must not be null, because toLowerCase is called on it for each
         * entry. A null or empty list gives false.
         */
        public static boolean isFolderSelected(String pathToCheckFor) {
            boolean isFolderSelected = false;
            if (folders != null) {
                for (String folder : folders) {
                    if (folder.toLowerCase().equals(pathToCheckFor.toLowerCase())) {
                        isFolderSelected = true;
                        break;
                    }
                }
            }
            return isFolderSelected;
        }

        /**
         * Removes only the first case-insensitive match, or nothing if none matches. The index is
         * found first and the removal happens after the loop, so the list is not changed while its
         * iterator is in use. The int argument selects List.remove(int), which removes by
         * position.
         */
        public static void removeFolder(String pathToRemove) {
            if (folders == null) {
                return;
            }

            int indexToRemove = -1;
            int index = 0;
            for (String folder : folders) {
                if (folder.toLowerCase().equals(pathToRemove.toLowerCase())) {
                    indexToRemove = index;
                    break;
                }
                index++;
            }

            if (indexToRemove >= 0) {
                folders.remove(indexToRemove);
            }
        }

        /**
         * Adds the path only when no case-insensitive match is present, so "/dcim" is skipped if
         * "/DCIM" is already listed. While the list is null, the path is dropped silently.
         */
        public static void addFolder(String pathToAdd) {
            if (folders == null) {
                return;
            }

            if (!isFolderSelected(pathToAdd)) {
                folders.add(pathToAdd);
            }
        }

        /**
         * Empties the existing list instead of replacing it, so anyone holding the list from
         * getFolders also sees it empty. After a save, the next load keeps it empty rather than
         * reseeding the defaults.
         */
        public static void clearFolders() {
            if (folders == null) {
                return;
            }

            folders.clear();
        }
    }

    /**
     * When their keys are missing, both flags fall back to Constants.Defaults.Tasker: false for
     * voice input and true for closing on task start.
     */
    public static class Tasker {
        private static boolean launchToVoiceInput;
        private static boolean closeOnTaskStart;

        public static boolean getLaunchToVoiceInput() {
            return launchToVoiceInput;
        }

        public static void setLaunchToVoiceInput(boolean launchToVoiceInput) {
            Preferences.Tasker.launchToVoiceInput = launchToVoiceInput;
        }

        public static boolean getCloseOnTaskStart()  {
            return closeOnTaskStart;
        }

        public static void setCloseOnTaskStart(boolean closeOnTaskStart)  {
            Preferences.Tasker.closeOnTaskStart = closeOnTaskStart;
        }
    }

    public static class TipCalculator {
        /**
         * load starts this at 0 when nothing is stored, and nothing here caps how high it can go.
         */
        private static int helpShownCount;

        public static int getHelpShownCount() {
            return helpShownCount;
        }

        public static void setHelpShownCount(int helpShownCount) {
            Preferences.TipCalculator.helpShownCount = helpShownCount;
        }
    }

    /**
     * The authorization flag and the two token strings are kept exactly as given. load restores
     * missing tokens as null, and save writes a null token by removing its key.
     */
    public static class Twitter {
        private static boolean userAuthorized;
        private static String authToken;
        private static String authTokenSecret;

        public static boolean getUserAuthorized() {
            return userAuthorized;
        }

        public static void setUserAuthorized(boolean userAuthorized) { Preferences.Twitter.userAuthorized = userAuthorized; }

        public static String getAuthToken() {
            return authToken;
        }

        public static void setAuthToken(String authToken) {
            Preferences.Twitter.authToken = authToken;
        }

        public static String getAuthTokenSecret() {
            return authTokenSecret;
        }

        public static void setAuthTokenSecret(String authTokenSecret) {
            Preferences.Twitter.authTokenSecret = authTokenSecret;
        }
    }
}
