package com;

import android.support.v4.content.ContextCompat;

/**
 * The support library's ContextCompat under the name its callers use.
 */
public class ColorCompat extends ContextCompat {
}
