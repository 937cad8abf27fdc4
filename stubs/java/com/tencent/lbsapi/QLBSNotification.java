package com.tencent.lbsapi;

/**
 * Stand-in for the location service's callback interface (the real library is not available): a(1)
 * when a location is known, a(0) when the device has none.
 */
public interface QLBSNotification {
    void a(int result);
}
