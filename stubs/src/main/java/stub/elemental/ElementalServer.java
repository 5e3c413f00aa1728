/*
 * Stand-in for an Elemental encoding server, which cannot be had here. It answers only the requests
 * that ElementalClient makes, on 127.0.0.1: the job profiles shipped in stubs/profiles, jobs that are
 * kept in memory and whose progress advances with each status request, and the heartbeat. A complete
 * job's "encode" copies its source file to each destination uri. Started with a user and an API key,
 * it refuses requests that are not signed with them.
 */
package stub.elemental;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ElementalServer {
    private static final Path PROFILES = Paths.get("stubs", "profiles");

    /** A posted job, as kept by the server. */
    public static class KeptJob {
        public final String xml;
        final String source;
        final String userData;
        final List<String> destinations = new ArrayList<String>();
        String status = "pending";
        int percent;
        String error;

        KeptJob(String xml, Document doc) throws Exception {
            this.xml = xml;
            this.source = text(doc, "/job/input/file_input/uri");
            this.userData = text(doc, "/job/user_data");
            NodeList uris = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate("//destination/uri", doc, XPathConstants.NODESET);
            for (int i = 0; i < uris.getLength(); i++) {
                destinations.add(uris.item(i).getTextContent());
            }
        }
    }

    private final HttpServer server;
    private final String user;
    private final String apiKey;
    private final Map<String, KeptJob> jobs = new ConcurrentHashMap<String, KeptJob>();
    private final AtomicInteger lastJobId = new AtomicInteger();

    public ElementalServer(int port, String user, String apiKey) throws IOException {
        this.user = user;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        ElementalServer server = new ElementalServer(Integer.parseInt(args[0]),
                args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        server.start();
        System.out.println("Elemental stand-in listening on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public KeptJob getJob(String id) {
        return jobs.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        int status;
        String body;
        String note = "";
        try {
            if (!authorized(exchange, path)) {
                status = 401;
                body = error("Unauthorized: missing, expired or wrong X-Auth headers");
            } else if (method.equals("HEAD") && path.equals("/")) {
                status = 200;
                body = null;
            } else if (method.equals("GET") && path.equals("/job_profiles")) {
                status = 200;
                body = profileList(exchange.getRequestURI());
            } else if (method.equals("GET") && parts.length == 2 && parts[0].equals("job_profiles")
                    && parts[1].matches("\\d+") && Files.exists(PROFILES.resolve(parts[1] + ".xml"))) {
                status = 200;
                body = new String(Files.readAllBytes(PROFILES.resolve(parts[1] + ".xml")), StandardCharsets.UTF_8);
            } else if (method.equals("POST") && path.equals("/jobs")) {
                String xml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                KeptJob job = parseJob(xml);
                if (job == null) {
                    status = 422;
                    body = error("The job has no input file uri");
                } else {
                    String id = String.valueOf(lastJobId.incrementAndGet());
                    jobs.put(id, job);
                    status = 201;
                    body = "<job href=\"/jobs/" + id + "\"><status>pending</status></job>";
                    note = " job " + id + ": " + xml.replaceAll(">\\s+<", "><").trim();
                }
            } else if (method.equals("GET") && parts.length == 3 && parts[0].equals("jobs")
                    && parts[2].equals("status") && jobs.containsKey(parts[1])) {
                status = 200;
                body = jobStatus(parts[1], jobs.get(parts[1]));
            } else {
                status = 404;
                body = error("Not found: " + method + " " + path);
            }
        } catch (Exception e) {
            status = 500;
            body = error(e.toString());
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + status + note);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, method.equals("HEAD") || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!method.equals("HEAD")) {
                out.write(bytes);
            }
        }
    }

    private boolean authorized(HttpExchange exchange, String path) {
        if (user == null) {
            return true;
        }
        String requestUser = exchange.getRequestHeaders().getFirst("X-Auth-User");
        String expires = exchange.getRequestHeaders().getFirst("X-Auth-Expires");
        String key = exchange.getRequestHeaders().getFirst("X-Auth-Key");
        if (!user.equals(requestUser) || expires == null || !expires.matches("\\d+")
                || Long.parseLong(expires) < System.currentTimeMillis()) {
            return false;
        }
        return DigestUtils.md5Hex(apiKey + DigestUtils.md5Hex(path + user + apiKey + expires)).equals(key);
    }

    private String profileList(URI uri) throws Exception {
        Map<Integer, String> names = new TreeMap<Integer, String>();
        File[] files = PROFILES.toFile().listFiles((dir, name) -> name.matches("\\d+\\.xml"));
        for (File file : files == null ? new File[0] : files) {
            names.put(Integer.valueOf(file.getName().replace(".xml", "")),
                    text(parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)), "/job_profile/name"));
        }
        int page = Math.max(1, queryInt(uri, "page", 1));
        int perPage = Math.max(1, queryInt(uri, "per_page", Integer.MAX_VALUE));
        StringBuilder xml = new StringBuilder("<job_profile_list>");
        names.entrySet().stream().skip((long) (page - 1) * perPage).limit(perPage).forEach(profile ->
                xml.append("<job_profile href=\"/job_profiles/").append(profile.getKey()).append("\"><name>")
                        .append(escape(profile.getValue())).append("</name></job_profile>"));
        return xml.append("</job_profile_list>").toString();
    }

    private static int queryInt(URI uri, String name, int otherwise) {
        for (String pair : uri.getQuery() == null ? new String[0] : uri.getQuery().split("&")) {
            if (pair.startsWith(name + "=") && pair.substring(name.length() + 1).matches("\\d+")) {
                return Integer.parseInt(pair.substring(name.length() + 1));
            }
        }
        return otherwise;
    }

    private static KeptJob parseJob(String xml) {
        try {
            KeptJob job = new KeptJob(xml, parse(xml));
            return job.source.isEmpty() ? null : job;
        } catch (Exception e) {
            return null;
        }
    }

    /** Advances the job by a quarter; at 100% it writes the outputs, or fails on a missing source. */
    private synchronized String jobStatus(String id, KeptJob job) {
        // Progress here moves only when the status is asked for, not with time or work done. From
        // 0, the first three requests give 25, 50 and 75 and status running. The fourth copies the
        // source to every destination and gives 100 and complete. A job that is never polled stays
        // pending. A missing source gives error at whichever request finds it. A real encoding
        // server reports the progress of the actual encode however often it is polled.
        if (job.status.equals("pending") || job.status.equals("running")) {
            Path source = Paths.get(job.source.startsWith("file:") ? URI.create(job.source).getPath() : job.source);
            if (!Files.isRegularFile(source)) {
                job.status = "error";
                job.error = "Input file not found: " + job.source;
            } else if (job.percent + 25 < 100) {
                job.percent += 25;
                job.status = "running";
            } else {
                try {
                    for (String destination : job.destinations) {
                        Path output = Paths.get(destination);
                        if (output.getParent() != null) {
                            Files.createDirectories(output.getParent());
                        }
                        Files.copy(source, output, StandardCopyOption.REPLACE_EXISTING);
                    }
                    job.percent = 100;
                    job.status = "complete";
                } catch (IOException e) {
                    job.status = "error";
                    job.error = "Could not write the outputs: " + e;
                }
            }
        }
        return "<job href=\"/jobs/" + id + "\"><status>" + job.status + "</status><pct_complete>" + job.percent
                + "</pct_complete><user_data>" + escape(job.userData) + "</user_data>"
                + (job.error == null ? "" : "<error_messages><error><message>" + escape(job.error)
                        + "</message></error></error_messages>")
                + "</job>";
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Document doc, String xpath) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(xpath, doc).trim();
    }

    private static String error(String message) {
        return "<errors><error>" + escape(message) + "</error></errors>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
