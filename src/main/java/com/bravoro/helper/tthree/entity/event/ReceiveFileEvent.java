package com.bravoro.helper.tthree.entity.event;

/**
 * One line of the receive log, already ending with a line break.
 */
public class ReceiveFileEvent {

    private final String info;

    public ReceiveFileEvent(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
