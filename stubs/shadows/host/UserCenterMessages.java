/*
 * Stand-in for the message centre's new-message count (client.map.example/imap/mmc/mcenter/n),
 * reached through ClientMapImap: counts the messages of the data beside it (messages.txt) not read
 * yet and answers {"errno":0,"result":{"newnum":N}}; errno -1 when it holds no message data.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

public class UserCenterMessages implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            int unread = 0;
            for (String line : Files.readAllLines(Paths.get("stubs/shadows/host/messages.txt"))) {
                String[] row = line.split("\\|");
                if (!line.startsWith("#") && row.length == 4 && row[3].trim().equals("0")) {
                    unread++;
                }
            }
            answer = "{\"errno\":0,\"result\":{\"newnum\":" + unread + "}}";
        } catch (NoSuchFileException e) {
            answer = "{\"errno\":-1}";
        }
        Exchanges.send(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }
}
