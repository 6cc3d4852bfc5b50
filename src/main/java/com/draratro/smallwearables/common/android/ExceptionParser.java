package com.draratro.smallwearables.common.android;

/**
 * Used to parse and handle exceptions.
 */
public class ExceptionParser {
  /**
   * Determines if an exception is a result of not having an internet
   * connection.
   * @param ex Exception to be evaluated.
   * @return True if the exception is a result of not having an internet
   * connection, otherwise false.
   */
  public static boolean isInternetUnavailableError(Exception ex) {
    return ExceptionParser.isInternetUnavailableError(ex.toString());
  }

  /**
   * Determines if an exception is a result of not having an internet
   * connection.
   * @param message Exception message to be evaluated.
   * @return True if the exception is a result of not having an internet
   * connection, otherwise false.
   */
  public static boolean isInternetUnavailableError(String message) {
    if (message != null) {
      String[] internetUnavailable = new String[] {
        "unable to resolve host",
        "network unreachable",
        "network is unreachable",
        "failed to connect to",
        "no route to host"
      };
  
      message = message.toLowerCase();
  
      for (String text : internetUnavailable) {
        if (message.contains(text)) {
          return true;
        }
      }
    }

    return false;
  }
}
