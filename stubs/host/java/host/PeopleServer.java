// Stand-in for the People API (people.googleapis.com): a loopback HTTP server answering GET /v1/people/me with the profile it holds for the account of the Bearer token GoogleAuthUtil issued.
package host;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Name;
import com.google.api.services.people.v1.model.Person;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves profiles from memory, keyed by the account name that GoogleAuthUtil maps the Bearer token
 * to. The resource name is built from that name's hash code. A response carries only the requested
 * names, genders and birthdays, with no etag or per-field metadata, which the real People API
 * includes.
 */
public class PeopleServer {
    private final Map<String, Person> profiles = new ConcurrentHashMap<>();
    private HttpServer server;

    // Holds a profile for a device account; givenName is the first word of displayName, familyName the rest.
    public void putProfile(String accountName, String displayName, String gender, int year, int month, int day) {
        int space = displayName.indexOf(' ');
        Name name = new Name().setDisplayName(displayName)
                .setGivenName(space < 0 ? displayName : displayName.substring(0, space))
                .setFamilyName(space < 0 ? null : displayName.substring(space + 1));
        profiles.put(accountName, new Person()
                .setResourceName("people/" + Integer.toUnsignedString(accountName.hashCode()))
                .setNames(List.of(name))
                .setGenders(List.of(new Gender().setValue(gender)))
                .setBirthdays(List.of(new Birthday().setDate(new Date().setYear(year).setMonth(month).setDay(day)))));
    }

    // Starts on a free loopback port; returns the root URL ("http://<loopback>:<port>/").
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return getRootUrl();
    }

    public String getRootUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"GET".equals(ex.getRequestMethod()) || !"/v1/people/me".equals(ex.getRequestURI().getPath())) {
                error(ex, 404, "NOT_FOUND", "Requested entity was not found.");
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String account = auth != null && auth.startsWith("Bearer ") ? GoogleAuthUtil.accountForToken(auth.substring(7)) : null;
            if (account == null) {
                error(ex, 401, "UNAUTHENTICATED", "Request had invalid authentication credentials.");
                return;
            }
            String fields = query(ex, "personFields");
            if (fields == null || fields.isEmpty()) {
                error(ex, 400, "INVALID_ARGUMENT", "personFields mask is required.");
                return;
            }
            Person profile = profiles.get(account);
            if (profile == null) {
                error(ex, 404, "NOT_FOUND", "No profile for this account.");
                return;
            }
            // Only the asked-for fields go out.
            List<String> asked = Arrays.asList(fields.split(","));
            Person out = new Person().setResourceName(profile.getResourceName());
            if (asked.contains("names")) out.setNames(profile.getNames());
            if (asked.contains("genders")) out.setGenders(profile.getGenders());
            if (asked.contains("birthdays")) out.setBirthdays(profile.getBirthdays());
            send(ex, 200, out);
        }
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key))
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void error(HttpExchange ex, int code, String status, String message) throws IOException {
        GenericJson err = new GenericJson();
        err.set("code", code).set("message", message).set("status", status);
        send(ex, code, new GenericJson().set("error", err));
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        byte[] body = GsonFactory.getDefaultInstance().toString(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
