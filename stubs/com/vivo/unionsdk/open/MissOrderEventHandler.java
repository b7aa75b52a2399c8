// Stand-in for the vivo union SDK's missed-order handler (the SDK is not served here).
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> orders);
}
