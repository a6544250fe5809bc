package com.eldetec.model;

/**
 * The server's answer to a timer request: the id of the timer record, read by Gson.
 */
public class StartProcessModel {
    String id;

    public String getId() {
        return id;
    }
}
