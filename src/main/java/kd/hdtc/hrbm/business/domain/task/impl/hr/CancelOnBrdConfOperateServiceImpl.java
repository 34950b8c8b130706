/*
 * Disables every hom_peronbrdinfoconf record whose obj equals the modelEntityNumber run parameter,
 * stamping all of them with one shared modification time. The records are saved through
 * MetaFieldTypeUtils, and the saved primary keys are reported as preset data under that entity
 * number.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public class CancelOnBrdConfOperateServiceImpl extends AbstractOperateService {

    private final IBaseEntityService service = CommonEntityServiceFactory.getEntityService("hom_peronbrdinfoconf");

    @Override
    protected void doOperate() {
        QFilter qFilter = new QFilter("obj", "=", getRunParamStrByKey("modelEntityNumber"));
        // No match gives an empty array; the loop then does nothing, and the result still lists
        // whatever keys save returns.
        DynamicObject[] dys = service.query("id,obj,enable,createtime,modifytime", qFilter.toArray());
        Date date = new Date();
        for (DynamicObject item : dys) {
            // "0" takes the record out of the enable = "1" filter used when deleting onboarding
            // configuration.
            item.set("enable", "0");
            item.set("modifytime", date);
        }
        // Save outcomes are passed into the shared operate result along with the records.
        List<Object> pkList = MetaFieldTypeUtils.save(dys,getOperateResultBo());
        PresetDataResultBo resultBo = new PresetDataResultBo();
        resultBo.setNumber("hom_peronbrdinfoconf");
        resultBo.setIdList(pkList);
        getOperateResultBo().getDataResultBo()
            .addPresetDataResultBo(resultBo);
    }
}
