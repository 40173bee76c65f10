package com.android.sensu.medical.event;

/**
 * Posted by NoNetView's retry button when the network is back; subscribers reload their data.
 */
public class NetworkStatus {

    public final boolean available;

    public NetworkStatus(boolean available) {
        this.available = available;
    }
}
