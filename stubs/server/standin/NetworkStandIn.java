package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Network stand-in, not a real server: on 127.0.0.1:443 (TLS, key made by keytool in the build) it
 * answers what the app's clients send to the hosts that jdk.net.hosts.file points here.
 * Cognito identity: GetId and GetCredentialsForIdentity, a plain sign-in stand-in that checks nothing
 * and hands out made-up credentials. DynamoDB: UpdateItem (what DynamoDBMapper.save sends) stores the
 * item per table, found by its key attributes; Scan returns the table. Tables are seeded from
 * stubs/server/seed.json at the start of every test. Any GET (the patch-list page) gets
 * stubs/server/patches.html. Surefire runs it as a JUnit RunListener, so it starts with the tests.
 */
public class NetworkStandIn extends RunListener implements HttpHandler {
    static final String DIR = "stubs/server/";
    static Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

    @Override
    public void testRunStarted(Description description) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(System.getProperty("standin.keystore")), "standin".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the providers:
        // their EC parameters must come from the JDK's own provider.
        ssl.createSSLEngine();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @Override
    public synchronized void testStarted(Description description) throws Exception {
        tables.clear();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), "UTF-8"));
        for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray items = seed.getJSONArray(name);
            for (int i = 0; i < items.length(); i++)
                table(name).add(items.getJSONObject(i));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                out = Files.readAllBytes(Paths.get(DIR + "patches.html"));
            } else {
                String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
                JSONObject request = new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8"));
                exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.0");
                out = answer(target.substring(target.indexOf('.') + 1), request).toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 400;
            out = ("{\"__type\":\"ValidationException\",\"message\":" + JSONObject.quote(e.toString()) + "}").getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    synchronized JSONObject answer(String operation, JSONObject request) throws JSONException {
        JSONObject response = new JSONObject();
        if (operation.equals("GetId") || operation.equals("GetCredentialsForIdentity")) {
            response.put("IdentityId", request.optString("IdentityId", "us-east-1:" + UUID.randomUUID()));
            if (operation.equals("GetCredentialsForIdentity"))
                response.put("Credentials", new JSONObject().put("AccessKeyId", "STANDINKEY")
                        .put("SecretKey", "standin-secret").put("SessionToken", "standin-session")
                        .put("Expiration", System.currentTimeMillis() / 1000 + 3600));
        } else if (operation.equals("Scan")) {
            List<JSONObject> items = table(request.getString("TableName"));
            response.put("Items", new JSONArray(items)).put("Count", items.size()).put("ScannedCount", items.size());
        } else if (operation.equals("UpdateItem")) {
            JSONObject key = request.getJSONObject("Key");
            JSONObject item = find(table(request.getString("TableName")), key);
            JSONObject updates = request.optJSONObject("AttributeUpdates");
            for (Iterator<String> names = updates == null ? new ArrayList<String>().iterator() : updates.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject update = updates.getJSONObject(name);
                if (update.optString("Action", "PUT").equals("DELETE"))
                    item.remove(name);
                else
                    item.put(name, update.getJSONObject("Value"));
            }
            response.put("Attributes", item);
        } else {
            throw new JSONException("unknown operation " + operation);
        }
        return response;
    }

    /** The stored item whose key attributes equal the key's, or a new one made of the key. */
    static JSONObject find(List<JSONObject> table, JSONObject key) throws JSONException {
        for (JSONObject item : table) {
            boolean same = true;
            for (Iterator<String> names = key.keys(); names.hasNext(); ) {
                String name = names.next();
                same &= String.valueOf(item.opt(name)).equals(key.get(name).toString());
            }
            if (same)
                return item;
        }
        JSONObject item = new JSONObject(key.toString());
        table.add(item);
        return item;
    }

    static List<JSONObject> table(String name) {
        if (!tables.containsKey(name))
            tables.put(name, new ArrayList<JSONObject>());
        return tables.get(name);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
