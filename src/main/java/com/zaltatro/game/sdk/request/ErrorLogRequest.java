/*
 * Wraps an error log text and an integer mark as a MobileLogRequest of type 2. fillParams adds
 * command "8", the log, and the mark as a decimal string.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import java.util.HashMap;

public class ErrorLogRequest extends MobileLogRequest
{
  private String errorLog;
  private int mark;

  public ErrorLogRequest(Context context, String errorLog, int mark)
  {
    super(context);
    this.errorLog = errorLog;
    this.mark = mark;
  }

  public int getRequestType()
  {
    return 2;
  }

  public void fillParams(HashMap<String, String> params)
  {
    params.put("cmd", "8");
    params.put("errorlog", errorLog);
    params.put("mark", String.valueOf(mark));
  }
}
