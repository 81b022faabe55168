/*
 * Stand-in for the platform's form plugin base: a plugin bound to a view (a recording ListView
 * unless one is set) and its page cache.
 */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.ListView;

public abstract class AbstractFormPlugin {

    private IFormView view = new ListView("page");
    private final IPageCache pageCache = new IPageCache();

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }
}
