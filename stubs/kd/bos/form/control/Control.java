/*
 * Stand-in for the platform's form control: it records what was set on it.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class Control {

    private final Map<String, Object> state = new HashMap<>();

    public Map<String, Object> getState() {
        return state;
    }

    public void setEnable(String key, boolean enable, int row) {
        state.put("enable:" + key + ":" + row, enable);
    }
}
