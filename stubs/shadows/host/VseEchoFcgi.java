/*
 * Stand-in for the speech recognition server (http://vse.example/echo.fcgi). The voice SDK posts a
 * sentence's audio (16-bit little-endian PCM) in numbered multipart chunks under one global_key,
 * the last chunk with a negative idx. Each chunk is kept; on the last one the server "recognises"
 * the sentence by the pitch of its voice (see recognise), matched against the words of
 * VseEchoFcgi.properties beside it (word = pitch in Hz; nearest within 15 %).
 * Answers (protocol 1): {"result":{"err_no","idx","sn","corpus_no"},"content":{"item":[word]}};
 * err_no -2 for speech (the voiced frames, not the silence around them) under 0.2 s (1600 samples
 * at 8 kHz), -4 when no word matches.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VseEchoFcgi implements HttpHandler {
    /** Audio received so far, by sentence (global_key). */
    private static final Map<String, ByteArrayOutputStream> SENTENCES = new ConcurrentHashMap<String, ByteArrayOutputStream>();
    private static final Pattern FIELD = Pattern.compile("name=\"(\\w+)\"\r\n\r\n([^\r]*)");
    private static final String CONTENT = "name=\"content\"; Content-Type: audio/x-wav\r\n\r\n";
    private static final String END = "\r\n----BD**VR++LIB--\r\n";
    /** A 10 ms frame at 8 kHz, in samples. */
    private static final int FRAME = 80;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int audioAt = text.indexOf(CONTENT);
        Map<String, String> fields = new ConcurrentHashMap<String, String>();
        Matcher m = FIELD.matcher(audioAt < 0 ? text : text.substring(0, audioAt));
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        String key = fields.get("global_key");
        if (key == null || audioAt < 0 || !fields.containsKey("idx")) {
            send(exchange, 400, new byte[0]);
            return;
        }
        int idx = Integer.parseInt(fields.get("idx"));
        int from = audioAt + CONTENT.length(), to = text.lastIndexOf(END);
        ByteArrayOutputStream audio = SENTENCES.computeIfAbsent(key, k -> new ByteArrayOutputStream());
        synchronized (audio) {
            audio.write(body, from, Math.max(0, to - from));
        }
        try {
            JSONObject result = new JSONObject().put("idx", idx).put("sn", key).put("err_no", 0);
            JSONObject answer = new JSONObject().put("result", result);
            if (idx < 0) {
                SENTENCES.remove(key);
                byte[] pcm = audio.toByteArray();
                int samples = pcm.length / 2;
                int voiced = voiced(pcm);
                String word = voiced < 1600 ? null : recognise(pcm, voiced);
                result.put("corpus_no", samples);
                if (voiced < 1600) {
                    result.put("err_no", -2);
                } else if (word == null) {
                    result.put("err_no", -4);
                } else {
                    answer.put("content", new JSONObject().put("item", new JSONArray().put(word)));
                }
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The word whose pitch is nearest the voice's, within 15 %. The pitch is taken from the zero
     * crossings within the voiced 10 ms frames (RMS over 500); the SDK records at 8 kHz, or at
     * 16 kHz on Wi-Fi with a fast CPU, and does not say which, so both are tried (8 kHz first).
     */
    private static String recognise(byte[] pcm, int voiced) throws IOException {
        int crossings = 0;
        for (int f = 0; f + FRAME <= pcm.length / 2; f += FRAME) {
            if (voicedFrame(pcm, f)) {
                short last = sample(pcm, f);
                for (int i = f; i < f + FRAME; i++) {
                    short s = sample(pcm, i);
                    if ((s >= 0) != (last >= 0)) {
                        crossings++;
                    }
                    last = s;
                }
            }
        }
        Properties words = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/shadows/host/VseEchoFcgi.properties"),
                StandardCharsets.UTF_8)) {
            words.load(in);
        }
        for (int rate : new int[] {8000, 16000}) {
            double hz = crossings / 2.0 * rate / voiced;
            String best = null;
            double bestGap = 0.15;
            for (String word : words.stringPropertyNames()) {
                double want = Double.parseDouble(words.getProperty(word).trim());
                double gap = Math.abs(hz - want) / want;
                if (gap <= bestGap) {
                    best = word;
                    bestGap = gap;
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /** The samples in voiced 10 ms frames. */
    private static int voiced(byte[] pcm) {
        int voiced = 0;
        for (int f = 0; f + FRAME <= pcm.length / 2; f += FRAME) {
            voiced += voicedFrame(pcm, f) ? FRAME : 0;
        }
        return voiced;
    }

    /** Whether the 10 ms frame from sample f is voiced (RMS over 500). */
    private static boolean voicedFrame(byte[] pcm, int f) {
        long sum = 0;
        for (int i = f; i < f + FRAME; i++) {
            sum += (long) sample(pcm, i) * sample(pcm, i);
        }
        return Math.sqrt((double) sum / FRAME) > 500;
    }

    private static short sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
