/*
 * Purchase callbacks: success and fail, plus makeUpsuccess and makeUpFail.
 */
package com.zaldenia.sdk.model.listener;

public interface IPurchasingListener {
    void success();

    void fail();

    void makeUpsuccess();

    void makeUpFail();
}
