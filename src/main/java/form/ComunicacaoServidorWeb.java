/*
 * A form that sends a query to a fixed web address and shows the reply in an alert through CNF.
 * The op argument picks the mode: 0 asks for registration data, 1 for a contribution report, 2 for
 * a notice. commandAction hands each command to a background thread, and run sends the matching
 * POST through ConexaoHttp. commThread serves as a busy flag, so only one request runs at a time.
 * Voltar pops the screen stack kept by the main form.
 */
package form;

import conexao.ConexaoHttp;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import midlet.CNF;

public class ComunicacaoServidorWeb extends Form implements CommandListener, Runnable {
    private CNF frmPrincipal = null;

    private String tfUrl = "http://localhost/tcc/index.php";
    private Command commVoltar = null;    
    private Command commContribuicao, commDados;
    private Command commInformativo = null;
    private TextField tfCodigo = null;
    private TextField tfCPF = null;
    private Thread commThread = null;
    private HttpConnection http = null;
    private Command commCaptura = null;
    private ConexaoHttp conexaoServer = null;

    public ComunicacaoServidorWeb(String titulo, CNF frmPrincipal, int op) {
        super(titulo);
        this.frmPrincipal = frmPrincipal;

        // The notice request sends no code or CPF, so in mode 2 tfCodigo and tfCPF stay null; run
        // reads them only in branches whose commands exist in modes 0 and 1.
        if (op != 2) {
           append(tfCodigo = new TextField("Código:", "", 11, TextField.ANY));
           append(tfCPF    = new TextField("CPF:      ", "", 11, TextField.ANY));
        }

        addCommand(commVoltar = new Command("Voltar", Command.EXIT, 1));

        // Only one Acessar command is made for each op, and the other two fields stay null. run
        // tells the commands apart by reference, so a null field never matches the command it
        // receives.
        if (op == 0) addCommand(commDados        = new Command("Acessar", Command.OK, 1));
        if (op == 1) addCommand(commContribuicao = new Command("Acessar", Command.OK, 1));
        if (op == 2) addCommand(commInformativo  = new Command("Acessar", Command.OK, 1));
        
        // If the image fails to load, the error is ignored and the form is shown without it.
        try {
            Image image = Image.createImage("/imagem/jug_patch.gif");
            append(new ImageItem(null, image, ImageItem.LAYOUT_CENTER, null));
        } catch (Exception e) {}
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        synchronized (this) {
            // Ignora novos comandos enquanto uma requisição está em andamento
            if (commThread != null) return;
            // The command is stored before the thread starts, so run sees the value set here.
            commCaptura = c;
            commThread = new Thread(this);
            commThread.start();
        }
    }

    public void run() {
        if (commCaptura == commVoltar) {
            frmPrincipal.alteraFormulario().popForm();
        } else if (commCaptura == commContribuicao) {
            try {
            conexaoServer = new ConexaoHttp(tfUrl);
            // Código and CPF are percent-encoded, so the body that getBytes() makes is plain ASCII.
            if (conexaoServer.processoRmsPOST(("status=contribuicao&codigo="+codifica(tfCodigo.getString())+"&cpf="+codifica(tfCPF.getString())).getBytes())) {
                // A successful POST with an empty reply means the server found no match for the
                // code and CPF, while a false result is shown as a login failure.
                if (conexaoServer.retornoConexao().equals("")) {
                    msg("Código/CPF Inválido(s)");
                } else {
                    msg("Relatório de contribuição:\n"+conexaoServer.retornoConexao());
                }
            } else {
                msg("Falha na autenticação do Login!");
            }
            } finally { conexaoServer = null; }
            
        } else if (commCaptura == commDados) {
            try {
            conexaoServer = new ConexaoHttp(tfUrl);
            if (conexaoServer.processoRmsPOST(("status=dados&codigo="+codifica(tfCodigo.getString())+"&cpf="+codifica(tfCPF.getString())).getBytes())) {
                if (conexaoServer.retornoConexao().equals("")) {
                    msg("Código/CPF Inválido(s)");
                } else {
                    msg("Dados cadastrais:\n"+conexaoServer.retornoConexao());
                }
            } else {
                msg("Falha na autenticação do Login!");
            }
            } finally { conexaoServer = null; }
            
        } else if (commCaptura == commInformativo) {
            try {
            conexaoServer = new ConexaoHttp(tfUrl);
            if (conexaoServer.processoRmsPOST(("status=info").getBytes())) {
                if (conexaoServer.retornoConexao().equals("")) {
                    msg("Nenhum informativo disponível");
                } else {
                    msg("Informativo:\n\n"+conexaoServer.retornoConexao());
                }
            } else {
                msg("Falha na autenticação do Login!");
            }
            } finally { conexaoServer = null; }
        }

        // Clearing the flag lets commandAction accept the next command.
        synchronized (this) { commThread = null; }
    }

    // Form value as UTF-8 with every byte but letters and digits as %XX
    private static String codifica(String valor) {
        StringBuffer sb = new StringBuffer();
        try {
            // Each UTF-8 byte other than an ASCII letter or digit becomes % plus two lowercase hex
            // digits. For "1-2", 0x2D gives toHexString(0x12D) = "12d", which becomes "%2d", so
            // the result is "1%2d2". If getBytes throws, the empty buffer is returned.
            byte[] b = valor.getBytes("UTF-8");
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xff turns negative bytes of multi-byte characters into values from
                // 128 to 255.
                int c = b[i] & 0xff;
                if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) sb.append((char) c);
                else sb.append('%').append(Integer.toHexString(0x100 | c).substring(1));
            }
        } catch (Exception e) {}
        return sb.toString();
    }

    /**
     * Passes the text and this form to CNF.alerta.
     */
    private void msg(String msg) {
        frmPrincipal.alerta(msg, this);
    }
}
