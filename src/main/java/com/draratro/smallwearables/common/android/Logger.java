package com.draratro.smallwearables.common.android;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs errors to a log file, similar to an ELMAH log, to enable debugging of a
 * user-reported error.
 */
public class Logger {
  /**
   * Listener notified when an error is logged.
   * This allows the user to be notified when an error occured, whether that be
   * showing an error dialog or uploading error logs to a place where they can
   * be reviewed.
   */
  private static ErrorLoggedListener errorLoggedListener;
  
  /**
   * True to write logs to a file, otherwise false.  This is false by default.
   */
  private static boolean writeToFile = false;
  
  private static final String  SMALLROCK_TAG =       "SmallRock";
  private static final String  DEBUG =               "DEBUG: ";
  private static final String  ERROR =               "ERROR: ";
  private static final String  LOG_FILE =            "Log.txt";
  private static final long    MAX_LOG_SIZE =        500000; //Currently about 500KB

  private static final Object fileLock = new Object();

  /**
   * Sets whether or not log messages should be written to a file.
   * @param writeToFile True to write log messages to a file, otherwise false.
   */
  public static void setWriteToFile(boolean writeToFile) {
    Logger.writeToFile = writeToFile;
  }

  /**
   * Sets the listener that is notified when an error is logged.
   * @param listener Listener that is notified when an error is logged.
   * This is used so that the user can be notified of the error or it can be
   * uploaded to an error log filing cabin.
   */
  public static void setErrorLoggedListener(ErrorLoggedListener listener) {
    errorLoggedListener = listener;
  }

  /**
   * Gets the path to the log file.
   * @return Log file, or null if it could not be obtained.
   */
  public static File getLogFile() {
    File file = null;
    
    try {
      file = Storage.getTempFile(LOG_FILE);
    } catch (Exception ex) {
      // Return null when the log file can't be obtained.
    }

    return file;
  }

  /**
   * Writes a debug message to the console and, if enabled, to the log file.
   * @param msg Message to be written.
   */
  public static void debug(String msg) {
    try {
      Log.d(SMALLROCK_TAG, msg);
      writeLogMessage(DEBUG +msg, null);
    } catch (Exception ex2) {
      Log.e(SMALLROCK_TAG, "Error writing log entry.", ex2);
    }
  }

  /**
   * Logs an error message even though no explicit exception occured.
   * Use this when a known workflow fails but no exception occured.
   * @param msg Message to be written.
   */
  public static void error(String msg) {
    error(msg, new Exception(msg));
  }

  /**
   * Writes an error message to the console and also to the log file.
   * @param msg Message to be written.
   * @param ex Exception that occured.
   */
  public static void error(String msg, Throwable ex) {
    try {
      Log.e(SMALLROCK_TAG, msg, ex);
      writeLogMessage(ERROR + msg, ex);
      
      if (errorLoggedListener != null) {
        errorLoggedListener.onErrorLogged(msg, ex);
      }
    } catch (Exception ex2) {
      Log.e(SMALLROCK_TAG, "Error writing log entry.", ex2);
    }
  }

  /**
   * Writes a log message to the log file.
   * @param msg Message to be logged.
   * @param ex Exception that occured.
   */
  private static void writeLogMessage(final String msg, final Throwable ex) throws Exception {
    if (writeToFile) {
      // Write the error to the log in a separate thread so that the logger
      // listener can be notified immediately.
      new Thread(new Runnable() {
        @Override
        public void run()  {
          // Append this error to the end of the existing log file.
          try {
            synchronized(fileLock) {
              String messageToWrite = msg;
              if(ex != null) {
                // Add the exception details to the log message.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                String stackTrace = sw.toString();
                pw.close();
                sw.close();
      
                messageToWrite += "\n" + ex + " : " + stackTrace;
              }
            
              File logFile = Storage.getTempFile(LOG_FILE);
              FileWriter fstream = new FileWriter(logFile.getPath(), true);
              BufferedWriter bWriter = new BufferedWriter(fstream);
              PrintWriter pWriter = new PrintWriter(bWriter);
              pWriter.println(messageToWrite);
              bWriter.flush();
              pWriter.close();
              bWriter.close();
              fstream.close();
              
              Logger.rollLogFile();
            }
          } catch (Exception ex2) {
            Log.e(SMALLROCK_TAG, "Error writing log entry.", ex2);
          }
        }
      }).start();
    }
  }
  
  /**
   * Rolls the log file so that it doesn't get too big.  When the file gets
   * too big, this function will reduce the size and drop older log entries.
   */
  private static void rollLogFile() throws Exception {
    synchronized(fileLock) {
      File oldFile = Storage.getTempFile(LOG_FILE);
      long logFileSize = oldFile.length();
  
      if (logFileSize >= MAX_LOG_SIZE) {
        // Create a new file and copy appropriate log messages.
        File newFile = Storage.getTempFile("NewLog.txt");
        FileWriter fWriter = new FileWriter(newFile.getPath(), false);
        FileReader fReader = null;
        try {
          fReader = new FileReader(oldFile);
          fReader.skip(logFileSize / 2);
          
          char[] buffer = new char[255];
          int currentBytesRead;
          while ((currentBytesRead = fReader.read(buffer)) > 0) {
            fWriter.write(buffer, 0, currentBytesRead);
          }
        } finally {
          if (fReader != null) {
            fReader.close();
          }
          fWriter.close();
        }
  
        // Delete the old file and rename the new file to be the new log file.
        if (oldFile.delete()) {
          if (!newFile.renameTo(oldFile)) {
            throw new Exception("Could not rename new log file.");
          }
        } else {
          throw new Exception("Could not delete old log file.");
        }
      }
    }
  }

  /**
   * Listener that is notified when an error is logged.
   * This is used to allow individual applications to notify the user of an
   * error or upload it to an error log filing cabin.
   */
  public static interface ErrorLoggedListener {
    /**
     * Fired when an error is written to a log.
     * @param message Message written to the error log.
     * @param ex Exception logged to the error log.
     */
    void onErrorLogged(String message, Throwable ex);
  }
}
