/*
 * Callbacks for Facebook activity results: share, like, invite and award failures, the activity
 * list, and per-activity status beans.
 */
package com.zaldenia.sdk.model.fb;

import java.util.List;

/**
 * Results of FBTools.
 */
public interface IFBReslut {
    void reslutFacebookShareFail();

    void relutFacebookLikeFail();

    void reslutFacebookInviteFail();

    void reslutActivityList(List<ActivityBean> data);

    void reslutFBData(List<FBToolsBean> data);

    void reslutAwardFail();
}
