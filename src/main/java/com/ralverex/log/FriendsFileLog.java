package com.ralverex.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/////////////////////////////////////////////////////////////////////////////////////////
// Log only to a file
/////////////////////////////////////////////////////////////////////////////////////////

public class FriendsFileLog extends FriendsLogBase
{
  private final String _logFileName;

  public FriendsFileLog(String logFileName)
  {
    _logFileName = logFileName;
  }

  @Override
  protected void logSpecific(LogLevel logLevel, String tag, String msg, Throwable exception)
  {
    // Only one instance should operate on the same file, hence there is a need for synchronization
    synchronized (FriendsFileLog.class)
    {
      String message = getBigLogString(logLevel, tag, msg, exception);
      appendLog(message);
    }
  }

  // Will write a new line at the end of the given text
  private void appendLog(String text)
  {
    File logFile = new File(_logFileName);
    if (!logFile.exists())
    {
      try
      {
        // If the file cannot be created, the message is dropped.
        logFile.createNewFile();
      }
      catch (Exception e)
      {
        return;
      }
    }

    // if the file is too big, delete the text from it
    final long MAX_FILE_SIZE = 500 * 1024;
    // Above 500 * 1024 = 512000 bytes the file is truncated to one space before the new line is
    // appended, so older content is lost.
    if(logFile.length() > MAX_FILE_SIZE)
    {
      try
      {
        PrintWriter writer = new PrintWriter(logFile);
        writer.write(" ");
        writer.close();
      }
      catch(Exception ignore)
      {
      }
    }

    BufferedWriter buf = null;
    try
    {
      // Opened in append mode; every write failure is ignored, so logging never throws to the
      // caller.
      buf = new BufferedWriter(new FileWriter(logFile, true));
      buf.append(text);
      buf.append("\r\n");

    }
    catch (Exception ignore)
    {
    }
    finally
    {
      if( buf != null)
      {
        try
        {
          buf.close();
        }
        catch (Exception ignore)
        {
        }
      }
    }

  }

}
