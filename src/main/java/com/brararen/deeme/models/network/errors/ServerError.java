/*
 * Holds a server error reply: type, title, numeric status, detail and keyed lists of messages.
 */
package com.brararen.deeme.models.network.errors;

import java.util.List;
import java.util.Map;

public class ServerError {
    public String type;
    public String title;
    public int status;
    public String detail;

    public Map<String, List<String>> errors;
}
