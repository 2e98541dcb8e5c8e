/*
 * Unchecked counterpart of ContextException: it holds an ErrorInfo and an optional message and
 * prints the same layout, but has no cause-taking constructor or wrap helper, so getCause stays
 * null unless initCause is called.
 */
package unnamed;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

public class ContextRuntimeException extends RuntimeException {

	private ErrorInfo errorInfo;
	private final Map<String,Object> context = new TreeMap<String, Object>();
	private String errorMessage;
		
	public ContextRuntimeException(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}
	
	public ContextRuntimeException(ErrorInfo errorInfo, String errorMessage) {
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
        synchronized (s) {
            // The PrintWriter overload flushes when done, so output reaches s before the lock is
            // released.
            printStackTrace(new PrintWriter(s));
        }
    }
	
	@Override
	public void printStackTrace(PrintWriter s) {
		synchronized (s) {
            s.println(this);
            s.println("\t-------------------------------");
            // The ErrorInfo line joins its toString, code and message with colons and is skipped
            // when null was passed in.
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
            Throwable rootCause = getCause();
            if(rootCause != null)
            	rootCause.printStackTrace(s);
            s.flush();
	    }
	}
	
}
