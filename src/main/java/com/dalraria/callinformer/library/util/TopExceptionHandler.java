package com.dalraria.callinformer.library.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception and its stack trace (with its causes) to the private file
 * "stack.trace", which CallInformerPrefs offers for emailing, then hands the exception on to the
 * handler that was in place when this one was made.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler defaultUEH;
	private final Context app;

	public TopExceptionHandler(Context app) {
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;
	}

	public void uncaughtException(Thread t, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		try {
			FileOutputStream out = app.openFileOutput("stack.trace", Context.MODE_PRIVATE);
			out.write(trace.toString().getBytes());
			out.close();
		}
		catch (IOException ioe) { }

		if (defaultUEH != null) defaultUEH.uncaughtException(t, e);
	}
}
