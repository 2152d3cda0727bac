/*
 * A launcher entry point with no code of its own beyond LauncherActivity.
 */
package com.nordevan.pellaro.activity.launcher;

import com.nordevan.pellaro.activity.LauncherActivity;

public class VanishLauncherActivity extends LauncherActivity {

}
