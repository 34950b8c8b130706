package kd.hdtc.hrbm.business.domain.extcase;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigUniversalRangeBean;
import kd.hdtc.hrbm.business.domain.extcase.bo.ExtCaseUniversalRangeBo;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/**
 * 场景卡片关联业务领域服务接口
 */
public interface ISceneCardConfigDomainService {

    /**
     * 获取扩展场景所有的卡片功能配置列表
     *
     * @param scenceConfId 场景卡片配置id
     */
    List<SceneCardConfigRelFunctionBean> getSceneCardConfigRelFunctionList(Long scenceConfId, BizModelDataBean bizModel);

    /**
     * 根据作用范围信息id获取套件全局配置的作用范围
     */
    ExtCaseUniversalRangeBo getExtCaseUniversalRange(Long caseId);

    /**
     * 获取与案例匹配的场景卡片配置列表
     */
    List<SceneCardConfigBean> getMatchedSceneCardConfigList(Long caseId, BizModelTypeEnum rootBizModelType, String nodeBizModelNumber);

    /**
     * 构造套件全局配置的作用范围
     */
    List<SceneCardConfigUniversalRangeBean> buildSceneCardConfigUniversalRange(DynamicObject[] allCardArr);


    /**
     * 获取所有卡片的接口缩写配置，账号是多列主档的
     * */
    Map<String, List<DynamicObject>> getAllMulMainCardMap();


    /**
     * 获取主档卡片的值!
     * */
    DynamicObject getMainCardFromBizObj(DynamicObject bizObj, Long cardId);
}
