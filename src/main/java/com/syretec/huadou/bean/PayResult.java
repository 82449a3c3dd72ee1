package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Result of an Alipay payment, read from the map PayTask.payV2 returns. Not JSON.
 */
public class PayResult implements Serializable {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null. Compare the status as
        // "9000".equals(getResultStatus()) so a null status does not throw.
        if (rawResult == null) {
            return;
        }
        // Keys other than these three are ignored. A map cannot hold a key twice, so each field is
        // set at most once.
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = entry.getValue();
            } else if ("result".equals(entry.getKey())) {
                result = entry.getValue();
            } else if ("memo".equals(entry.getKey())) {
                memo = entry.getValue();
            }
        }
    }

    /**
     * "9000" paid, "8000" awaiting confirmation, "6001" cancelled; anything else failed.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
