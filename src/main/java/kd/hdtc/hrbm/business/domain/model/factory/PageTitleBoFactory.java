/*
 * Builds the page title for a logic entity form. The open type in the PageTitleParam chooses
 * between the base-data and the child base-data title texts. When the form shows an existing
 * record, the title is the prefix joined to the entity's localized name, and otherwise it is the
 * matching "new" text. The title is worked out each time the returned IPageTitleBo is asked for
 * it, not when it is created.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bo.IPageTitleBo;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.common.pojo.PageTitleParam;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * PageTitleBoFactory
 */
public class PageTitleBoFactory {

    /**
     * Resolved once when the class loads and shared by all calls.
     */
    private static final ILogicEntityDomainService SERVICE =
            ServiceFactory.getService(ILogicEntityDomainService.class);

    public static IPageTitleBo generate(PageTitleParam pageTitleParam) {
        if (isBDOpenType(pageTitleParam.getOpenTypeObj())) {
            return () -> getDefaultPageTitle(pageTitleParam, BizModelMsgEnum.BASEDATA.get(),
                                             BizModelMsgEnum.NEWE_BASEDATA.get());
        } else {
            return () -> getDefaultPageTitle(pageTitleParam, BizModelMsgEnum.SON_BASEDATA.get(),
                                             BizModelMsgEnum.NEWE_SON_BASEDATA.get());
        }
    }

    /**
     * 获取默认的标题
     */
    private static String getDefaultPageTitle(PageTitleParam pageTitleParam, String titlePrefix, String newTitle) {
        // The form show parameter must be a BillShowParameter, or this cast throws.
        Object pkId = ((BillShowParameter) pageTitleParam.getFormShowParameter()).getPkId();
        // An empty primary key means the form is creating a record, so there is no name to show.
        if (!ObjectUtils.isEmpty(pkId)) {
            DynamicObject logicEntity = SERVICE.getLogicEntityInfoById(ConvertUtils.toLong(pkId));
            ILocaleString name = logicEntity.getLocaleString("name");
            StringBuilder sb = new StringBuilder(titlePrefix);
            // With a prefix P and an entity named N, the title is "P-N", using the name in the
            // current locale.
            sb.append("-").append(name.getLocaleValue());
            return sb.toString();
        } else {
            return newTitle;
        }
    }

    /**
     * 是否基础资料打开方式
     *
     * @param openTypeObj 打开方式
     * @return isBD
     */
    private static boolean isBDOpenType(Object openTypeObj) {
        // Only the exact string "bdmode" selects the base-data texts; any other open type gets the
        // child base-data texts. The cast needs the open type to be a String.
        return HRStringUtils.equals((String) openTypeObj, "bdmode");
    }
}
