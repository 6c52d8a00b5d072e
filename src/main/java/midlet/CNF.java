/*
 * Runs the MIDlet. The first start builds one implicit list of three services. Each selection then
 * creates a ComunicacaoServidorWeb form with the item's title, this MIDlet and its index, and
 * pushes it through the ModelFormulario that alteraFormulario obtains from the shared display and
 * list. alerta shows a modal info alert and then moves to the screen it is given.
 */
package midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import form.ComunicacaoServidorWeb;
import form.ModelFormulario;

/* MIDlet principal: lista os serviços, na ordem do seu op, e abre o formulário escolhido */
public class CNF extends MIDlet implements CommandListener {
    /**
     * Stays null until the first startApp, so it also marks whether the main screen was already
     * built.
     */
    private Display display = null;
    private List lstServicos = null;

    public void startApp() {
        // Depois de uma pausa a tela principal já existe
        if (display != null) return;
        display = Display.getDisplay(this);
        lstServicos = new List("CNF", List.IMPLICIT,
                new String[] {"Dados cadastrais", "Contribuição", "Informativo"}, null);
        lstServicos.setCommandListener(this);
        display.setCurrent(lstServicos);
    }

    public void pauseApp() {}

    public void destroyApp(boolean incondicional) {}

    /**
     * Every command reaching this listener counts as a selection: the list's selected index, not
     * the command, decides which service opens, and that index is passed on as op.
     */
    public void commandAction(Command c, Displayable s) {
        int op = lstServicos.getSelectedIndex();
        alteraFormulario().pushForm(new ComunicacaoServidorWeb(lstServicos.getString(op), this, op));
    }

    /**
     * Relies on startApp having run; before that, display and lstServicos are both null.
     */
    public ModelFormulario alteraFormulario() {
        return ModelFormulario.instancia(display, lstServicos);
    }

    public void alerta(String msg, Displayable proxima) {
        Alert alerta = new Alert(null, msg, null, AlertType.INFO);
        // FOREVER keeps the alert up until the user dismisses it; only then does the display move
        // to proxima.
        alerta.setTimeout(Alert.FOREVER);
        display.setCurrent(alerta, proxima);
    }
}
