/*
 * Contract for reading the stored maximum index and raising it, with one value kept per isv and
 * application number.
 */
package kd.hdtc.hrbm.business.domain.baseconfig;

import kd.bos.dataentity.entity.DynamicObject;

public interface INumberMaxIndexDomainService {
    DynamicObject queryNumberMaxIndexDy(String isv, String appNumber);

    String getMaxIndex(String isv, String appNumber);

    void saveAndUpdateMaxIndex(String isv, String appNumber, String maxIndex);
}
