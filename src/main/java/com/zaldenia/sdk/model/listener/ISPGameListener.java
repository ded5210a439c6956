/*
 * Callback pair telling the caller whether SDK initialisation succeeded.
 */
package com.zaldenia.sdk.model.listener;

public interface ISPGameListener {
    void successInit();

    void failInit();
}
