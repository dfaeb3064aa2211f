/*
 * Checks which bodies StreamUrlTask.handleStreamResult counts as a found stream: only JSON with a
 * non-empty http_mp3_128_url. HTML naming the key, an error with an empty link, "{}", "" and null
 * all fail. outcome records which callback ran in a one-element array, because the anonymous
 * listener can only write through a final reference, and returns null if neither ran.
 */
package com.cydanor.appplayer.tasks;

import static org.junit.Assert.assertEquals;

import com.cydanor.appplayer.listeners.UrlCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamUrlTaskTest {

    private String outcome(String body) {
        String[] seen = new String[1];
        StreamUrlTask task = new StreamUrlTask(null);
        task.listener = new UrlCallback() {
            public void onUrlFound(Object result) {
                seen[0] = "found";
            }

            public void onUrlFailed(Object result) {
                seen[0] = "failed";
            }
        };
        task.handleStreamResult(body);
        return seen[0];
    }

    @Test
    public void onlyAStreamLinkCountsAsFound() {
        assertEquals("found", outcome("{\"http_mp3_128_url\":\"http://x/1.mp3\"}"));
        assertEquals("failed", outcome("<h1>404 - Not Found</h1> http_mp3_128_url"));
        assertEquals("failed", outcome("{\"error\":\"max_nr_of_requests\",\"http_mp3_128_url\":\"\"}"));
        assertEquals("failed", outcome("{}"));
        assertEquals("failed", outcome(""));
        assertEquals("failed", outcome(null));
    }
}
