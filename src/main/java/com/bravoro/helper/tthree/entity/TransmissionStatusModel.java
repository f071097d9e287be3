/*
 * Mutable send state for one row: the sending thread updates type and progress in place on the
 * object stored in ThisUtils.statusModels, so readers see the latest values without a new object
 * per step.
 */
package com.bravoro.helper.tthree.entity;

import com.bravoro.helper.tthree.entity.event.TransmissionType;

/**
 * Send state of one row; progress is the number of bytes sent.
 */
public class TransmissionStatusModel {

    private TransmissionType type;
    private int progress;

    public TransmissionStatusModel(TransmissionType type, int progress) {
        this.type = type;
        this.progress = progress;
    }

    public TransmissionType getType() {
        return type;
    }

    public void setType(TransmissionType type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
