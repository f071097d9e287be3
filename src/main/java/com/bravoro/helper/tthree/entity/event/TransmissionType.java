/*
 * Steps of a send, in order: SENDING, PROGRESS, then SUCCESS or FAIL.
 */
package com.bravoro.helper.tthree.entity.event;

public enum TransmissionType {
    SENDING, PROGRESS, SUCCESS, FAIL
}
