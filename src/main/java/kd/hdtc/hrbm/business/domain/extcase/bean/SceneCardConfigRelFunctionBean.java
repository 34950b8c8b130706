/*
 * Mutable holder for one function linked to a scene card configuration: its localized name, type,
 * the function record, target page number and type, parameter rule, localized recommendation text,
 * linked card id and the list of linked scene card rule records. Each getter returns the stored
 * reference as is. Nothing is validated or defaulted, so every field stays null until its setter
 * runs.
 */
package kd.hdtc.hrbm.business.domain.extcase.bean;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class SceneCardConfigRelFunctionBean {
    /**
     * Wrapper Long, so an unset id is null rather than zero, and a caller that unboxes it must set
     * it first.
     */
    private Long id;
    /** 名称 */
    private ILocaleString functionName;
    /** 功能类型 */
    private String functionType;
    /** 功能 */
    private DynamicObject functionExtCase;
    /** 页面编号 */
    private String pageNumber;
    /** 页面类型 */
    private String pageType;
    /** 参数配置标识*/
    private String paramRule;
    /** 推荐说明 */
    private ILocaleString recommendDesc;
    /** 关联卡片ID */
    private Long relCardId;
    /** 关联场景卡片规则 */
    private List<DynamicObject> relModelCardList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ILocaleString getFunctionName() {
        return functionName;
    }

    public void setFunctionName(ILocaleString functionName) {
        this.functionName = functionName;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    /**
     * The bean keeps the platform DynamicObject by reference, so changes made to the record
     * elsewhere show through this getter.
     */
    public DynamicObject getFunctionExtCase() {
        return functionExtCase;
    }

    public void setFunctionExtCase(DynamicObject functionExtCase) {
        this.functionExtCase = functionExtCase;
    }

    public String getParamRule() {
        return paramRule;
    }

    public void setParamRule(String paramRule) {
        this.paramRule = paramRule;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public ILocaleString getRecommendDesc() {
        return recommendDesc;
    }

    public void setRecommendDesc(ILocaleString recommendDesc) {
        this.recommendDesc = recommendDesc;
    }

    public Long getRelCardId() {
        return relCardId;
    }

    public void setRelCardId(Long relCardId) {
        this.relCardId = relCardId;
    }

    /**
     * Returns the list held, not a copy, so a caller that changes it changes this bean; it is null
     * until setRelModelCardList runs.
     */
    public List<DynamicObject> getRelModelCardList() {
        return relModelCardList;
    }

    public void setRelModelCardList(List<DynamicObject> relModelCardList) {
        this.relModelCardList = relModelCardList;
    }
}
