package com.baidu.voicerecognition.android;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Candidates of the sentences of one recognition, by server serial number. Each entry of "idxs" is
 * one word position: an array of candidates, each a string or {"word","belief"}.
 */
class ResultCollection {
    private final Map<String, List<List<Candidate>>> sentences = new LinkedHashMap<String, List<List<Candidate>>>();

    void createLocalSentence(String key) {
        if (!sentences.containsKey(key)) {
            sentences.put(key, new ArrayList<List<Candidate>>());
        }
    }

    /** Returns 0, or -1 when the array cannot be read. */
    int addCandidates(String sn, JSONArray idxs) {
        createLocalSentence(sn);
        List<List<Candidate>> sentence = sentences.get(sn);
        try {
            for (int i = 0; i < idxs.length(); i++) {
                JSONArray pos = idxs.optJSONArray(i);
                List<Candidate> list = new ArrayList<Candidate>();
                int n = pos != null ? pos.length() : 1;
                for (int j = 0; j < n; j++) {
                    Object o = pos != null ? pos.get(j) : idxs.get(i);
                    if (o instanceof JSONObject) {
                        list.add(new Candidate(((JSONObject) o).optString("word"), ((JSONObject) o).optDouble("belief", 0)));
                    } else {
                        list.add(new Candidate(String.valueOf(o), 0));
                    }
                }
                sentence.add(list);
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    List<List<Candidate>> getResult() {
        List<List<Candidate>> all = new ArrayList<List<Candidate>>();
        for (List<List<Candidate>> s : sentences.values()) {
            all.addAll(s);
        }
        return all;
    }
}
