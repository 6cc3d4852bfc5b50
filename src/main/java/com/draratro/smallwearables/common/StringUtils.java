package com.draratro.smallwearables.common;

/**
 * Convenience methods for working with strings.
 */
public class StringUtils {
  /**
   * Checks if a string is null, empty or only white space.
   * @param text Text to check.
   * @return True if there is no visible text.
   */
  public static boolean isNullOrWhiteSpace(String text) {
    return text == null || text.trim().length() == 0;
  }

  /**
   * Trims text to a maximum length, ending it with a suffix when it is cut.
   * @param text Text to trim; can be null.
   * @param length Maximum length of the result, suffix included.
   * @param suffix Text that ends a cut result, such as "...".
   * @return The text as it was when it fits, else the cut text with its suffix.
   */
  public static String trimToLength(String text, int length, String suffix) {
    if (text == null || text.length() <= length) {
      return text;
    }

    return text.substring(0, Math.max(0, length - suffix.length())) + suffix;
  }

  /**
   * Measures how alike two strings are, from their Levenshtein distance.
   * @param a First string.
   * @param b Second string.
   * @return 1 for equal strings down to 0 for strings with nothing in common.
   */
  public static double normalizedLevenshteinSimilarity(String a, String b) {
    int maxLength = Math.max(a.length(), b.length());
    if (maxLength == 0) {
      return 1;
    }

    int[] previous = new int[b.length() + 1];
    int[] current = new int[b.length() + 1];
    for (int j = 0; j <= b.length(); j++) {
      previous[j] = j;
    }

    for (int i = 1; i <= a.length(); i++) {
      current[0] = i;
      for (int j = 1; j <= b.length(); j++) {
        int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
        current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
      }

      int[] swap = previous;
      previous = current;
      current = swap;
    }

    return 1.0 - (double) previous[b.length()] / maxLength;
  }
}
