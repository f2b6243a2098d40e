/*
 * Two callbacks, one for each dialog button: positive and negative.
 */
package com.support.utils;

public interface DialogClickListener {
    void onPositiveClicked();

    void onNegativeClicked();
}
