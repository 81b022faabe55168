/*
 * Stand-in for the platform's localized string: here one text for every locale.
 */
package kd.bos.dataentity.entity;

public class LocaleString {

    private String text;

    public LocaleString() {
    }

    public LocaleString(String text) {
        this.text = text;
    }

    public String getLocaleValue() {
        return text;
    }

    public void setLocaleValue(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
