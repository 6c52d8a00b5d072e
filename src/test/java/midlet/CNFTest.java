/*
 * Drives the real MIDlet without a screen in MicroEmulator, against an HTTP server process on port
 * 80. It presses commands by calling each screen's listener through reflection and polls until the
 * current screen changes. Tests run in name order because they share one MIDlet and one server
 * process. The last test stops that server, so it must stay last. dispara fires one command and
 * waits through espera; acessa chains it from the list to the result alert and back.
 */
package midlet;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Vector;
import javax.microedition.lcdui.*;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* O app real, sem tela no MicroEmulator, com o servidor web de stubs/ */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CNFTest {
    static Process servidor;
    static Display display;

    @BeforeClass
    public static void inicia() throws Exception {
        servidor = new ProcessBuilder("java", "stubs/ServidorWeb.java").inheritIO().start();
        // Tries the port up to 150 times, 200 ms apart (about 30 s). If the server never accepts,
        // the loop just ends and the tests fail later.
        for (int i = 0; i < 150; i++) {
            try { new Socket("localhost", 80).close(); break; } catch (Exception e) { Thread.sleep(200); }
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "midlet.CNF"});
        display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Waits until the current screen is no longer null, meaning startApp has shown the list.
        espera(null);
    }

    @AfterClass
    public static void termina() {
        servidor.destroy();
    }

    static Object chama(Displayable tela, String metodo) throws Exception {
        // Finds the no-argument method by name on Displayable; setAccessible lets the call go
        // through even if that method is not public.
        Method m = Displayable.class.getDeclaredMethod(metodo);
        m.setAccessible(true);
        return m.invoke(tela);
    }

    static Displayable espera(Displayable tela) throws Exception {
        // Checks every 100 ms, at most 100 times (about 10 s). On timeout it returns the unchanged
        // screen, so the callers' casts and assertions fail instead of hanging.
        for (int i = 0; display.getCurrent() == tela && i < 100; i++) Thread.sleep(100);
        return display.getCurrent();
    }

    // Aciona na tela atual o comando de rótulo dado, ou o índice op da lista, e espera a próxima
    static Displayable dispara(String rotulo, int op) throws Exception {
        Displayable tela = display.getCurrent();
        // The default is DISMISS on an alert and SELECT otherwise. A command with a matching label
        // replaces it; a null label never matches, so passing null keeps the default.
        Command c = tela instanceof Alert ? Alert.DISMISS_COMMAND : List.SELECT_COMMAND;
        for (Object o : (Vector) chama(tela, "getCommands"))
            if (((Command) o).getLabel().equals(rotulo)) c = (Command) o;
        // The index is set before firing because CNF.commandAction reads op from getSelectedIndex.
        if (tela instanceof List) ((List) tela).setSelectedIndex(op, true);
        ((CommandListener) chama(tela, "getCommandListener")).commandAction(c, tela);
        return espera(tela);
    }

    static String acessa(int op, String codigo, String cpf) throws Exception {
        // The op 2 form has no text fields, as the size check in the first test shows, so only
        // codes for ops 0 and 1 are filled in.
        Form form = (Form) dispara(null, op);
        if (op != 2) {
            ((TextField) form.get(0)).setString(codigo);
            ((TextField) form.get(1)).setString(cpf);
        }
        // Acessar leads to an alert with the server's message, and dismissing it must bring back
        // the same form.
        String msg = ((Alert) dispara("Acessar", 0)).getString();
        assertSame(form, dispara(null, 0));
        Thread.sleep(300); // fim da requisição: o formulário volta a aceitar comandos
        assertTrue(dispara("Voltar", 0) instanceof List);
        return msg;
    }

    @Test
    public void a_telaPrincipalAbreCadaServico() throws Exception {
        List principal = (List) display.getCurrent();
        String[] servicos = {"Dados cadastrais", "Contribuição", "Informativo"};
        for (int op = 0; op < 3; op++) {
            Form form = (Form) dispara(null, op);
            assertEquals(servicos[op], form.getTitle());
            assertEquals(op == 2 ? 1 : 3, form.size()); // Código, CPF e a imagem
            assertEquals(2, ((Vector) chama(form, "getCommands")).size());
            assertSame(principal, dispara("Voltar", 0));
        }
    }

    @Test
    public void b_dadosCadastrais() throws Exception {
        assertEquals("Dados cadastrais:\nNome: Ana Souza\nCidade: Recife", acessa(0, "1001", "12345678901"));
        // Here the code and CPF do not match, so the answer is the invalid-data message.
        assertEquals("Código/CPF Inválido(s)", acessa(0, "1001", "98765432100"));
    }

    @Test
    public void c_contribuicao() throws Exception {
        assertEquals("Relatório de contribuição:\nJan/2026: R$ 50,00 pago\nFev/2026: em aberto",
                acessa(1, "1002", "98765432100"));
    }

    @Test
    public void d_informativo() throws Exception {
        assertTrue(acessa(2, "", "").startsWith("Informativo:\n\nAssembleia geral"));
    }

    @Test
    public void e_servidorParado() throws Exception {
        // Waiting for the process to exit makes sure the port is closed, so the POST fails and the
        // login-failure message is expected.
        servidor.destroy();
        servidor.waitFor();
        assertEquals("Falha na autenticação do Login!", acessa(0, "1001", "12345678901"));
    }
}
