// Stand-in for the vivo union SDK's order record (the SDK is not served here).
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    final String openId;
    private final String cpOrderNumber;
    private final String transNo;

    OrderResultInfo(String openId, String cpOrderNumber, String transNo) {
        this.openId = openId;
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }

    @Override
    public String toString() {
        return cpOrderNumber + "/" + transNo;
    }
}
