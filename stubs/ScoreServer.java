/*
 * Stand-in for the online score server, which can't be had here. It answers the POST bodies that
 * ScoreClient builds (gamecom=REGISTER, SUBMITSCORE, GETHIGHSCORES) on localhost only and keeps
 * its users and scores in memory for as long as it runs. Each request body is logged to stdout.
 *
 * Run: java stubs/ScoreServer.java PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScoreServer {

    private record Score(String gameId, String name, int value) {
    }

    private final Set<String> users = new HashSet<>();
    private final List<Score> scores = new ArrayList<>();
    private int nextUser = 1;

    public static void main(String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final ScoreServer scores = new ScoreServer();
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", scores::handle);
        server.start();
        System.out.println("score server on port " + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String body = new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.ISO_8859_1);
        System.out.println(body);
        final byte[] reply = answer(parse(body)).getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Fields are joined by & and =, and their values are sent as they are.
     */
    private static Map<String, String> parse(String body) {
        final Map<String, String> fields = new HashMap<>();
        for (String field : body.split("&")) {
            final int at = field.indexOf('=');
            if (at > 0) {
                fields.put(field.substring(0, at), field.substring(at + 1));
            }
        }
        return fields;
    }

    private synchronized String answer(Map<String, String> fields) {
        final String command = fields.getOrDefault("gamecom", "");
        switch (command) {
            case "REGISTER": {
                final String id = "U" + nextUser++;
                users.add(id);
                return "GCOK:" + id;
            }
            case "SUBMITSCORE": {
                if (!users.contains(fields.get("userID"))) {
                    return "GCERR:no such user is registered";
                }
                final int value;
                try {
                    value = Integer.parseInt(fields.get("score"));
                } catch (NumberFormatException e) {
                    return "GCERR:Score invalid";
                }
                scores.add(new Score(fields.get("gameID"), fields.get("name"), value));
                return "GCOK:";
            }
            case "GETHIGHSCORES": {
                final int limit;
                try {
                    limit = Integer.parseInt(fields.get("numScores"));
                } catch (NumberFormatException e) {
                    return "GCERR:numScores invalid";
                }
                final String user = fields.get("user");
                final List<Score> ranked = new ArrayList<>();
                for (Score score : scores) {
                    if (score.gameId().equals(fields.get("gameID"))) {
                        ranked.add(score);
                    }
                }
                ranked.sort(Comparator.comparingInt(Score::value).reversed());
                final StringBuilder rows = new StringBuilder();
                int count = 0;
                for (int rank = 1; rank <= ranked.size() && count < limit; rank++) {
                    final Score score = ranked.get(rank - 1);
                    if (user == null || user.equals(score.name())) {
                        rows.append('|').append(rank).append('|').append(score.name())
                                .append('|').append(score.value());
                        count++;
                    }
                }
                return "GCOK:|" + count + rows;
            }
            default:
                return "GCERR:unknown command " + command;
        }
    }
}
