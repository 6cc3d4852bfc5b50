/*
 * Holds fixed string and number constants for the rest of the program, in three groups.
 * MessagePaths builds slash-separated paths by appending suffixes to each group's Base, so every
 * path in a group starts with that group's Base. AppSettings builds the key names that Preferences
 * uses to read and write its SharedPreferences file. Defaults supplies several of the fallback
 * values Preferences uses when a key is missing, plus other fixed numbers. Nothing here holds
 * state or runs code, and every value is a compile-time constant.
 */
package com.draratro.smallwearables.common;

/**
 * The nested classes are inner (non-static) classes, which may declare static fields only when
 * they are constant variables. That is why every field here is a literal or a concatenation of
 * literals and other constants, and why adding a non-constant static field would not compile under
 * older Java rules.
 */
public class Constants {
    public class App {
        public static final String GooglePlayUrl = "http://play.google.com/store/apps/details?id=com.draratro.smallwearables";
    }

    /**
     * Each value begins with a slash and sits under its group's Base, e.g. MediaVolumeUp is
     * "/AndroidSettings/Ringer/Media/Up". A test on whether a path starts with a Base therefore
     * matches every path beneath it.
     */
    public class MessagePaths {
        public class Error {
            public static final String Base = "/Error";
            public static final String Unknown = Base + "/Unknown";
            public static final String NotAuthorized = Base + "/NotAuthorized";
            public static final String InternetUnavailable = Base + "/InternetUnavailable";
        }

        public class AppManager {
            public static final String Base = "/AppManager";
            public static final String Apps = Base + "/Apps";
            /**
             * Only EnableApp and DisableApp end in a slash, so anything concatenated onto them
             * becomes a further segment, e.g. EnableApp + "x" gives "/AppManager/Enable/x".
             */
            public static final String EnableApp = Base + "/Enable/";
            public static final String DisableApp = Base + "/Disable/";
        }

        public class AppSettings {
            public static final String Base = "/AppSettings";
            public static final String Set = Base + "/Set";
        }

        public class AndroidSettings {
            public static final String Base = "/AndroidSettings";
            public static final String Refresh = Base + "/Refresh";
            public static final String MediaVolumeUp = Base + "/Ringer/Media/Up";
            public static final String MediaVolumeDown = Base + "/Ringer/Media/Down";
            public static final String MediaMuteToggle = Base + "/Ringer/Media/MuteToggle";
            public static final String RingerVolumeUp = Base + "/Ringer/Volume/Up";
            public static final String RingerVolumeDown = Base + "/Ringer/Volume/Down";
            public static final String RingerToggle = Base + "/Ringer/Toggle";
            public static final String BatteryLowNotification = Base + "/Battery/LowNotification";
            public static final String BluetoothToggle = Base + "/Bluetooth/Toggle";
            public static final String WifiToggle = Base + "/Wifi/Toggle";
        }

        public class Pager {
            public static final String Base = "/Pager";
            public static final String Start = Base + "/Start";
            public static final String Stop = Base + "/Stop";
        }

        public class Photos {
            public static final String Base = "/Photos";
            public static final String Photo = Base + "/Photo";
            public static final String PhotoMetaData = Base + "/Photo/MetaData";
        }

        public class Tasker {
            public static final String Base = "/Tasker";
            public static final String RunTask = Base + "/Tasks/Run";
            public static final String RefreshTasks = Base + "/Tasks/Refresh";

            /**
             * This Error declares its own Base, which hides the enclosing one inside the class, so
             * the enclosing value has to be named in full; an unqualified Base in this initializer
             * would refer to the field being declared. NotInstalled thus becomes
             * "/Tasker/Error/NotInstalled", still under the enclosing Base.
             */
            public final class Error {
                public static final String Base = Constants.MessagePaths.Tasker.Base + "/Error";
                public static final String NotInstalled = Base + "/NotInstalled";
                public static final String NotEnabled = Base + "/NotEnabled";
                public static final String NoPermission = Base + "/NoPermission";
                public static final String NoReceiver = Base + "/NoReceiver";
                public static final String AccessBlocked = Base + "/AccessBlocked";
            }
        }

        public class TipCalculator {
            public static final String Base = "/TipCalculator";
            public static final String Open = Base + "/Open";
        }

        public class Twitter {
            public static final String Base = "/Twitter";
            public static final String Tweet = Base + "/Tweet/Compose";
            /**
             * TweetCompleted is Tweet + "/Completed", so it also starts with Tweet. A prefix test
             * on Tweet matches both paths, while an equality test tells them apart; Retweet and
             * RetweetCompleted relate in the same way.
             */
            public static final String TweetCompleted = Base + "/Tweet/Compose/Completed";
            public static final String OpenTweetOnPhone = Base + "/Tweet/OpenOnPhone";
            public static final String GetHomeTimeline = Base + "/Timeline";
            public static final String Retweet = Base + "/Retweet";
            public static final String RetweetCompleted = Base + "/Retweet/Completed";

            /**
             * Error.Retweet ends in "/Error/Retweet" and so differs from the enclosing Retweet,
             * which has no "/Error" segment.
             */
            public final class Error {
                public static final String Base = Constants.MessagePaths.Twitter.Base + "/Error";
                public static final String Retweet = Base + "/Retweet";
            }
        }
    }

    /**
     * Keys are joined with no separator and no slash, e.g. App.AnalyticsEnabled is
     * "AppAnalyticsEnabled". Preferences stores values under these exact strings, so changing one
     * leaves values saved under the old key unread. Base is private because only the finished keys
     * are used.
     */
    public class AppSettings {
        public class App {
            private static final String Base = "App";
            public static final String AnalyticsEnabled = Base + "AnalyticsEnabled";
            public static final String InstalledVersion = Base + "InstalledVersion";
        }

        public class AndroidSettings {
            private static final String Base = "AndroidSettings";
            public static final String NotifyOnLowBattery = Base + "NotifyOnLowBattery";
        }

        public class Pager {
            private static final String Base = "Pager";
            /**
             * The group prefix appears twice in this key, so it resolves to
             * "PagerPagerInitialized", and that exact string is what gets stored.
             */
            public static final String Initialized = Base + "PagerInitialized";
            public static final String RingtoneUri = Base + "RingtoneUri";
            public static final String RingtoneVolume = Base + "RingtoneVolume";
            public static final String Vibrate = Base + "Vibrate";
            public static final String StrobeLight = Base + "StrobeLight";
            public static final String NotifyOnPhoneDisconnect = Base + "NotifyOnPhoneDisconnect";
        }

        public class Photos {
            private static final String Base = "Photos";
            public static final String SortType = Base + "SortType";
            public static final String FoldersInitialized = Base + "FoldersInitialized";
            public static final String Folders = Base + "Folders";
        }

        public class Tasker {
            private static final String Base = "Tasker";
            public static final String LaunchToVoiceInput = Base + "LaunchToVoiceInput";
            public static final String CloseOnTaskStart = Base + "CloseOnTaskStart";
        }

        public class TipCalculator {
            private static final String Base = "TipCalculator";
            public static final String HelpShownCount = Base + "HelpShownCount";
        }

        public class Twitter {
            private static final String Base = "Twitter";
            public static final String UserAuthorized = Base + "UserAuthorized";
            public static final String AuthToken = Base + "AuthToken";
            public static final String AuthTokenSecret = Base + "AuthTokenSecret";
        }
    }

    public class Defaults {
        public class AndroidSettings {
            /**
             * Preferences.load uses this as the fallback when the low-battery key is absent; the
             * Pager and Tasker booleans below serve the same role for their keys.
             */
            public static final boolean NotifyOnLowBattery = false;
        }

        public class Pager {
            /**
             * 30 * 1000 evaluates to 30000.
             */
            public static final long PageDuration = 30 * 1000;
            /**
             * This is the upper end of the 0 to 1 range that Preferences.Pager.setRingtoneVolume
             * accepts; getRingtoneVolumeInt turns it into 100.
             */
            public static final float RingtoneVolume = 1;
            public static final boolean Vibrate = true;
            public static final boolean StrobeLight = true;
            public static final boolean NotifyOnPhoneDisconnect = false;
        }

        public class Photos {
            public static final int MaxPhotoSizeBytes = 95000;
            /**
             * Photos here names this Defaults.Photos class, so the default is DateDescending,
             * which is 1. The qualified name lets this line read a constant declared below it; the
             * bare name DateDescending would be an illegal forward reference.
             */
            public static final int SortType = Photos.DateDescending;
            /**
             * Sort types are plain ints, and Preferences.Photos.setSortType stores any int without
             * checking it against these two values.
             */
            public static final int DateAscending = 0;
            public static final int DateDescending = 1;
            public static final int FirstGalleryPhotoIndex = 0;
        }

        public class Tasker {
            public static final int MaxTaskNameDisplayLength = 55;
            public static final boolean LaunchToVoiceInput = false;
            public static final boolean CloseOnTaskStart = true;
        }

        public class TipCalculator {
            /**
             * Preferences.load starts the stored help count at 0 when nothing is saved, not at
             * this value.
             */
            public static final int ShowHelpCount = 2;
        }

        public class Twitter {
            public static final int MaxTweetsPayloadSizeBytes = 95000;
            public static final int MaxTweets = 50;
        }

        public class GoogleApiClient {
            public static final int Timeout = 30;
        }

        public class Ui {
            /**
             * 1000 * 3 evaluates to 3000.
             */
            public static final int ConfirmationDelay = 1000 * 3;
        }
    }
}
