/*
 * Mutable holder for one scene card's settings: its id and number, name and description,
 * classification, sort index, jump type and whether a logic entity is needed. It has no behaviour
 * beyond getters and setters, so any checking or defaulting is left to whoever fills it.
 */
package kd.hdtc.hrbm.business.domain.extcase.bean;

/**
 * 场景卡片配置
 */
public class SceneCardConfigBean {

    private String id;
    private String number;
    /**
     * A plain String, so it holds one text rather than a multilingual value; the same holds for
     * currentDescription.
     */
    private String currentName;
    private String currentDescription;
    private String cardClassify;
    /**
     * Primitive int, so an index that was never set reads as 0.
     */
    private int index;
    private String cardJumpType;
    /**
     * Primitive boolean, so an unset bean reads false; the getter uses the get prefix, and binders
     * still map it to the needLogicEntity property.
     */
    private boolean needLogicEntity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public String getCurrentDescription() {
        return currentDescription;
    }

    public void setCurrentDescription(String currentDescription) {
        this.currentDescription = currentDescription;
    }

    public String getCardClassify() {
        return cardClassify;
    }

    public void setCardClassify(String cardClassify) {
        this.cardClassify = cardClassify;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCardJumpType() {
        return cardJumpType;
    }

    public void setCardJumpType(String cardJumpType) {
        this.cardJumpType = cardJumpType;
    }

    public boolean getNeedLogicEntity() {
        return needLogicEntity;
    }

    public void setNeedLogicEntity(boolean needLogicEntity) {
        this.needLogicEntity = needLogicEntity;
    }
}
