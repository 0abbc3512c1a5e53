package com.baidu.voicerecognition.android;

import java.util.List;

/** Recognition result: candidate sentences and the server's id of the request. */
class VoiceResult {
    List<String> candidateWordsList;
    String uniqueServerID;
}
