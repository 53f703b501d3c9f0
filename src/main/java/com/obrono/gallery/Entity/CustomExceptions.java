/*
 * Exception carrying a message, a numeric error code and a source label; each constructor logs
 * itself through G9Log as soon as it is built.
 */
package com.obrono.gallery.Entity;

import com.obrono.gallery.Utility.G9Log;

public class CustomExceptions extends Exception{
	
	String Message;
	int ErrorCode;
	String ExceptionSource;
    private static final long serialVersionUID = 1L;
    G9Log oG9Log;

	/**
	 * Uses a fixed message and code 101; no source is set, so getExceptionSource returns null for
	 * this form.
	 */
	public CustomExceptions(){
		Message = "Unknown exception occured, please check the stacktrace";
		ErrorCode = 101;
		
		oG9Log = new G9Log(this.getClass());
        oG9Log.i("CustomExceptions:: " + Message);
	}
	
	public CustomExceptions(String sError, String sExceptionSource){
		super(sError);
		
		Message = sError;
		ErrorCode = 101;
		ExceptionSource = sExceptionSource;
		oG9Log = new G9Log(this.getClass());
        oG9Log.i("CustomExceptions:: " + sExceptionSource + ":: " + sError);
	}
	
	/**
	 * Message stays null here, so getError returns null while getMessage returns the empty string
	 * passed to super.
	 */
	public CustomExceptions(int nErrorCode, String sExceptionSource){
		super("");
		
		ErrorCode = nErrorCode;
		ExceptionSource = sExceptionSource;
		oG9Log = new G9Log(this.getClass());
        oG9Log.i("CustomExceptions:: " + sExceptionSource + "(" + String.valueOf(nErrorCode) + ")");
	}


    /**
     * The given exception is only passed to the log call; it is not stored and not set as the
     * cause, and Message stays null.
     */
    public CustomExceptions(Exception oException, int nErrorCode, String sExceptionSource){
        super("");

        ErrorCode = nErrorCode;
        ExceptionSource = sExceptionSource;
        oG9Log = new G9Log(this.getClass());
        oG9Log.i(sExceptionSource, oException);
    }
	
	public String getError(){
		return Message;
	}
	
	public int getErrorCode(){
		return ErrorCode;
	}
	
	public String getExceptionSource(){
		return ExceptionSource;
	}
}
