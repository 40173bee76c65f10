/*
 * Interface for the network layer that declares no methods at all.
 */
package com.android.sensu.medical.net;

public interface Api {


}
