/*
 * Posts a byte body to one fixed URL over the MIDP HTTP connection and keeps the UTF-8 decoded
 * answer body. Callers call processoRmsPOST first and then read the result with retornoConexao.
 */
package conexao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/* Envia os dados por POST ao servidor web e guarda a resposta */
public class ConexaoHttp {
    private String url = null;
    /**
     * Starts empty and is overwritten only after a 200 answer, so after a failed call
     * retornoConexao still gives the last successful body, or "".
     */
    private String retorno = "";

    public ConexaoHttp(String url) {
        this.url = url;
    }

    // true quando o servidor responde 200; falhas e outros códigos dão false
    public boolean processoRmsPOST(byte[] dados) {
        HttpConnection http = null;
        try {
            http = (HttpConnection) Connector.open(url);
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream saida = http.openOutputStream();
            saida.write(dados);
            saida.close();
            // Any non-200 code returns before the body is read, leaving retorno unchanged; the
            // finally block still closes the connection.
            if (http.getResponseCode() != HttpConnection.HTTP_OK) return false;
            InputStream entrada = http.openInputStream();
            ByteArrayOutputStream resposta = new ByteArrayOutputStream();
            // Reads one byte at a time until read gives -1, so a body of unknown length is
            // collected whole; an empty body ends as "".
            for (int b; (b = entrada.read()) != -1;) resposta.write(b);
            entrada.close();
            retorno = new String(resposta.toByteArray(), "UTF-8");
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Errors on close are swallowed so they cannot replace the result already returned.
            try { if (http != null) http.close(); } catch (Exception e) {}
        }
    }

    public String retornoConexao() {
        return retorno;
    }
}
