/*
 * Stand-in for the pocket API server (an outside web service, not rebuilt here).
 * It listens on 127.0.0.1:18082 (the app's suica_pocket_url) and answers the
 * POST of a WAMenuInfoRequestData XML document (CM_ActiveMode, ME_APINo=1,
 * ME_Idm) with SC_Status, ME_SuicaPocketDisplayFlag and ME_SuicaPocketCount
 * looked up by the IDm in the table file stubs/pocket_idms.txt. An unknown IDm
 * gets status 200, flag 0, count 0; a request that is not such a document gets
 * status 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class PocketServer {

    public static final int PORT = 18082;

    private final HttpServer server;

    /** IDm to {SC_Status, ME_SuicaPocketDisplayFlag, ME_SuicaPocketCount}. */
    private final Map<String, String[]> table = new HashMap<String, String[]>();

    /** Starts the server on 127.0.0.1:18082 with the table file stubs/pocket_idms.txt. */
    public static PocketServer start() throws IOException {
        return new PocketServer(new File("stubs/pocket_idms.txt"));
    }

    public PocketServer(File tableFile) throws IOException {
        for (String line : Files.readAllLines(tableFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !f[0].startsWith("#")) {
                table.put(f[0].toUpperCase(), new String[] {f[1], f[2], f[3]});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WAMenuInfoResponseData>");
            Map<String, String> req = parse(body);
            String idm = req == null ? null : req.get("ME_Idm");
            if (idm == null || idm.isEmpty() || !"1".equals(req.get("ME_APINo"))) {
                xml.append("<SC_Status>400</SC_Status>");
            } else {
                String[] row = table.getOrDefault(idm.toUpperCase(), new String[] {"200", "0", "0"});
                xml.append("<SC_Status>").append(row[0]).append("</SC_Status>")
                    .append("<ME_SuicaPocketDisplayFlag>").append(row[1]).append("</ME_SuicaPocketDisplayFlag>")
                    .append("<ME_SuicaPocketCount>").append(row[2]).append("</ME_SuicaPocketCount>");
            }
            byte[] out = xml.append("</WAMenuInfoResponseData>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** The child elements of a WAMenuInfoRequestData root, name to text; null for any other body. */
    private static Map<String, String> parse(byte[] body) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Element root = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
            if (!"WAMenuInfoRequestData".equals(root.getTagName())) {
                return null;
            }
            Map<String, String> map = new HashMap<String, String>();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    map.put(n.getNodeName(), n.getTextContent().trim());
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
