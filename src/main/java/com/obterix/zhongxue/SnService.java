/*
 * Contract for storing fetched serial numbers and checking a product number against them.
 */
package com.obterix.zhongxue;

import com.obterix.zhongxue.domain.SerialNumber;

import java.util.List;

public interface SnService {
    void updateSN(List<SerialNumber> serialNumbers);

    int checkSN(String productNo);
}
