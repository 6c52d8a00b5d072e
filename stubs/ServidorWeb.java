/* Stand-in for the PHP page http://localhost/tcc/index.php, the app's web server, which can't be had.
   Answers the app's POSTs from associados.txt. Start from the project root, as root (port 80):
   java stubs/ServidorWeb.java */
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorWeb {
    public static void main(String[] args) throws Exception {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
        servidor.createContext("/tcc/index.php", troca -> {
            Map<String, String> pedido = new HashMap<>();
            for (String par : new String(troca.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] campo = URLDecoder.decode(par, UTF_8).split("=", 2);
                pedido.put(campo[0], campo.length > 1 ? campo[1] : "");
            }
            String status = pedido.get("status"), resposta = "";
            // linhas: info|informativo ou codigo|cpf|dados cadastrais|relatório de contribuição
            for (String linha : Files.readAllLines(Paths.get("stubs/associados.txt"), UTF_8)) {
                String[] c = linha.split("\\|");
                if (c[0].equals("info") && "info".equals(status)) resposta = c[1];
                else if (c.length == 4 && c[0].equals(pedido.get("codigo")) && c[1].equals(pedido.get("cpf")))
                    resposta = "dados".equals(status) ? c[2] : "contribuicao".equals(status) ? c[3] : "";
            }
            byte[] corpo = resposta.replace("\\n", "\n").getBytes(UTF_8);
            troca.sendResponseHeaders(200, corpo.length == 0 ? -1 : corpo.length);
            troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
    }
}
