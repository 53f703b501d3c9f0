/*
 * Checked exception carrying a message, an error code and the name of the place it came from, and
 * it writes a log line through G9Log, tagged with BaseActivity, as soon as it is built.
 */
package com.obrono.gallery.Utility;

import com.obrono.gallery.glock.BaseActivity;

public class CustomExceptions extends Exception
{
   private static final long serialVersionUID = 1L;
   // Cached exception message
   String Message;

   int ErrorCode;
   G9Log mLog;
   String ExceptionSource;

   /**
    * Fixed message and code 101; no source is set, so getExceptionSource returns null.
    */
   public CustomExceptions()
   {
      super();
      Message = "Unknown exception occured, please check the stacktrace";
      ErrorCode = 101;
      mLog = new G9Log(BaseActivity.class);
      mLog.i("CustomExceptions:: Unknown exception occurred, please check the stacktrace");
   }

   public CustomExceptions(String sError, String sExceptionSource)
   {
      // The source name is stored here, so getExceptionSource returns it.
      super(sError);
      this.Message = sError;
      this.ErrorCode = 101;
      this.ExceptionSource = sExceptionSource;

      mLog = new G9Log(BaseActivity.class);
      mLog.i("CustomExceptions:: " + sExceptionSource + ": " + sError);
   }

   /**
    * Message stays null here, so getError returns null while getMessage returns an empty string.
    */
   public CustomExceptions(int nErrorCode, String sExceptionSource)
   {
      super("");
      this.ErrorCode = nErrorCode;
      this.ExceptionSource = sExceptionSource;

      mLog = new G9Log(BaseActivity.class);
      mLog.i("CustomExceptions::  " + sExceptionSource + "(" + String.valueOf(nErrorCode) + ")");
   }

   /**
    * The given exception only reaches the log; it is not passed to super, so getCause is null and
    * the message is empty.
    */
   public CustomExceptions(Exception e, int nErrorCode, String sExceptionSource)
   {
      super("");
      this.ErrorCode = nErrorCode;
      this.ExceptionSource = sExceptionSource;

      mLog = new G9Log(BaseActivity.class);
      mLog.i("CustomExceptions :: ", e);
   }

   public String getError()
   {
      return this.Message;
   }

   public int getErrorCode()
   {
      return this.ErrorCode;
   }

   public String getExceptionSource()
   {
      return ExceptionSource;
   }
}
