// Stand-in for the SinoVoice jTTS engine's out-parameter holder.
package com.sinovoice.ejtts;

public class LongInt {
    public long nValue;
}
