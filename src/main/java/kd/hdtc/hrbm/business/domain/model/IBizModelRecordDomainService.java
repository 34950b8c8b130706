/*
 * Declares business model record operations: fetching and saving a record, mapping ids to record
 * ids, deleting by model id, and downloading records or rollback strings into a form view.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelRecordBo;

public interface IBizModelRecordDomainService {
    DynamicObject getBizModelRecordById(Long id);

    Object saveBizModelRecord(BizModelRecordBo irrBizModelRecordBo);

    boolean downloadRecordByIds(List<Object> ids, IFormView iFormView);

    List<Object> getBizModelRecordIdsByIds(List<Object> ids);

    // 下载回退记录
    boolean downloadRollbackStrByIds(List<Object> ids, IFormView iFormView);

    void deleteByBizModelId(Long id);
}
