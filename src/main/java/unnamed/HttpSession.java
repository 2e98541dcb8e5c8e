/*
 * Runs one HTTP/1.1 client connection on its own worker thread, which opens the socket and then
 * repeats send followed by receive. Callers hand requests to enqueueRequest and block in
 * takeResponse. Each pass of the loop takes one request, writes it, then reads one response and
 * queues it, so responses come back in the order the requests were sent. The volatile mClosed flag
 * is shared by caller threads and the worker. close() sets it, interrupts the worker and closes
 * the streams and socket, and enqueueRequest refuses work once the flag is set.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpSession {
    /**
     * Assigned by the worker thread in SessionRunner, and also closed by close() from caller
     * threads.
     */
    private Socket socket;

    /**
     * Taken from the socket on the first receive and reused for every later response on the same
     * connection.
     */
    private InputStream inputStream;

    /**
     * Taken from the socket on the first send and reused for every later request.
     */
    private OutputStream outputStream;

    /**
     * Chunk size used when send() copies a request body to the socket.
     */
    private int bufferSize = 16384;

    private Thread thread;

    /**
     * Unbounded queue filled by callers and drained one request at a time by send().
     */
    private BlockingQueue<HttpRequest> requestQueue = new LinkedBlockingQueue<HttpRequest>();

    /**
     * Filled by receive() and drained by takeResponse(), one response per request.
     */
    private BlockingQueue<HttpResponse2> responseQueue = new LinkedBlockingQueue<HttpResponse2>();

    /**
     * Volatile because close() runs on caller threads while the worker thread tests it in its
     * loop.
     */
    private volatile boolean mClosed = false;
    private InetAddress address;
    private int port;


    /**
     * Returns at once, and the connection is opened on the worker thread. A connect failure only
     * sets mClosed, which isClosed() then reports, and enqueueRequest() then throws.
     */
    public HttpSession(InetAddress address, int port) {
        this.address = address;
        this.port = port;
        thread = new Thread(new SessionRunner());
        thread.start();
    }

    /**
     * Can be called from any thread and more than once. A failure to close one resource is logged
     * and the rest are still closed, and the result is true in every case.
     */
    public boolean close() {
        mClosed = true;

        if (thread != null) {
            thread.interrupt();
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.error("Input stream close failed",e);
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.error("Output stream close failed",e);
            }
        }
        if (socket != null) {
            Logger.debug("Closing mySocket");
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error("Client socket close failed",e);
            }
        }
        return true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    /**
     * Blocks until receive() queues a response, and returns null if the calling thread is
     * interrupted while waiting.
     */
    public HttpResponse2 takeResponse() {
        HttpResponse2 response = null;

        try {
            response = this.responseQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * The header reads take at most 8192 bytes in total, which must hold the status line and all headers. A
     * read of zero or less queues a default 200 OK response with no body. After an IOException the
     * session is closed, and an error response is still queued.
     */
    private void receive() throws InterruptedException {
        IOException ioe = null;
        HttpResponse2 response = new HttpResponse2();
        try {
            // No socket means the connect failed. Closing here ends the worker loop, and an
            // error response is still queued so that a waiting caller returns. close() interrupts
            // this thread, so offer is used instead of put, which would throw.
            if (socket == null || socket.isClosed()) {
                close();
                responseQueue.offer(new HttpResponse2(HttpResponse2.HttpStatus.HTTP_INTERNAL_ERROR.getStatusLine()));
                return;
            }

            if (inputStream == null) {
                inputStream = socket.getInputStream();
            }

            // Read the response
            int bufsize = 8192;
            byte[] buf = new byte[bufsize];
            int rlen = inputStream.read(buf, 0, bufsize);
            // Reads until the blank line that ends the headers is in buf, the buffer is full, or
            // the stream ends. Body bytes that arrive in the same reads stay in buf after the
            // headers.
            while (rlen > 0 && rlen < bufsize && !hasHeaderEnd(buf, rlen)) {
                int more = inputStream.read(buf, rlen, bufsize - rlen);
                if (more <= 0) {
                    break;
                }
                rlen += more;
            }

            Logger.debug("Read response");

            if (rlen <= 0) {
                Logger.debug("read data from input stream failed, rlen=%d",rlen);
                responseQueue.put(response);
                return;
            }

            ByteArrayInputStream hbis = new ByteArrayInputStream(buf, 0, rlen);
            BufferedReader hin = new BufferedReader(new InputStreamReader(hbis));

            Properties pre = new Properties();
            Properties parms = new Properties();
            Properties headers = new Properties();

            decodeResponseHeader(hin, pre, parms, headers);

            String contentLengthString = headers.getProperty("content-length");

            Logger.debug("content-length:%s", contentLengthString);

            if (TextUtils.isEmpty(contentLengthString)) {
                contentLengthString = headers.getProperty("Content-Length");
            }

            Logger.debug("Content-Length:%s", contentLengthString);

            // A missing or unparsable length leaves 0, and the response is then built with no
            // body.
            long contentLength = 0;

            if (!TextUtils.isEmpty(contentLengthString)) {
                try {
                    // A value outside int range throws NumberFormatException and is treated as 0.
                    contentLength = Integer.parseInt(contentLengthString);
                } catch (NumberFormatException ex) {
                    Logger.error("(1) contentLength is null: " + contentLengthString, ex);
                }
            } else {
                Logger.debug("Content-Length is null");
            }

            Logger.debug("size=%d",contentLength);

            if (contentLength > 0) {
                // Read the body
                int splitbyte = 0;
                boolean splitbyteFound = false;
                // Looks for CR LF CR LF. On a match splitbyte stops on the final '\n', and the
                // increment after the loop moves it to the first body byte: a terminator at 196 to
                // 199 gives 200.
                while (splitbyte < rlen) {
                    if (buf[splitbyte] == '\r' && buf[++splitbyte] == '\n'
                            && buf[++splitbyte] == '\r' && buf[++splitbyte] == '\n') {
                        splitbyteFound = true;
                        break;
                    }
                    splitbyte++;
                }
                splitbyte++;

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // Body bytes that were read together with the headers are copied first.
                if (splitbyte < rlen) {
                    bos.write(buf, splitbyte, rlen - splitbyte);
                }

                // If the headers end exactly where the data read so far ends, the whole body is
                // still on the stream and contentLength is kept. If no terminator was found, no
                // further body is read.
                if (splitbyte < rlen) {
                    // With rlen 300, splitbyte 200 and contentLength 500, this leaves 400 bytes
                    // still to read.
                    contentLength -= (rlen - splitbyte);
                } else if (!splitbyteFound || contentLength == Long.MAX_VALUE) {
                    contentLength = 0;
                }

                byte[] dataBuffer = new byte[512];

                // Reads 512-byte chunks until the declared length has arrived. A read of -1 at end
                // of stream ends the loop even if fewer bytes arrived than declared.
                while (rlen >= 0 && contentLength > 0) {
                    rlen = inputStream.read(dataBuffer, 0, 512);
                    contentLength -= rlen;
                    if (rlen > 0) {
                        bos.write(dataBuffer, 0, rlen);
                    }
                }

                byte[] dataBytes = bos.toByteArray();

                ByteArrayInputStream bis = new ByteArrayInputStream(dataBytes);
                // The key is lowercase because decodeResponseHeader lowercased every header name.
                String mimeType = (String) headers.get("content-type");

                // A status that matches no HttpStatus line exactly is replaced with 500 by
                // HttpResponse2.
                response = new HttpResponse2((String) pre.get("status"), mimeType, bis);
            } else {
                response = new HttpResponse2((String) pre.get("status"));
            }

            // Copies every parsed header to the response under its lowercased name.
            Enumeration propNames = headers.propertyNames();
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                String value = headers.getProperty(key);
                response.addHeader(key, value);
            }
        } catch (IOException ex) {
            ioe = ex;
            Logger.error("Internal server error:%s",ioe);
            close();
            responseQueue.offer(new HttpResponse2(HttpResponse2.HttpStatus.HTTP_INTERNAL_ERROR.getStatusLine()));
            return;
        }

        Logger.debug("Putting response to queue");

        // The queue is unbounded, so put does not wait for space. If the worker is interrupted it
        // throws, and that ends the worker loop.
        responseQueue.put(response);
    }

    /**
     * Checks only the first len bytes. With len under 4 the loop does not run and the result is
     * false.
     */
    private static boolean hasHeaderEnd(byte[] buf, int len) {
        for (int i = 3; i < len; i++) {
            if (buf[i - 3] == '\r' && buf[i - 2] == '\n' && buf[i - 1] == '\r' && buf[i] == '\n') {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores "protocol", and stores "status" as the code plus the whole reason phrase.
     * "HTTP/1.1 200 OK" gives "200 OK", and "404 Not Found" gives "404 Not Found". Header keys are
     * lowercased, values are trimmed, lines without ':' are skipped, and the first blank line ends
     * the headers.
     */
    private void decodeResponseHeader(BufferedReader in, Properties pre, Properties parms, Properties headers) {
        try {
            // Read the status line
            String inLine = in.readLine();
            // Without a status line, pre gets no "status", and receive() then builds a 500
            // response.
            if (inLine == null) {
                return;
            }

            StringTokenizer st = new StringTokenizer(inLine);
            if (st.hasMoreTokens()) {
                pre.put("protocol", st.nextToken());
            }

            if (st.hasMoreTokens()) {
                String statusCode = st.nextToken();
                if (st.hasMoreTokens()) {
                    // nextToken("") switches to an empty delimiter set, so it returns the rest of
                    // the line with the spaces inside the reason phrase.
                    pre.put("status", statusCode + " " + st.nextToken("").trim());
                } else {
                    pre.put("status", statusCode);
                }
            }

            String line = in.readLine();
            while (line != null && line.trim().length() > 0) {
                Logger.debug("decodeResponseHeader, line:%s",line);

                int p = line.indexOf(':');
                if (p >= 0) {
                    headers.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
                }
                line = in.readLine();
            }
        } catch (IOException ioe) {
            Logger.error("Method failed.", ioe);
        }
    }

    /**
     * Blocks until a request is queued, then writes the request line, each header, a blank line
     * and any body. A null method, socket or uri is thrown as an Error, which neither this method
     * nor SessionRunner catches, so it leaves the worker thread's run method.
     */
    private void send() throws InterruptedException {
        final HttpRequest request = requestQueue.take();

        if (request != null) {
            String method = request.getMethod();
            String uri = request.getUri();
            String protocol = request.getProtocol();
            request.getResponseHeaders();
            Properties requestHeaders = request.getRequestHeaders();
            InputStream data = request.getData();

            try {
                if (method == null) {
                    throw new Error("sendRequest(): Method can't be null.");
                }

                if (socket == null) {
                    throw new Error("sendRequest(): mySocket is null.");
                }

                if (uri == null) {
                    throw new Error("sendRequest(): uri can't be null");
                }

                if (outputStream == null) {
                    outputStream = socket.getOutputStream();
                }

                // The PrintWriter is flushed before body bytes are written directly to
                // outputStream, so the header text goes out before the body.
                PrintWriter printWriter = new PrintWriter(outputStream);
                printWriter.print(method + " " + uri + " " + protocol + "\r\n");

                if (requestHeaders != null) {
                    // Headers go out in Properties hash order, not in the order they were set.
                    Enumeration<Object> en = requestHeaders.keys();

                    while (en.hasMoreElements()) {
                        String key = (String) en.nextElement();
                        String value = requestHeaders.getProperty(key);
                        printWriter.print(key + ": " + value + "\r\n");
                    }
                }

                printWriter.print("\r\n");
                printWriter.flush();

                if (data != null) {
                    // A Content-Length header, as set by HttpRequest.setData, overrides
                    // available(). For example, with a length of 40000 and a bufferSize of 16384,
                    // full reads write 16384, 16384 and then 7232 bytes.
                    int listLen = data.available();
                    if (requestHeaders.getProperty("Content-Length") != null) {
                        listLen = Integer.parseInt(requestHeaders.getProperty("Content-Length"));
                    }

                    byte[] buffer = new byte[bufferSize];
                    int len = listLen;
                    int bytesRead;
                    while (len > 0 && (bytesRead = data.read(buffer, 0, len > bufferSize ? bufferSize : len)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                        len -= bytesRead;
                    }
                }

                outputStream.flush();

                Logger.debug("Sent message");

                // The request's body stream is closed here once it has been sent.
                if (data != null) {
                    data.close();
                }
            } catch (IOException ioe) {
                // After a write failure the session is closed, and the receive() that follows
                // finds the socket closed and queues a 500 response.
                Logger.error("Method failed.", ioe);
                try {
                    Logger.debug("Closing socket because of IOException in sendMessage");
                    close();
                } catch (Throwable t) {
                    // ignore failures while closing
                }
            }
        }
    }

    /**
     * Rejects calls after close() and rejects null requests. If the caller is interrupted, the
     * request is dropped and only a stack trace is printed.
     */
    public void enqueueRequest(HttpRequest request) {
        if (mClosed) {
            throw new IllegalStateException("HTTPSession closed");
        }

        if (request == null) {
            throw new IllegalArgumentException("request is null!");
        }

        try {
            this.requestQueue.put(request);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects first, then loops send and receive until the thread is interrupted or the session
     * is closed.
     */
    class SessionRunner implements Runnable {
        @Override
        public void run() {
            if (!mClosed) {
                try {
                    socket = new Socket(address, port);
                    socket.setReuseAddress(true);
                    // close() may run while the connection is still being opened and the socket
                    // field is null, so the flag is checked again here and the new socket is
                    // closed.
                    if (mClosed) {
                        socket.close();
                    }
                } catch (IOException ioe) {
                    Logger.error("Failed to create a new Socket.",ioe);
                    mClosed = true;
                }
            }

            // An interrupt that arrives while send or receive waits on a queue surfaces as
            // InterruptedException and breaks out of the loop.
            while (!Thread.interrupted() && !mClosed) {
                Logger.debug("Trying to send message to airplay TCP");
                try {
                    send();
                    receive();
                } catch (InterruptedException ex) {
                    break;
                }
            }
        }
    }
}
