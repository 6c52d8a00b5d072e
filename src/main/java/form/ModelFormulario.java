/*
 * Keeps one shared stack of earlier screens. pushForm saves the current screen and then shows the
 * new one. popForm brings back the most recent screen, or the main form when the stack is empty.
 */
package form;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/* Pilha de telas exibidas
   Implementação do Padrão Singleton (Instanciação Única)
*/
public class ModelFormulario extends Stack {
    private Display display = null;
    private Displayable mainForm = null;
    private static ModelFormulario modelFormulario = null;

    // Construtor Privado
    private ModelFormulario(Display display,  Displayable mainForm) {
        this.display = display;
        this.mainForm = mainForm;
    }

    /**
     * Only the first call sets display and mainForm; later calls ignore their arguments.
     */
    public static ModelFormulario instancia(Display display, Displayable mainForm) {
        if (modelFormulario == null)
            modelFormulario = new ModelFormulario(display, mainForm);
        return modelFormulario;
    }

    public void pushForm(Displayable newForm) {
        push(display.getCurrent());
        display.setCurrent(newForm);
    }

    public void popForm() {
        if (!empty())
            display.setCurrent((Displayable) pop());
        else
            display.setCurrent(mainForm);
    }
}
