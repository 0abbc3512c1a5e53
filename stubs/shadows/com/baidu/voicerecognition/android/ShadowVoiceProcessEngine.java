// Shadow standing in for loading the voice-input library BDVoiceInput_V1, which is not available.
package com.baidu.voicerecognition.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VoiceProcessEngine.class)
public class ShadowVoiceProcessEngine {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
