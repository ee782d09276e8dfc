// Stand-in for the feedback SDK's two back ends (the article and ticket server, and the knowledge-base server), which can't be had here: a small HTTP server on this machine that answers from its own few articles and its own contact form.
package com.uservoice.uservoicesdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers under /zenui and /zencare (articles by id, client config, forum, tickets) and /ekm (article lists
 * and search, article detail that counts a read, rating, keywords, languages), in the JSON the SDK reads.
 * Its articles are in en-us only; other languages get empty answers. Run it with main (port, default 8089).
 */
public class FeedbackServer {
    /**
     * Serves built-in data, not a real back end: one article per site and five knowledge-base
     * articles, while requests, tickets and read counts build up in memory per instance until
     * clear. RUNNING keeps one server per port for the life of the JVM, and start hands that same
     * server back.
     */
    private static final Map<Integer, FeedbackServer> RUNNING = new HashMap<Integer, FeedbackServer>();
    private static final Pattern UV_PATH = Pattern.compile("/(zenui|zencare)/api/v1/(articles|forums)/(\\d+)\\.json");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    private final Map<String, Map<String, JsonObject>> mUvArticles = new HashMap<String, Map<String, JsonObject>>();
    private final List<JsonObject> mKnowledgeBase = new ArrayList<JsonObject>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<JsonObject> mTickets = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, Integer> mReads = new ConcurrentHashMap<String, Integer>();
    private final String mBaseUrl;

    public static synchronized FeedbackServer start(int port) throws IOException {
        FeedbackServer server = RUNNING.get(port);
        if (server == null) {
            server = new FeedbackServer(port);
            RUNNING.put(port, server);
        }
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    private FeedbackServer(int port) throws IOException {
        mUvArticles.put("zenui", Collections.singletonMap("1",
                article("1", "Use the alarm clock", "<p>Alarms ring even when the phone is silent.</p>", "Clock", "DeskClock")));
        mUvArticles.put("zencare", Collections.singletonMap("7",
                article("7", "Reach customer care", "<p>Send feedback from the app's menu.</p>", "Support", "DeskClock")));
        mKnowledgeBase.add(article("101", "Set an alarm", "<p>On the Alarm tab, tap + and pick a time.</p>", "Alarm", "DeskClock"));
        mKnowledgeBase.add(article("102", "Snooze an alarm", "<p>When the alarm rings, tap Snooze to hear it again later.</p>", "Alarm", "DeskClock"));
        mKnowledgeBase.add(article("103", "Add a city to the world clock", "<p>On the World clock tab, tap + and search for the city.</p>", "World clock", "DeskClock"));
        mKnowledgeBase.add(article("104", "Start a timer", "<p>On the Timer tab, set the time and tap Start.</p>", "Timer", "DeskClock"));
        mKnowledgeBase.add(article("201", "What's new in Clock", "<p>Alarms can now be put in groups.</p>", "News", "ZenUI-News"));
        // Bound to localhost only, so only clients on this machine reach it; with port 0 the
        // system picks a free port, which mBaseUrl then reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        mBaseUrl = "http://localhost:" + server.getAddress().getPort();
    }

    /** Where the server answers, for the app's "uv_site" setting. */
    public String baseUrl() {
        return mBaseUrl;
    }

    /** Each request taken, as its method and URI. */
    public List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    /** Each ticket taken, as its JSON body. */
    public List<JsonObject> tickets() {
        return new ArrayList<JsonObject>(mTickets);
    }

    /** How often the knowledge base's article was read. */
    public int reads(String articleId) {
        Integer reads = mReads.get(articleId);
        return reads == null ? 0 : reads;
    }

    public void clear() {
        mRequests.clear();
        mTickets.clear();
        mReads.clear();
    }

    private static JsonObject article(String id, String title, String answer, String topic, String catalog) {
        JsonObject article = new JsonObject();
        article.addProperty("id", id);
        article.addProperty("title", title);
        article.addProperty("answer_html", answer);
        JsonObject topicJson = new JsonObject();
        topicJson.addProperty("name", topic);
        article.add("topic", topicJson);
        article.addProperty("uses", 0);
        article.addProperty("language_code", "en-us");
        article.addProperty("catalog", catalog);
        return article;
    }

    private void handle(HttpExchange exchange) throws IOException {
        mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        boolean english = "en-us".equalsIgnoreCase(query.get("Language"));
        Matcher uv = UV_PATH.matcher(path);
        JsonElement answer = null;
        int status = 200;
        if (uv.matches() && uv.group(2).equals("articles")) {
            // An unknown id gives a null answer, which the response step turns into 404 with body
            // {}.
            JsonObject article = mUvArticles.get(uv.group(1)).get(uv.group(3));
            answer = article == null ? null : wrap("article", article);
        } else if (uv.matches()) {
            // Only forum 1 exists; any other forum id gets 404.
            answer = uv.group(3).equals("1") ? wrap("forum", forum()) : null;
        } else if (path.matches("/(zenui|zencare)/api/v1/client\\.json")) {
            answer = wrap("client", clientConfig());
        } else if (path.matches("/(zenui|zencare)/api/v1/tickets\\.json") && exchange.getRequestMethod().equals("POST")) {
            JsonObject ticket = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (ticket.has("email") && EMAIL.matcher(ticket.get("email").getAsString()).matches()) {
                mTickets.add(ticket);
                JsonObject created = new JsonObject();
                // Ticket ids count up from 1 and start again after clear.
                created.addProperty("id", mTickets.size());
                answer = wrap("ticket", created);
            } else {
                status = 422;
                answer = wrap("errors", new JsonPrimitive("email is invalid"));
            }
        } else if (path.equals("/ekm/kb/list")) {
            answer = list(query, english);
        } else if (path.equals("/ekm/kb/detail")) {
            JsonObject article = find(query.get("KB_NO"));
            if (article != null) {
                // Reads count whatever the language; a non-English request gets 200 with an empty
                // object.
                mReads.merge(query.get("KB_NO"), 1, Integer::sum);
                answer = english ? article : new JsonObject();
            }
        } else if (path.equals("/ekm/kb/rate")) {
            // Nothing is stored: the answer is just whether the id names a knowledge-base article.
            answer = new JsonPrimitive(find(query.get("KB_NO")) != null);
        } else if (path.equals("/ekm/keywords")) {
            JsonArray keywords = new JsonArray();
            for (String keyword : english ? new String[]{"alarm", "timer", "world clock"} : new String[0]) {
                keywords.add(keyword);
            }
            answer = keywords;
        } else if (path.equals("/ekm/languages")) {
            answer = new JsonPrimitive("en-us");
        }
        byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Any unmatched path or method, such as a GET on tickets.json, ends here with 404.
        exchange.sendResponseHeaders(answer == null ? 404 : status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The catalogue's articles (all catalogues for an empty one, the news for Display=News) that hold the query, one page of them. */
    private JsonObject list(Map<String, String> query, boolean english) {
        String catalog = "News".equals(query.get("Display")) ? "ZenUI-News" : query.get("App_Catalog");
        String text = query.get("Query") == null ? "" : query.get("Query").toLowerCase(Locale.ROOT);
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonObject article : english ? mKnowledgeBase : Collections.<JsonObject>emptyList()) {
            // A missing or empty App_Catalog takes every catalogue, news included.
            boolean inCatalog = catalog == null || catalog.isEmpty() || catalog.equals(article.get("catalog").getAsString());
            String words = (article.get("title").getAsString() + " " + article.get("answer_html").getAsString()).toLowerCase(Locale.ROOT);
            if (inCatalog && words.contains(text)) {
                matches.add(article);
            }
        }
        int perPage = query.containsKey("Per_Page") ? Integer.parseInt(query.get("Per_Page")) : 20;
        int page = query.containsKey("Page") ? Integer.parseInt(query.get("Page")) : 1;
        JsonArray articles = new JsonArray();
        // Example: four matches with Per_Page=2 and Page=2 give indices 2 and 3; a later page
        // gives an empty array while total stays 4.
        for (int i = (page - 1) * perPage; i < Math.min(matches.size(), page * perPage); i++) {
            articles.add(matches.get(i));
        }
        JsonObject list = new JsonObject();
        list.add("articles", articles);
        list.addProperty("total", matches.size());
        list.addProperty("all_articles_tracker", "list-" + catalog + "-" + text);
        return list;
    }

    private JsonObject find(String id) {
        for (JsonObject article : mKnowledgeBase) {
            if (article.get("id").getAsString().equals(id)) {
                return article;
            }
        }
        return null;
    }

    private static JsonObject forum() {
        JsonObject forum = new JsonObject();
        forum.addProperty("id", 1);
        forum.addProperty("name", "Clock");
        return forum;
    }

    /** The contact form: a required feedback type and a free phone model. */
    private static JsonObject clientConfig() {
        JsonArray fields = new JsonArray();
        JsonObject type = new JsonObject();
        type.addProperty("id", 117562);
        type.addProperty("name", "Feedback type");
        JsonArray values = new JsonArray();
        values.add("Suggestion");
        values.add("Bug report");
        type.add("predefined_values", values);
        type.addProperty("allow_blank", false);
        fields.add(type);
        JsonObject model = new JsonObject();
        model.addProperty("id", 2);
        model.addProperty("name", "Phone model");
        model.add("predefined_values", new JsonArray());
        model.addProperty("allow_blank", true);
        fields.add(model);
        JsonObject client = new JsonObject();
        client.addProperty("id", 1);
        client.addProperty("name", "Clock");
        client.add("custom_fields", fields);
        client.addProperty("tickets_enabled", true);
        client.addProperty("feedback_enabled", true);
        client.add("forum", forum());
        return client;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, value);
        return wrapper;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
