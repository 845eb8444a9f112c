/*
 * Keeps serial numbers indexed by product number and reports whether one exists for a given
 * product.
 */
package com.obterix.zhongxue.serial;

import com.obterix.zhongxue.SnService;
import com.obterix.zhongxue.AppContext;
import com.obterix.zhongxue.domain.SerialNumber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerialNumberRegistry implements SnService {
    private Map<String, SerialNumber> serials = new HashMap<String, SerialNumber>();

    @Override
    public void updateSN(List<SerialNumber> serialNumbers) {
        // Each update replaces the whole map instead of merging into it; when product numbers
        // repeat, the later entry wins.
        serials = new HashMap<String, SerialNumber>();

        for (SerialNumber sn : serialNumbers) {
            serials.put(sn.getProductNo(), sn);
        }
    }

    @Override
    public int checkSN(String productNo) {
        AppContext app = AppContext.getInstance();
        // The lookup key is the placeholder that AppContext returns for the product number, not
        // the number itself; the method returns 0 when a serial number is present and -1
        // otherwise.
        String pn = app.getPlaceholder(productNo);

        if (serials.containsKey(pn)) {
            return 0;
        }

        return -1;
    }

}
