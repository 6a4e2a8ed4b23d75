/*
 * Holds an event name and a fetch2 Download, both fixed in the constructor and read back only
 * through the two getters.
 */
package com.ixrario.app.questions.adapter;

import com.tonyodev.fetch2.Download;

public class MessageEvent {
    private final String eventName;
    private final Download download;

    public String getEventName() {
        return eventName;
    }

    public Download getDownload() {
        return download;
    }

    public MessageEvent(String eventName, Download download) {
        this.eventName = eventName;
        this.download = download;
    }
}
