/*
 * Turns the base number-generation steps into mass-maintenance rules. The main number is
 * lowercased and "hrpi" becomes "hspm". Three companion numbers are then derived from it with the
 * suffixes "query", "list" and "_tab".
 */
package kd.hdtc.hrbm.business.domain.task.tools.impl;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @desc 业务起始实现
 *
 */
public class MassMaintenanceNumberGenerateDomainServiceImpl extends NumberGenerateDomainServiceImpl {

    /**
     * This is the same twenty-character limit that the base class uses by default.
     */
    private static final int LARGEST_LENGTH = 20;

    @Override
    protected Function<String, String> getMainFunc() {
        // For example, "HRPI_Person" becomes "hrpi_person" and then "hspm_person". This runs
        // before the ISV prefix and the truncation step.
        return number -> {
            if (StringUtils.isNotEmpty(number)) {
                number = number.toLowerCase();
            }
            return number.replace("hrpi", "hspm");
        };
    }

    @Override
    protected int getLargestLength() {
        return LARGEST_LENGTH;
    }

    /**
     * These functions get the main number only after the prefix and the truncation step. For
     * example, "hspm_person" yields "hspm_personquery", "hspm_personlist" and "hspm_person_tab",
     * and these suffixed values are not truncated again.
     */
    @Override
    protected Map<String, Function<String, String>> getMulFunc() {
        Map<String, Function<String, String>> result =
            ImmutableMap.<String, Function<String, String>> builder().put("query", number -> {
                if (StringUtils.isNotEmpty(number)) {
                    number = number.toLowerCase();
                }
                return number + "query";
            }).put("list", number -> {
                if (StringUtils.isNotEmpty(number)) {
                    number = number.toLowerCase();
                }
                return number + "list";
            }).put("tab", number -> {
                if (StringUtils.isNotEmpty(number)) {
                    number = number.toLowerCase();
                }
                return number + "_tab";
            }).build();

        return result;
    }
}
