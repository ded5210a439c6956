/*
 * Callback pair for the success or failure of a role-info result.
 */
package com.zaldenia.sdk.model.listener;

public interface IRoleInfo {
    void roleInfoSuccessResult();

    void roleinfoFailResult();
}
