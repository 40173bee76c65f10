/*
 * Empty event type whose class alone is the message.
 */
package com.android.sensu.medical.event;

public class ClosePE {
}
