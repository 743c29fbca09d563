/*
 * Declares an Android activity that adds no behaviour to Activity.
 */
package com.bralavo.v3;

import android.app.Activity;

public class TestLoginSecond extends Activity {
}
