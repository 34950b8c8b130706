package kd.hdtc.hrbm.business.domain.model.bo;

/**
 * getPageTitle takes no input, so an implementation holds what it needs to build the title.
 */
public interface IPageTitleBo {

    /**
     * 获取页面标题
     * @return 页面标题
     */
    String getPageTitle();
}
