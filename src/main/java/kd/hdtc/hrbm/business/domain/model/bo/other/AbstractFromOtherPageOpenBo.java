/*
 * Base for the objects that open a picker page to import properties into a logic entity page. It
 * holds the page source parameter that subclasses read, and it builds the button caption from that
 * parameter through the entity name factory.
 */
package kd.hdtc.hrbm.business.domain.model.bo.other;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.bo.IFromOtherPageOpenBo;
import kd.hdtc.hrbm.business.domain.model.factory.FromOtherEntityNameFactory;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 抽象其他页面打开系列
 */
public abstract class AbstractFromOtherPageOpenBo implements IFromOtherPageOpenBo {
    private static final Log LOG = LogFactory.getLog(AbstractFromOtherPageOpenBo.class);
    /**
     * Set once by the constructor, and subclasses read the page data model through it.
     */
    protected LogicEntityPageSourceParam logicEntityPageSourceParam;

    public AbstractFromOtherPageOpenBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        this.logicEntityPageSourceParam = logicEntityPageSourceParam;
    }

    /**
     * 显示按钮的名称
     *
     * @return 名称
     */
    @Override
    public String getShowBtnName() {
        // The factory picks a name object from the page source, so the caption follows the source
        // type rather than the subclass.
        return FromOtherEntityNameFactory.generate(logicEntityPageSourceParam).getButtonName();
    }
}
