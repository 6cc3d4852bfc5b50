package com.draratro.smallwearables.common.android;

import com.draratro.smallwearables.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to perform fuzzy matching against a set of potential string
 * matches.
 * For example, a search for Ashley should be able to match a potential
 * entry Ashleigh based on the two names matching very closely.
 */
public class FuzzyTextMatcher {
  /* Minimum score to be a match.  A score below this indicates no match. */
  private static final double MIN_SCORE_FOR_MATCH = .75;
  
  private List<String> stringsToSearch;

  /**
   * Initializes a new FuzzyTextMatcher.
   * @param stringsToSearch Set of strings to be searched.
   */
  public FuzzyTextMatcher(List<String> stringsToSearch) {
    this.stringsToSearch = stringsToSearch;
  }

  /**
   * Gets the best matches using the given listener.
   * @param listener Listener used to retrieve the list of potential matches.
   * @return Best match, or null if no good matches were found.
   */
  public MatchData findBestMatch(Listener listener) {
    /* 
     * Build a list of potential matches before attempting to find
     * suggested matches for all search strings faster.
     */
    List<MatchData> potentialMatches = new ArrayList<MatchData>();
    int index = 0;
    while (true) {
      MatchData potentialMatch = listener.getPotentialMatch(index);
      if (potentialMatch != null) {
        if (!StringUtils.isNullOrWhiteSpace(potentialMatch.getText())) {
          potentialMatches.add(potentialMatch);
        }
      } else {
        break;
      }

      index++;
    }
    
    MatchData bestMatch = null;
    
    for (String search : stringsToSearch) {
      if (!StringUtils.isNullOrWhiteSpace(search)) {
        search = search.toLowerCase().replace(" ", "");

        // Check for a match.
        for (MatchData potentialMatch : potentialMatches) {
          String potentialMatchText = potentialMatch.getText().toLowerCase().replace(" ", "");

          if (potentialMatchText.equals(search)) {
            // If an exact match is found, stop this searchtext immediately
            bestMatch = new MatchData(potentialMatch.getText(),
              potentialMatch.getTag(), 1);
            break;
          } else {
            double score = StringUtils.normalizedLevenshteinSimilarity(
              search, potentialMatchText);
            if (score >= MIN_SCORE_FOR_MATCH) {
              if (bestMatch == null || score > bestMatch.getScore()) {
                bestMatch = new MatchData(potentialMatch.getText(),
                  potentialMatch.getTag(), score);
              }
            }
          }
        }
      }
    }

    return bestMatch;
  }

  /**
   * Listener used to perform fuzzy matching.
   */
  public static interface Listener {
    /**
     * Gets a potential match for the fuzzy string matcher to check.
     * @param index Index of the match to check.  This starts at zero and goes
     * up to n until null is returned.
     * @return Data for the match to be evaluated at the given index, or null
     * to indicate there are no more matches to evaluate.
     */
    public MatchData getPotentialMatch(int index);
  }
  
  /**
   * Holds information about a potential text match.
   */
  public static class MatchData {
    public String text;
    public Object tag;
    public double score;
    
    /**
     * Initializes match data.
     * @param text Text associated with the match.
     * @param tag Tag associated with the match.  This can be a database id,
     * url, etc.  The purpose of the tag is to allow code to be executed against
     * an item when the match text is returned by the fuzzy text matcher.
     */
    public MatchData(String text, Object tag) {
      this.text = text;
      this.tag = tag;
    }
    
    /**
     * Initializes match data.
     * @param text Text associated with the match.
     * @param tag Tag associated with the match.  This can be a database id,
     * url, etc.  The purpose of the tag is to allow code to be executed against
     * an item when the match text is returned by the fuzzy text matcher.
     * @param score Score associated with the match.
     */
    public MatchData(String text, Object tag, double score) {
      this.text = text;
      this.tag = tag;
      this.score = score;
    }

    public String getText() { return this.text; }
    public Object getTag() { return this.tag; }
    public double getScore() { return this.score; }
  }
}
