/*
 * Keys of the invoice cloud's settings, each with the value used when none is set.
 */
package kd.imc.bdm.common.enums;

public enum CacheKeyEnum {

    SIM_ORIGINAL_BILL_SUBMIT_LIMIT("sim_original_bill_submit_limit", "1000"),
    SIM_WRITEBACK_CONFIG_CANCEL("sim_writeback_config_cancel", ""),
    SIM_WRITEBACK_CONFIG_REDPUSH("sim_writeback_config_redpush", "");

    private final String key;
    private final String defaultValue;

    CacheKeyEnum(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
