package com.support.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the library's own activities.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
