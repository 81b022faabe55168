/*
 * Stand-in for the platform's custom (HTML) control: it keeps the data sent to it.
 */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public void setData(Object data) {
        getState().put("data", data);
    }
}
