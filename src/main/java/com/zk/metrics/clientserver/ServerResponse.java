/*
 * Holds the headers, status line and body of one HTTP response as Apache HttpCore types and plain
 * text, and turns them into a bannered, multi-line block for logging. The constructor sets all
 * three fields once, and each getter hands back the stored reference as it is, including the
 * header array itself.
 */
package com.zk.metrics.clientserver;

import org.apache.http.Header;
import org.apache.http.StatusLine;

public class ServerResponse {

	/** Server returns a list of headers*/
    protected final Header[] mHeaders;
    /** Server returns status code & status description*/
    protected final StatusLine mStatusLine;
    /** Response body as returned by the server */
    protected final String mBody;


    public ServerResponse(Header[] headers, StatusLine statusLine, String body) {
        super();
        mHeaders = headers;
        mStatusLine = statusLine;
        mBody = body;
    }

    public Header[] getHeaders() {
        return mHeaders;
    }

    public StatusLine getStatusLine() {
        return mStatusLine;
    }

    public String getBody() {
        return mBody;
    }

    /**
     * Serialize fields of interest.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("\n####################  SERVER RESPONSE ");
        builder.append("######################\n");
        // A null header array adds no HEADER lines, while a null status line is reported by an
        // explicit marker line instead.
        if(mHeaders != null){
            for(Header header: mHeaders) {
            	builder.append("HEADER: " + header.toString() + "\n");
            }
        }
        if(mStatusLine != null){
            
            builder.append("\nSTATUS CODE: ");
            builder.append(mStatusLine.getStatusCode());
            builder.append("\nSTATUS REASON: ");
            builder.append(mStatusLine.getReasonPhrase());
        }else{
            builder.append("\nSTATUS LINE is null");
        }
        builder.append("\n");

        builder.append("BODY:\n");
        // A null body is written as the text "null" by StringBuilder.
        builder.append(mBody);
        builder.append("\n############################################################");

        return builder.toString();
    }
}
