/*
 * Hosts the React Native screen, adding nothing to ReactActivity's behaviour.
 */
package com.melverix;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
}
