package kd.hdtc.hrbm.common.constant.swc;

/**
 * 薪酬云常量
 */
public interface SWCBaseConstants {
}
