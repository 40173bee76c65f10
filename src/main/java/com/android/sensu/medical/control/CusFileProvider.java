/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.android.sensu.medical.control;

import android.support.v4.content.FileProvider;

public class CusFileProvider extends FileProvider {
}
