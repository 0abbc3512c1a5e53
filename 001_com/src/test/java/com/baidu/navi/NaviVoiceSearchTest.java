package com.baidu.navi;

import android.content.Intent;
import android.media.AudioRecord;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.poi.page.PoiSearchPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NaviVoiceSearchTest {

    @After
    public void endProcess() {
        ShadowAudioRecord.clearSource();
        NaviDevice.endProcess();
    }

    /** The microphone hears 0.3 s of quiet, then a voice at the given pitch for the given time, then quiet. */
    private static void speak(final double hz, final double seconds) {
        final java.util.Map<AudioRecord, long[]> played = new java.util.WeakHashMap<AudioRecord, long[]>();
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        long[] at = played.computeIfAbsent(record, r -> new long[1]);
                        int rate = record.getSampleRate();
                        for (int i = 0; i < size; i++, at[0]++) {
                            double t = (double) at[0] / rate;
                            data[offset + i] = t < 0.3 || t > 0.3 + seconds ? 0
                                    : (short) (8000 * Math.sin(2 * Math.PI * hz * t));
                        }
                        return size;
                    }
                };
            }
        });
    }

    private static PoiSearchPage voiceSearch() {
        NaviDevice.prepare(true);
        MapsActivity maps = (MapsActivity) AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        maps.findViewById(R.id.tv_searchbox_home_text).performClick();
        AppLauncher.settle();
        Fragment page = maps.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertTrue(page instanceof PoiSearchPage);
        page.getView().findViewById(R.id.iv_searchbox_search_voice).performClick();
        for (int i = 0; i < 10; i++) {
            AppLauncher.settle();
        }
        return (PoiSearchPage) page;
    }

    /** The search box's voice button: the spoken word comes back from the server into the box and is searched. */
    @Test
    public void spokenWordFillsTheSearchBox() {
        speak(440, 1.0);
        PoiSearchPage page = voiceSearch();
        assertEquals("加油站", page.searchInput.getText().toString());
        assertEquals(com.baidu.baidumaps.poi.page.PoiListPage.class.getName(), AppLauncher.topPage());
        assertTrue(page.voiceButton.isEnabled());
    }

    /** A voice the server cannot match: nothing is put in the box and the button can be used again. */
    @Test
    public void unknownWordLeavesTheBoxEmpty() {
        speak(1500, 1.0);
        PoiSearchPage page = voiceSearch();
        assertEquals("", ((EditText) page.getView().findViewById(R.id.edittext_searchbox_search_input))
                .getText().toString());
        assertTrue(page.voiceButton.isEnabled());
    }

    /** A microphone that gives nothing fails the first try (the button comes back); the next try hears the word. */
    @Test
    public void failedMicrophoneThenTheSpokenWordFillsTheBox() {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        return 0;
                    }
                };
            }
        });
        PoiSearchPage page = voiceSearch();
        assertEquals("", page.searchInput.getText().toString());
        assertTrue(page.voiceButton.isEnabled());

        speak(540, 1.0);
        page.voiceButton.performClick();
        for (int i = 0; i < 10; i++) {
            AppLauncher.settle();
        }
        assertEquals("停车场", page.searchInput.getText().toString());
    }

    /** Speech too short to be a word (a 0.1 s blip, a 20 ms click) is refused: nothing goes in the box. */
    @Test
    public void tooShortSpeechIsRefused() {
        for (double seconds : new double[] {0.1, 0.02}) {
            speak(440, seconds);
            PoiSearchPage page = voiceSearch();
            assertEquals("", page.searchInput.getText().toString());
            assertTrue(page.voiceButton.isEnabled());
            ShadowAudioRecord.clearSource();
            NaviDevice.endProcess();
        }
    }
}
