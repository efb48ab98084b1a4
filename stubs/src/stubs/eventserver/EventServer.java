/*
 * Stand-in for the event's web API server, the host behind R.string.api_host (and R.string.host), which cannot
 * be had here: a small HTTPS server on 127.0.0.1:18443 that does the work of the calls the app makes. Accounts it
 * creates and checks, profiles it stores, times it saves and lists, routes and plans, live positions it keeps and
 * estimates from, participants it searches, event content and weather, crash reports it keeps. Catalogue things
 * and a few seed accounts come from its data files in stubs/eventserver-data; the rest lives in memory for the
 * run. Paths are case-insensitive; dates go out as ISO-8601 in UTC. Its key pair is made by the build (keytool,
 * target/eventserver.p12); clients trust it through the JVM's trust store setting.
 * Start: README "Server stand-in"; tests call EventServer.ensureStarted().
 */
package stubs.eventserver;

import com.google.common.io.ByteStreams;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EventServer implements HttpHandler {
    public static final int PORT = 18443;
    private static final String DATA = System.getProperty("eventserver.data", "stubs/eventserver-data");
    private static final String KEYSTORE = System.getProperty("eventserver.keystore", "target/eventserver.p12");
    private static final String PASSWORD = System.getProperty("eventserver.password", "eventserver");
    private static final Locale NL = new Locale("nl", "NL");
    private static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");
    private static final Pattern WITH_ID = Pattern.compile("(.*)/(\\d+)");
    /** Profile fields by UserProfileUpdate.FIELD_* code. */
    private static final String[] FIELDS = {null, "Taal", "Eenheid", "IsMan", "Geboortedatum", "Startnummer",
            "FacebookAccessToken", "FacebookUserId", "TwitterAccessToken", "TwitterOauthToken", "Snelheidssoort"};
    private static final Object HERE = new Object();

    private static HttpsServer server;
    private static final Set<String> plus = new HashSet<>();
    private static final List<Map<String, String>> crashReports = new ArrayList<>();

    private final JsonArray events = read("events.json").getAsJsonArray();
    private final JsonArray accounts = read("accounts.json").getAsJsonArray();
    private final JsonObject catalogue = read("catalogue.json").getAsJsonObject();
    private int nextId = 1000;
    private String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("EventServer: https://localhost:" + port + "/");
    }

    /**
     * Starts the server on PORT unless it runs already; safe from every test. A Robolectric sandbox's own copy of
     * this class hands the call to the system class loader's copy, so there is one server with one state; a port
     * that is served already (by another copy or process) is used as it is.
     */
    public static void ensureStarted() {
        if (viaHome("ensureStarted") == HERE) {
            try {
                start(PORT);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Gives (or takes) an account the Plus flag that android/accountstatus reports: false unless set here. */
    public static void setHasPlus(String userGuid, boolean hasPlus) {
        if (viaHome("setHasPlus", userGuid, hasPlus) == HERE) {
            synchronized (EventServer.class) {
                if (hasPlus) plus.add(userGuid); else plus.remove(userGuid);
            }
        }
    }

    /** The crash reports received on android/logexception, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> crashReports() {
        Object home = viaHome("crashReports");
        if (home != HERE) return (List<Map<String, String>>) home;
        synchronized (EventServer.class) {
            return new ArrayList<>(crashReports);
        }
    }

    /** Runs the method on the system class loader's copy of this class when this is another copy; else HERE. */
    private static Object viaHome(String name, Object... args) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (EventServer.class.getClassLoader() == system) return HERE;
        try {
            for (Method m : Class.forName(EventServer.class.getName(), true, system).getMethods()) {
                if (m.getName().equals(name)) return m.invoke(null, args);
            }
            return HERE;
        } catch (ClassNotFoundException e) {
            return HERE;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void start(int port) throws IOException {
        if (server != null) return;
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // Sets up the TLS classes now: the JDK's fail for good if another provider (Robolectric's Conscrypt)
            // comes first by the time of the first connection.
            tls.createSSLEngine();
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", new EventServer());
            s.start();
            server = s;
        } catch (BindException e) {
            // Served already: the clients use that one.
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static JsonElement read(String name) {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(DATA + "/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonElement answer;
        int status = 200;
        try {
            synchronized (EventServer.class) {
                answer = answer(ex);
            }
            if (answer == null) {
                status = 404;
                answer = obj("Message", "Not found: " + ex.getRequestURI().getPath());
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = obj("Message", e.toString());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ByteStreams.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject json = type != null && type.contains("json") ? JsonParser.parseString(body).getAsJsonObject() : null;
        if (json == null) form(body, p);
        base = "https://" + ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("^/+|/+$", ""), id = null;
        Matcher m = WITH_ID.matcher(path);
        if (m.matches()) {
            path = m.group(1);
            id = m.group(2);
        }
        JsonObject a = find(accounts, "UserGuid", json != null ? str(json, "userguid") : first(p, "userguid"));
        JsonObject ev = find(events, "Id", id);
        JsonArray list = new JsonArray();
        switch (path) {
            case "android/aanmelden": return signUp(p);
            case "android/login": return logIn(p);
            case "android/connectfacebook": return connect("Facebook", first(p, "accessToken"), first(p, "uniqueDeviceId"), 4);
            case "android/connectgoogleplus": return connect("GooglePlus", first(p, "accessToken"), first(p, "uniqueDeviceId"), 99);
            case "android/updateuserprofile":
                for (JsonElement u : a != null ? json.getAsJsonArray("updates") : list) {
                    int field = u.getAsJsonObject().get("Field").getAsInt();
                    String value = str(u.getAsJsonObject(), "Value");
                    if (field == 3) a.addProperty("IsMan", "1".equals(value));
                    else if (field > 0 && field < FIELDS.length) a.addProperty(FIELDS[field], value);
                }
                return obj("IsOk", a != null);
            case "android/accountstatus": return accountStatus(a);
            case "android/logexception":
                Map<String, String> report = new LinkedHashMap<>();
                for (String k : new String[] {"appname", "version", "message", "stacktrace"}) report.put(k, first(p, k));
                crashReports.add(report);
                System.err.println("EventServer: crash report from version " + report.get("version") + ": " + report.get("message"));
                return new JsonObject();
            case "android/weersinformatie":
                List<JsonObject> places = nearest(catalogue.getAsJsonArray("Weer"), p, Double.MAX_VALUE);
                return places.isEmpty() ? null : pick(places.get(0), "Nu", "Vandaag", "Morgen", "Overmorgen", "Neerslag");
            case "android/hardloopspeltegelsnabij": return obj("Tegels", pick(nearest(catalogue.getAsJsonArray("Tegels"), p, 10000), "Id", "Naam"));
            case "android/hardloopspeltegelstand": return tileStanding(a, find(catalogue.getAsJsonArray("Tegels"), "Id", first(p, "hexagonId")));
            case "android/kaartgegevens": return races(num(first(p, "aantalDagenVooruit")));
            case "android/getgeplandetijden": return statistics(a, false);
            case "android/statistiekenvoorgebruiker": return statistics(a, true);
            case "android/gettijdenvrienden":
                for (JsonElement name : a != null ? arr(a, "Vrienden") : new JsonArray()) {
                    JsonObject friend = find(accounts, "UserName", name.getAsString());
                    for (JsonObject t : times(friend, false)) list.add(timeSummary(friend, t));
                }
                return obj("Tijden", list);
            case "android/getmijnintervaltrainingen":
                return obj("Trainingen", pick(owned(catalogue.getAsJsonArray("Trainingen"), a, true), "Id", "Titel", "Omschrijving", "IsOpenbaar"), "Routes", list);
            case "android/getmijnroutes":
                return obj("Routes", pick(owned(catalogue.getAsJsonArray("Parcoursen"), a, false), "Id", "Titel", "Omschrijving"), "Trainingen", list);
            case "android/trainingsschemas":
            case "android/trainingsschemasvoorthema":
                String theme = path.endsWith("voorthema") ? first(p, "thema") : null;
                for (JsonObject s : list(catalogue.getAsJsonArray("Schemas"))) {
                    if (theme == null ? s.has("Thema") : !theme.equalsIgnoreCase(str(s, "Thema"))) continue;
                    JsonObject schema = pick(s, "Id", "Naam", "Omschrijving", "AfstandInM", "Niveau");
                    schema.addProperty("AfstandForDisplay", s.has("AfstandInM") ? km(s.get("AfstandInM").getAsDouble()) : "-");
                    schema.add("NiveauForDisplay", catalogue.getAsJsonArray("Niveaus").get(s.get("Niveau").getAsInt()));
                    list.add(schema);
                }
                return obj("Schemas", list);
            case "android/getinschrijvingdetails": return registration(a, p);
            case "android/getmygear": return obj("MyGear", a != null ? arr(a, "Gear") : list);
            case "android/tijdopslaan": return obj("IsOk", a != null && saveTime(a, p));
            case "json/livestart":
            case "json/live":
            case "json/livepause":
            case "json/livestop":
                return live(a, path.substring("json/live".length()), p);
            case "event/configuration": return ev == null ? null : pick(ev, "Configuration", "Tiles");
            case "event/races":
                for (JsonObject race : ev == null ? new ArrayList<JsonObject>() : list(ev.getAsJsonArray("Races"))) {
                    list.add(with(pick(race, "Id", "Name", "StartTimeLocal", "DistanceInM"), "PathEncoded", encode(race.getAsJsonArray("Path"))));
                }
                return ev == null ? null : obj("Races", list);
            case "race/pointsofinterest":
                for (JsonElement e : events) {
                    JsonObject race = find(e.getAsJsonObject().getAsJsonArray("Races"), "Id", id);
                    if (race == null) continue;
                    for (JsonObject poi : list(race.getAsJsonArray("PointsOfInterest"))) {
                        list.add(with(poi.deepCopy(), "DistanceFromStartInM", Math.round(alongPath(race, poi))));
                    }
                    return obj("PointsOfInterest", list);
                }
                return null;
            case "event/newsupdates": return ev == null ? null : feed(ev.getAsJsonObject("News"));
            case "event/twitterupdates": return ev == null ? null : feed(ev.getAsJsonObject("Twitter"));
            case "event/facebookupdates": return ev == null ? null : feed(ev.getAsJsonObject("Facebook"));
            case "event/photos": return ev == null ? null : obj("Items", newestFirst(ev.getAsJsonArray("Photos"), "CreatDateUtc"));
            case "event/videos": return ev == null ? null : obj("Items", newestFirst(ev.getAsJsonArray("Videos"), "CreatDateUtc"));
            case "event/live/findparticipants":
                String[] words = first(p, "query") == null ? new String[0] : first(p, "query").toLowerCase(Locale.ROOT).trim().split("\\s+");
                for (JsonObject pt : ev == null || words.length == 0 ? new ArrayList<JsonObject>() : list(ev.getAsJsonArray("Participants"))) {
                    String text = (str(pt, "FullName") + " " + str(pt, "Bibtag")).toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String w : words) all &= text.contains(w);
                    if (all) list.add(pick(pt, "Id", "FullName", "GivenName", "FamilyName", "Bibtag", "ChipCode", "Country", "CountryCode"));
                }
                return obj("Participants", list);
            case "event/live/estimatecurrentposition": return position(ev, first(p, "chipcode"));
            case "event/live/estimatecurrentpositions":
                for (String chip : p.containsKey("chipcodes") ? p.get("chipcodes") : Collections.<String>emptyList()) list.add(position(ev, chip));
                return obj("Participants", list);
            default:
                return null;
        }
    }

    private JsonObject signUp(Map<String, List<String>> p) {
        String email = first(p, "email"), name = first(p, "name"), password = first(p, "password");
        if (name == null) return login(null, 5, "Vul je naam in.");
        if (email == null || !email.trim().matches(".+@.+\\..+")) return login(null, 6, "Dit is geen geldig e-mailadres.");
        if (find(accounts, "Email", email.trim()) != null) return login(null, 6, "Met dit e-mailadres bestaat al een account.");
        if (password == null) return login(null, 7, "Kies een wachtwoord.");
        JsonObject a = newAccount(email.trim().split("@")[0], name, first(p, "uniqueDeviceId"));
        a.addProperty("Email", email.trim());
        a.addProperty("Wachtwoord", password);
        a.addProperty("Nieuwsbrief", "true".equals(first(p, "nieuwsbrief")));
        return login(a, 1, null);
    }

    private JsonObject logIn(Map<String, List<String>> p) {
        String name = first(p, "username"), password = first(p, "password");
        JsonObject a = name == null ? null : find(accounts, "UserName", name.trim());
        if (a == null && name != null) a = find(accounts, "Email", name.trim());
        if (a == null) return login(null, 8, "Deze gebruiker is niet bekend.");
        if (password == null) return login(null, 7, "Vul je wachtwoord in.");
        if (str(a, "Wachtwoord") == null) return login(null, 9, "Dit account meldt zich aan via Facebook of Google+.");
        if (!password.equals(str(a, "Wachtwoord"))) return login(null, 7, "Het wachtwoord klopt niet.");
        a.addProperty("Apparaat", first(p, "uniqueDeviceId"));
        return login(a, 1, null);
    }

    /** The access token the sign-in hands on is the identity: its account is found, or made. */
    private JsonObject connect(String kind, String token, String device, int failure) {
        if (token == null) return login(null, failure, "Aanmelden via " + kind + " is mislukt.");
        JsonObject a = find(accounts, kind, token);
        if (a == null) a = with(newAccount(token, token, device), kind, token);
        a.addProperty("Apparaat", device);
        return login(a, 1, null);
    }

    private JsonObject newAccount(String userName, String name, String device) {
        String stem = userName.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT), unique = stem = stem.isEmpty() ? "loper" : stem;
        for (int i = 2; find(accounts, "UserName", unique) != null; i++) unique = stem + i;
        JsonObject a = obj("UserGuid", UUID.randomUUID().toString(), "UserName", unique, "Naam", name, "Apparaat", device);
        accounts.add(a);
        return a;
    }

    private JsonObject login(JsonObject a, int status, String error) {
        JsonObject r = obj("IsOk", a != null, "Status", status, "IsLoggedIn", a != null, "ErrorMessage", error);
        if (a == null) return r;
        for (String k : new String[] {"UserGuid", "UserName", "Naam", "DefaultTheme"}) r.add(k, a.get(k));
        return with(r, "AccountStatus", accountStatus(a));
    }

    private JsonObject accountStatus(JsonObject a) {
        JsonObject r = pick(a, "DefaultTheme", "PasfotoUrl", "LengteInCm", "IsMan", "GewichtInKg", "Leeftijd", "LichaamsvetPercentage");
        r.addProperty("HasPlus", a != null && plus.contains(str(a, "UserGuid")));
        Integer max = num(str(a, "MaxHartslag")), age = num(str(a, "Leeftijd"));
        if (max == null && age != null) max = 220 - age;
        if (max != null) {
            r.addProperty("MaxHartslag", max);
            for (int i = 1; i <= 5; i++) r.addProperty("Hartslagzone" + i + "Lower", Math.round(max * (0.4 + 0.1 * i)));
        }
        return r;
    }

    /** A run, with its measurements; one for a planned time (registration) fills that in. */
    private boolean saveTime(JsonObject a, Map<String, List<String>> p) {
        Double meters = dbl(p, "afstandInMeters"), seconds = dbl(p, "tijdInSecondes");
        if (meters == null || seconds == null || first(p, "starttijd") == null) return false;
        Integer tijdId = num(first(p, "tijdId")), offset = num(first(p, "startTijdOffsetMinuten"));
        JsonObject t = find(arr(a, "Tijden"), "Id", tijdId == null ? null : tijdId.toString());
        if (t == null || !t.has("Gepland")) {
            t = obj("Id", nextId++, "TijdId", tijdId);
            arr(a, "Tijden").add(t);
        }
        t.remove("Gepland");
        LocalDateTime start = LocalDateTime.parse(first(p, "starttijd"));
        t.addProperty("Start", iso(start.toInstant(ZoneOffset.ofTotalSeconds((offset != null ? offset : 0) * 60)).toEpochMilli()));
        t.addProperty("AfstandInMeters", Math.round(meters));
        t.addProperty("TijdInSecondes", Math.round(seconds));
        for (String k : new String[] {"ParcoursId", "TrainingId", "UitrustingId", "Activiteit"}) {
            if (num(first(p, k)) != null) t.addProperty(k, num(first(p, k)));
        }
        t.addProperty("Emi", first(p, "emi"));
        t.addProperty("Opmerkingen", first(p, "opmerkingen"));
        JsonObject course = find(catalogue.getAsJsonArray("Parcoursen"), "Id", str(t, "ParcoursId"));
        if (!t.has("Titel")) t.addProperty("Titel", course != null ? str(course, "Titel") : catalogue.getAsJsonObject("Activiteiten").has(str(t, "Activiteit"))
                ? str(catalogue.getAsJsonObject("Activiteiten"), str(t, "Activiteit")) : "Activiteit");
        for (String k : new String[] {"Metingen", "Tussentijden"}) {
            JsonArray points = new JsonArray();
            for (String point : first(p, k) == null ? new String[0] : first(p, k).split(";")) {
                JsonArray values = new JsonArray();
                for (String v : point.split(":", -1)) values.add(v.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(Double.parseDouble(v.replace(',', '.'))));
                if (!point.isEmpty()) points.add(values);
            }
            t.add(k, points);
        }
        return true;
    }

    /** The account's times, newest first: the ones run, or the planned ones (registrations). */
    private static List<JsonObject> times(JsonObject a, boolean planned) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject t : list(a != null ? arr(a, "Tijden") : new JsonArray())) if (t.has("Gepland") == planned) r.add(t);
        r.sort(Comparator.comparing((JsonObject t) -> str(t, "Start")).reversed());
        return r;
    }

    private JsonObject statistics(JsonObject a, boolean full) {
        List<JsonObject> planned = times(a, true);
        Collections.reverse(planned);
        JsonObject r = obj("Inschrijvingen", withDate(planned, "Id", "Titel"),
                "GroepsTrainingen", withDate(list(a != null ? arr(a, "GroepsTrainingen") : new JsonArray()), "Id", "Titel"));
        if (!full) return r;
        JsonArray tijden = new JsonArray();
        long meters = 0, seconds = 0;
        for (JsonObject t : times(a, false)) {
            tijden.add(timeSummary(a, t));
            meters += t.get("AfstandInMeters").getAsLong();
            seconds += t.get("TijdInSecondes").getAsLong();
        }
        if (a != null) {
            r.add("Samenvatting", obj("Username", str(a, "UserName"), "Naam", str(a, "Naam"), "AantalTijden", tijden.size(),
                    "AantalKilometers", meters / 1000, "GemiddeldeSnelheidForDisplay", speed(meters, seconds), "TijdsDuurForDisplay", duration(seconds),
                    "ProfielMobielUrl", base + "/mobiel/mcommunity/profiel/" + str(a, "UserName"), "ProfielUrl", base + "/profiel/" + str(a, "UserName")));
        }
        return with(r, "Tijden", tijden);
    }

    private JsonObject timeSummary(JsonObject a, JsonObject t) {
        long meters = t.get("AfstandInMeters").getAsLong(), seconds = t.get("TijdInSecondes").getAsLong();
        return with(pick(t, "Id", "Titel", "AfstandInMeters", "TijdInSecondes"), "Datum", date(t), "User", str(a, "UserName"),
                "UserPhoto", str(a, "PasfotoUrl"), "Afstand", km(meters), "Tijd", duration(seconds), "Snelheid", speed(meters, seconds),
                "IsZichtbaar", true, "Url", base + "/mobiel/mtijden/tijddetails/" + str(t, "Id"));
    }

    /** Kilometres each account ran inside the tile, from the measurements of its times; most first. */
    private JsonObject tileStanding(JsonObject me, JsonObject tile) {
        List<Object[]> kms = new ArrayList<>();
        for (JsonObject a : tile == null ? new ArrayList<JsonObject>() : list(accounts)) {
            double meters = 0;
            for (JsonObject t : times(a, false)) {
                JsonArray previous = null;
                for (JsonElement m : t.has("Metingen") ? t.getAsJsonArray("Metingen") : new JsonArray()) {
                    JsonArray point = m.getAsJsonArray();
                    boolean inside = metersTo(tile, point.get(2).getAsDouble(), point.get(3).getAsDouble()) <= tile.get("RadiusInMeters").getAsDouble();
                    if (inside && previous != null) meters += point.get(0).getAsDouble() - previous.get(0).getAsDouble();
                    previous = inside ? point : null;
                }
            }
            if (meters > 0) kms.add(new Object[] {a, meters / 1000});
        }
        kms.sort((x, y) -> Double.compare((Double) y[1], (Double) x[1]));
        JsonArray ranking = new JsonArray();
        for (int i = 0; i < kms.size(); i++) {
            JsonObject a = (JsonObject) kms.get(i)[0];
            ranking.add(obj("Positie", i + 1, "Kilometers", kms.get(i)[1], "IsIk", a == me, "IsMan", a.get("IsMan"), "PositieBadge", i < 3 ? i + 1 : null));
        }
        return tile == null ? null : obj("Tegel", pick(tile, "Id", "Naam"), "Tegels", new JsonArray(), "Klassement", ranking);
    }

    /** Upcoming races (courses with a start), soonest first; within that many days when it is above 0. */
    private JsonObject races(Integer days) {
        List<JsonObject> upcoming = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject c : list(catalogue.getAsJsonArray("Parcoursen"))) {
            long at = c.has("Start") ? Instant.parse(str(c, "Start")).toEpochMilli() : 0;
            if (at > now && (days == null || days <= 0 || at < now + days * 86400000L)) upcoming.add(c);
        }
        upcoming.sort(Comparator.comparing((JsonObject c) -> str(c, "Start")));
        JsonArray list = new JsonArray();
        for (JsonObject c : upcoming) {
            JsonArray start = c.getAsJsonArray("Path").get(0).getAsJsonArray();
            list.add(with(pick(c, "Id", "Plaats"), "Naam", str(c, "Titel"), "Datum", date(c), "Afstand", km(c.get("AfstandInMeters").getAsDouble()),
                    "Latitude", start.get(0), "Longitude", start.get(1), "HeeftWaypoints", c.has("Waypoints")));
        }
        return obj("Wedstrijden", list, "Groepen", new JsonArray(), "Winkels", new JsonArray());
    }

    /** What to run: a time (planned, or run before by the account or a friend to race against), a course and/or an interval training. */
    private JsonObject registration(JsonObject a, Map<String, List<String>> p) {
        String tijdId = first(p, "tijdId") != null ? first(p, "tijdId") : first(p, "id");
        JsonObject t = find(a != null ? arr(a, "Tijden") : null, "Id", tijdId);
        for (JsonElement name : t == null && a != null ? arr(a, "Vrienden") : new JsonArray()) {
            if (t == null) t = find(arr(find(accounts, "UserName", name.getAsString()), "Tijden"), "Id", tijdId);
        }
        JsonObject training = find(catalogue.getAsJsonArray("Trainingen"), "Id", first(p, "trainingId"));
        JsonObject course = find(catalogue.getAsJsonArray("Parcoursen"), "Id", first(p, "parcoursId") != null ? first(p, "parcoursId") : str(t, "ParcoursId"));
        if (t == null && training == null && course == null) return null;
        JsonObject r = obj("Oefeningen", new JsonArray(), "Waypoints", new JsonArray());
        if (course != null) {
            JsonArray waypoints = new JsonArray();
            for (JsonObject w : list(course.has("Waypoints") ? course.getAsJsonArray("Waypoints") : new JsonArray())) {
                waypoints.add(with(w.deepCopy(), "AfstandVanafStartInMeters", Math.round(alongPath(course, w))));
            }
            with(r, "Id", course.get("Id"), "Titel", course.get("Titel"), "ParcoursId", course.get("Id"), "AfstandInMeters", course.get("AfstandInMeters"),
                    "Datum", course.has("Start") ? date(course) : null, "RoutePathEncoded", encode(course.getAsJsonArray("Path")), "Waypoints", waypoints);
        }
        if (training != null) {
            int end = 0;
            for (JsonObject o : list(training.getAsJsonArray("Oefeningen"))) end = Math.max(end, o.get("StartTijdInSecondes").getAsInt() + o.get("DuurInSecondes").getAsInt());
            with(r, "Id", training.get("Id"), "Titel", training.get("Titel"), "TrainingId", training.get("Id"), "Oefeningen", training.get("Oefeningen"),
                    "StreeftijdInSecondes", end);
        }
        if (t != null) {
            long meters = t.get("AfstandInMeters").getAsLong();
            long seconds = (t.has("TijdInSecondes") ? t.get("TijdInSecondes") : t.get("StreeftijdInSecondes")).getAsLong();
            with(r, "Id", t.get("Id"), "Titel", t.get("Titel"), "TijdId", t.get("Id"), "Datum", date(t), "AfstandInMeters", meters,
                    "StreeftijdInSecondes", seconds, "Streven", km(meters) + " in " + duration(seconds));
            JsonArray path = new JsonArray();
            for (JsonElement point : t.has("Metingen") ? t.getAsJsonArray("Metingen") : new JsonArray()) {
                JsonArray latLon = new JsonArray();
                latLon.add(point.getAsJsonArray().get(2));
                latLon.add(point.getAsJsonArray().get(3));
                path.add(latLon);
            }
            if (path.size() > 0) r.addProperty("RoutePathEncoded", encode(path));
        }
        return r;
    }

    /** A runner's live track: start (or go on after a pause), a position, pause, stop. */
    private JsonObject live(JsonObject a, String what, Map<String, List<String>> p) {
        if (a == null) return obj("Ok", false);
        JsonObject track = a.getAsJsonObject("LiveTrack");
        if (track == null || what.equals("start") && track.has("Gestopt")) {
            track = obj("Id", nextId++, "Start", System.currentTimeMillis(), "Punten", new JsonArray());
            a.add("LiveTrack", track);
        }
        if (what.equals("pause") || what.equals("stop")) track.addProperty("Gepauzeerd", true); else track.remove("Gepauzeerd");
        if (what.equals("stop")) track.addProperty("Gestopt", true);
        if (what.isEmpty()) {
            JsonArray point = new JsonArray();
            point.add(System.currentTimeMillis());
            for (String k : new String[] {"time", "dist", "speed", "lat", "lon", "alt", "acc"}) point.add(dbl(p, k));
            track.getAsJsonArray("Punten").add(point);
        }
        return obj("Ok", true, "LiveTrackId", track.get("Id"));
    }

    /**
     * Where a participant is now, estimated from the live positions of the account that has the participant's bib
     * number as its start number: from the last position on along the course at the average speed so far, unless
     * paused. Splits every SplitAfstandInMeters, passed or at the estimated time.
     */
    private JsonObject position(JsonObject ev, String chip) {
        JsonObject pt = ev == null ? null : find(ev.getAsJsonArray("Participants"), "ChipCode", chip);
        JsonObject race = pt == null ? null : find(ev.getAsJsonArray("Races"), "Id", str(pt, "RaceId"));
        JsonObject e = obj("CurrentState", 1, "AccuracyInM", 0);
        JsonArray splits = new JsonArray();
        JsonObject r = obj("ChipCode", chip, "ParticipantFound", pt != null, "EstimatedPosition", e, "Splits", splits);
        if (race == null) return r;
        JsonObject runner = find(accounts, "Startnummer", str(pt, "Bibtag"));
        JsonObject track = runner == null ? null : runner.getAsJsonObject("LiveTrack");
        JsonArray points = track == null ? new JsonArray() : track.getAsJsonArray("Punten");
        double total = race.get("DistanceInM").getAsDouble(), distance = 0, speed = 0;
        e.add("StartTimeUtc", race.get("StartTimeLocal"));
        if (points.size() > 0) {
            JsonArray last = points.get(points.size() - 1).getAsJsonArray();
            long at = last.get(0).getAsLong(), start = track.get("Start").getAsLong();
            double time = last.get(1).getAsDouble(), since = track.has("Gepauzeerd") ? 0 : (System.currentTimeMillis() - at) / 1000.0;
            speed = time > 0 ? last.get(2).getAsDouble() / time : 0;
            distance = Math.min(total, last.get(2).getAsDouble() + speed * since);
            int state = distance >= total ? 3 : track.has("Gestopt") ? 4 : 2;
            with(e, "CurrentState", state, "SpeedInKmH", state == 2 && since > 0 ? last.get(3).getAsDouble() : 0,
                    "AltitudeInM", last.get(6).isJsonNull() ? null : Math.round(last.get(6).getAsDouble()),
                    "AccuracyInM", Math.round((last.get(7).isJsonNull() ? 0 : last.get(7).getAsDouble()) + speed * since / 10),
                    "AccuracyInS", Math.round(since / 10), "TimeFromStartInS", Math.round(speed > 0 ? distance / speed : time),
                    "LastUpdateUtc", iso(at), "StartTimeUtc", iso(start),
                    "EstimatedFinishTimeInS", speed > 0 ? Math.round(total / speed) : null,
                    "EstimatedFinishTimeUtc", speed > 0 ? iso(start + Math.round(total / speed * 1000)) : null);
        }
        double[] at = pointAlong(race.getAsJsonArray("Path"), distance / total);
        with(e, "Latitude", at[0], "Longitude", at[1], "DistanceFromStartInM", Math.round(distance));
        double step = catalogue.get("SplitAfstandInMeters").getAsDouble();
        for (int i = 1; (i - 1) * step < total; i++) {
            double split = Math.min(total, i * step);
            splits.add(obj("SequenceNr", i, "DistanceFromStartInM", Math.round(split), "SplitPassed", distance >= split,
                    "TimeFromStartInS", speed > 0 ? Math.round(split / speed) : 0));
        }
        return r;
    }

    private static JsonObject feed(JsonObject feed) {
        JsonArray items = newestFirst(feed.getAsJsonArray("Items"), "Date");
        for (JsonObject item : list(items)) {
            ZonedDateTime at = Instant.parse(str(item, "Date")).atZone(ZONE);
            with(item, "DateForDisplay", DateTimeFormatter.ofPattern("d MMMM yyyy", NL).format(at), "TimeForDisplay", DateTimeFormatter.ofPattern("HH:mm").format(at));
        }
        return with(pick(feed, "Url", "Title"), "Items", items);
    }

    // Helpers

    private static void form(String raw, Map<String, List<String>> p) throws IOException {
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static String first(Map<String, List<String>> p, String k) {
        String v = p.containsKey(k) ? p.get(k).get(0) : null;
        return v == null || v.isEmpty() ? null : v;
    }

    private static Double dbl(Map<String, List<String>> p, String k) {
        return first(p, k) == null ? null : Double.valueOf(first(p, k).replace(',', '.'));
    }

    private static Integer num(String v) {
        return v != null && v.matches("-?\\d+") ? Integer.valueOf(v) : null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    private static JsonObject find(JsonArray a, String k, String value) {
        for (JsonObject o : value == null || a == null ? new ArrayList<JsonObject>() : list(a)) if (value.equalsIgnoreCase(str(o, k))) return o;
        return null;
    }

    /** A new object of key, value pairs. */
    private static JsonObject obj(Object... pairs) {
        return with(new JsonObject(), pairs);
    }

    /** Sets key, value pairs (JSON, text, number, yes/no or null) on the object. */
    private static JsonObject with(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v != null ? new JsonPrimitive(v.toString()) : JsonNull.INSTANCE);
        }
        return o;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o != null && o.has(k)) r.add(k, o.get(k).deepCopy());
        return r;
    }

    private static JsonArray pick(List<JsonObject> list, String... keys) {
        JsonArray r = new JsonArray();
        for (JsonObject o : list) r.add(pick(o, keys));
        return r;
    }

    private static JsonArray withDate(List<JsonObject> list, String... keys) {
        JsonArray r = new JsonArray();
        for (JsonObject o : list) r.add(with(pick(o, keys), "Datum", date(o)));
        return r;
    }

    /** Public ones (when asked) and those the account made itself ("Eigenaar" is its user name). */
    private static List<JsonObject> owned(JsonArray all, JsonObject a, boolean withPublic) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list(all)) {
            if (withPublic && o.has("IsOpenbaar") && o.get("IsOpenbaar").getAsBoolean() || a != null && str(a, "UserName").equals(str(o, "Eigenaar"))) r.add(o);
        }
        return r;
    }

    private static JsonArray newestFirst(JsonArray items, String key) {
        List<JsonObject> sorted = list(items.deepCopy());
        sorted.sort(Comparator.comparing((JsonObject o) -> str(o, key)).reversed());
        JsonArray r = new JsonArray();
        for (JsonObject o : sorted) r.add(o);
        return r;
    }

    /** Those within the distance of the request's latitude and longitude, nearest first. */
    private static List<JsonObject> nearest(JsonArray all, Map<String, List<String>> p, double maxMeters) {
        Double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list(all)) if (lat != null && lon != null && metersTo(o, lat, lon) <= maxMeters) r.add(o);
        r.sort(Comparator.comparingDouble((JsonObject o) -> metersTo(o, lat, lon)));
        return r;
    }

    private static double metersTo(JsonObject o, double lat, double lon) {
        return meters(o.get("Latitude").getAsDouble(), o.get("Longitude").getAsDouble(), lat, lon);
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double segment(JsonArray path, int i) {
        JsonArray a = path.get(i - 1).getAsJsonArray(), b = path.get(i).getAsJsonArray();
        return meters(a.get(0).getAsDouble(), a.get(1).getAsDouble(), b.get(0).getAsDouble(), b.get(1).getAsDouble());
    }

    /** How far along the course (scaled to its official distance) lies the path point nearest the place. */
    private static double alongPath(JsonObject course, JsonObject place) {
        JsonArray path = course.getAsJsonArray("Path");
        double walked = 0, best = Double.MAX_VALUE, at = 0;
        for (int i = 0; i < path.size(); i++) {
            if (i > 0) walked += segment(path, i);
            JsonArray pt = path.get(i).getAsJsonArray();
            double d = metersTo(place, pt.get(0).getAsDouble(), pt.get(1).getAsDouble());
            if (d < best) {
                best = d;
                at = walked;
            }
        }
        return walked > 0 ? at * (course.has("DistanceInM") ? course.get("DistanceInM") : course.get("AfstandInMeters")).getAsDouble() / walked : 0;
    }

    /** The point at the fraction (0..1) of the path's length. */
    private static double[] pointAlong(JsonArray path, double fraction) {
        double left = 0;
        for (int i = 1; i < path.size(); i++) left += segment(path, i);
        left *= fraction;
        for (int i = 1; i < path.size(); i++) {
            JsonArray a = path.get(i - 1).getAsJsonArray(), b = path.get(i).getAsJsonArray();
            double s = segment(path, i), f = s > 0 ? Math.min(1, left / s) : 0;
            if (left <= s || i == path.size() - 1) {
                return new double[] {a.get(0).getAsDouble() + f * (b.get(0).getAsDouble() - a.get(0).getAsDouble()),
                        a.get(1).getAsDouble() + f * (b.get(1).getAsDouble() - a.get(1).getAsDouble())};
            }
            left -= s;
        }
        return new double[] {path.get(0).getAsJsonArray().get(0).getAsDouble(), path.get(0).getAsJsonArray().get(1).getAsDouble()};
    }

    /** Google's encoded polyline: per point the latitude and longitude change in 1e-5 degrees, in 5-bit chunks. */
    private static String encode(JsonArray path) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (JsonElement e : path) {
            long lat = Math.round(e.getAsJsonArray().get(0).getAsDouble() * 1e5), lon = Math.round(e.getAsJsonArray().get(1).getAsDouble() * 1e5);
            for (long v : new long[] {lat - lastLat, lon - lastLon}) {
                for (v = v < 0 ? ~(v << 1) : v << 1; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return sb.toString();
    }

    private static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String date(JsonObject o) {
        return DateTimeFormatter.ofPattern("d-M-yyyy").format(Instant.parse(str(o, "Start")).atZone(ZONE));
    }

    private static String km(double meters) {
        return String.format(NL, "%.2f km", meters / 1000);
    }

    private static String duration(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String speed(long meters, long seconds) {
        return String.format(NL, "%.1f km/u", seconds > 0 ? meters * 3.6 / seconds : 0);
    }
}
