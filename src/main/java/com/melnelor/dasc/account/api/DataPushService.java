/*
 * Declares an inbox for pushed data. Entries are added from JSON under an action context, listed
 * separately as user and org records, fetched, deleted, or accepted one at a time or in a batch,
 * all keyed by push guid.
 */
package com.melnelor.dasc.account.api;

import com.alibaba.fastjson2.JSONObject;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

public interface DataPushService {
    String addPushData(CurrentAction currentAction, JSONObject data);

    /**
     * The batch form of acceptPushData, taking the same guids that delPushData uses.
     */
    void batchAcceptPushData(CurrentAction currentAction, List<String> pushGuids);

    void acceptPushData(CurrentAction currentAction, String pushGuid);

    List<ExtendedInfoDTO> listPushUser();

    List<ExtendedInfoDTO> listPushOrg();

    void delPushData(List<String> pushGuids);

    ExtendedInfo getPushData(String pushGuid);
}
