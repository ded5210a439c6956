/*
 * Single success callback for a reward result, with no failure callback.
 */
package com.zaldenia.sdk.model.listener;

public interface IReslutReward {
    void reslutSuccess();
}
