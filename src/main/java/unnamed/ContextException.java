/*
 * Checked exception that carries an ErrorInfo and an optional message beside the usual cause, and
 * prints them in a custom stack-trace layout. wrap turns any Throwable into this type, reusing an
 * existing instance unless different priority details are given.
 */
package unnamed;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

public class ContextException extends Exception {

	private ErrorInfo errorInfo;
	private final Map<String,Object> context = new TreeMap<String, Object>();
	private String errorMessage;
	
	public static ContextException wrap(Throwable t, ErrorInfo priorityDetail) {
		ContextException ce = null;
		// An existing ContextException is returned unchanged when priorityDetail is null or the
		// very same ErrorInfo instance (identity, not equals); for example wrap(ce, other) yields
		// a new exception with errorInfo other and cause ce.
		if(t instanceof ContextException){
			ce = (ContextException) t;
			if(priorityDetail != null && priorityDetail != ce.getErrorInfo()){
				// replace the existing details with the priority details
				ce = new ContextException(t.getMessage(), t, priorityDetail);
			}
		} else {
			// Any other Throwable keeps its message and becomes the cause; priorityDetail is null
			// when called through the one-argument wrap.
			ce = new ContextException(t.getMessage(), t, priorityDetail);
		}
		return ce;
	}
	
	public static ContextException wrap(Throwable t) {
		return wrap(t, null);
	}
	
	public ContextException(String message, Throwable t, ErrorInfo errorInfo) {
		super(message, t);
		this.errorInfo = errorInfo;
	}
	
	public ContextException(String message, ErrorInfo errorInfo) {
		super(message);
		this.errorInfo = errorInfo;
	}
	
	public ContextException(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}
	
	public ContextException(ErrorInfo errorInfo, String errorMessage) {
		this.errorInfo = errorInfo;
		this.errorMessage = errorMessage;
	}
	
	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	@Override
	public void printStackTrace(PrintStream s) {
        // Locks the stream and delegates to the PrintWriter overload, whose final flush pushes the
        // text through to s before the lock is released.
        synchronized (s) {
            printStackTrace(new PrintWriter(s));
        }
    }
	
	@Override
	public void printStackTrace(PrintWriter s) {
		synchronized (s) {
            s.println(this);
            s.println("\t-------------------------------");
            if(errorInfo != null){
            	s.println("\t" + errorInfo + ":" + errorInfo.getErrorCode() + ":" + errorInfo.getErrorMessage());
            }
            if(errorMessage != null){
            	s.println("\t" + errorMessage);
            }
            for(String key : context.keySet()){
            	s.println("\t" + key + "=[" + context.get(key) + "]");
            }
            s.println("\t-------------------------------");
            StackTraceElement[] trace = getStackTrace();
            for (int i=0; i < trace.length; i++) {
                s.println("\tat " + trace[i]);
            }
            // The cause prints through its own printStackTrace(PrintWriter), so a nested
            // ContextException adds its block in the same layout.
            Throwable rootCause = getCause();
            if(rootCause != null)
            	rootCause.printStackTrace(s);
            s.flush();
	    }
	}
	
}
