/*
 * Exercises ViewUtil's dialog and form openers against a plugin whose view is a ListView that
 * records shown forms, operations and messages. The first test opens two dialogs through the two
 * openDialog overloads and reads back the recorded show parameters. The second opens the same bill
 * twice from a caller view and checks that the second call acts on the already open list without
 * raising any message.
 */
package kd.imc.sim.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListView;

public class ViewUtilTest {

    @Test
    public void dialogOpensModalWithCallbackOnlyWhenAKeyIsGiven() {
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        // The six-argument overload passes a caption, custom parameters, the callback id "back"
        // and false; the assertions below read that false as hiding the title.
        ViewUtil.openDialog(plugin, "标题", Collections.singletonMap("id", 1L), "sim_form", "back", false);
        // A blank callback key " " is given here, so this second shown form must carry no close
        // callback.
        ViewUtil.openDialog(plugin, Collections.emptyMap(), "sim_form", " ");

        ListView view = (ListView) plugin.getView();
        // Shown forms are recorded in call order, so index 0 is the titled dialog and index 1 is
        // the one opened with the blank key.
        FormShowParameter first = view.getShownForms().get(0);
        assertEquals(ShowType.Modal, first.getOpenStyle().getShowType());
        assertEquals("标题", first.getCaption());
        assertEquals("back", first.getCloseCallBack().getActionId());
        assertFalse(first.isShowTitle());
        assertEquals(1L, first.getCustomParam("id"));
        assertNull(view.getShownForms().get(1).getCloseCallBack());
    }

    @Test
    public void secondOpenFromAnotherViewBringsTheOpenListForward() {
        ListView main = new ListView("main");
        ListView app = new ListView("sim" + "main");
        main.putView(app);
        ListView caller = new ListView("caller");
        caller.setMainView(main);

        ViewUtil.openForm("sim_bill", caller, "sim", "单据", false);
        // The first openForm must have shown the bill on the app view registered under "sim" +
        // "main", or this read at index 0 fails.
        FormShowParameter shown = app.getShownForms().get(0);
        // Registering a view under the shown form's page id makes that form count as open in main.
        // The second openForm, called with true, must then send activate and updateView to that
        // view and leave the caller without messages.
        ListView list = new ListView(shown.getPageId());
        main.putView(list);
        ViewUtil.openForm("sim_bill", caller, "sim", "单据", true);

        assertTrue(list.getOperations().contains("activate"));
        assertTrue(list.getOperations().contains("updateView"));
        assertTrue(caller.getMessages().isEmpty());
    }
}
